/*
 * Empty subclass of the Google API client's GenericData, adding no members.
 */
package app.json;

import com.google.api.client.util.GenericData;

public class GoogleApiClientAdapter extends GenericData {
}
