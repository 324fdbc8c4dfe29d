package app.json;

import com.google.api.client.util.m_2;

/**
 * Declares no members, so all behaviour comes from the superclass.
 */
public class GoogleApiClientAdapter extends m_2 {
}
