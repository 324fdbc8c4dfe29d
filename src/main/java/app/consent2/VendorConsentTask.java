/*
 * Determines consent status by fetching JSON from the manager's vendor URL on an AsyncTask and
 * turning its is_request_in_eea_or_unknown flag into UNKNOWN_EEA or PERSONALIZED. execute creates
 * and starts the fetch task with the vendor id list, debug geography, and read and connect
 * timeouts of 10000 ms. cancel stops that task before cancelling this one. The background step
 * catches every Throwable into a ConsentResult, and onPostExecute calls fail or setResult plus
 * finish on the listener.
 */
package app.consent2;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.privacy.ConsentManager;
import app.privacy.ConsentManager.ConsentStatus;

import task.ConsentAsyncTask;

@Deprecated
public class VendorConsentTask extends ConsentTask {

    private List<String> vendorIds = new ArrayList<>();

    public VendorConsentTask(ConsentManager manager) {
        super(manager);
    }

    @Override
    public boolean isReady() {
        // True whenever the list exists, even while it is empty.
        return vendorIds != null;
    }

    private VendorFetchTask fetchTask;

    @Override
    public void cancel() {
        // fetchTask stays null until execute runs. cancel(true) also interrupts the background
        // thread if it has started.
        if (null != fetchTask) fetchTask.cancel(true);
        super.cancel();
    }

    @Override
    protected void execute() {
        int geo = consentManager.getDebugGeography();
        fetchTask = new VendorFetchTask(this, consentManager.getVendorUrl(), vendorIds, geo, 10000, 10000);
        fetchTask.execute();
    }

    private static class VendorFetchTask extends AsyncTask<Void, Void, ConsentResult> {

        private final ConsentAsyncTask<ConsentStatus> listener;
        private final String url;
        private final List<String> vendorIdList;

        private int debugGeo;
        private int readTimeout;
        private int connectTimeout;

        VendorFetchTask(ConsentAsyncTask<ConsentStatus> listener, String url, List<String> vendorIdList, int debugGeo, int readTimeout, int connectTimeout) {
            this.listener = listener;
            this.url = url;
            this.vendorIdList = vendorIdList;
            this.debugGeo = debugGeo;
            this.readTimeout = readTimeout;
            this.connectTimeout = connectTimeout;
        }

        /**
         * The ids are joined with commas into "pubs", followed by the fixed es, plat and v
         * parameters. For example, ids a and b give pubs of a,b. debug_geo is appended only for
         * non-zero values.
         */
        private String buildUrl(List<String> vendorIds, int debugGeo) {
            String vendorIdString = TextUtils.join(",", vendorIds);
            Uri.Builder uriBuilder = Uri.parse(url).buildUpon()
                    .appendQueryParameter("pubs", vendorIdString)
                    .appendQueryParameter("es", "2")
                    .appendQueryParameter("plat", "android")
                    .appendQueryParameter("v", "1.0.7");
            if (debugGeo != 0) {
                uriBuilder.appendQueryParameter("debug_geo",
                        String.valueOf(debugGeo));
            }
            return uriBuilder.build().toString();
        }

        /**
         * The whole body is read line by line, with a newline re-added after each line. A failed
         * connection, a timeout or an HTTP error status surfaces as an IOException, and a body
         * that is not a JSON object raises JSONException.
         */
        private JSONObject fetchJson(String endpoint, List<String> vendorIds, int readTimeout, int connectTimeout) throws IOException, JSONException {
            URL url = new URL(endpoint);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setReadTimeout(readTimeout);
            connection.setConnectTimeout(connectTimeout);
            connection.setDoInput(true);
            connection.connect();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder jsonBuilder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                jsonBuilder.append(line + "\n");
            }
            reader.close();
            return new JSONObject(jsonBuilder.toString());
        }

        @Override
        protected ConsentResult doInBackground(Void... voids) {
            try {
                //For testing purposes we just throw error
                if (debugGeo == 3) {
                    // Thrown inside the try, so it reaches the listener's fail path like any real
                    // error.
                    throw new RuntimeException("Test error in determining consent to personalization");
                }
                String endpoint = buildUrl(vendorIdList, debugGeo);
                JSONObject response = fetchJson(endpoint, vendorIdList, readTimeout, connectTimeout);
                // getBoolean throws if the key is missing or not a boolean, and the catch turns
                // that into an error result.
                return new ConsentResult(response.getBoolean("is_request_in_eea_or_unknown"));
            } catch (Throwable e) {
                return new ConsentResult(e);
            }
        }

        @Override
        protected void onPostExecute(ConsentResult result) {
            // Runs on the main thread, so the listener's callbacks arrive there.
            super.onPostExecute(result);
            if (result.hasError()) {
                listener.fail(result.error);
            } else {
                // true becomes UNKNOWN_EEA and false becomes PERSONALIZED.
                ConsentStatus status = null == result.eeaOrUnknown ? ConsentStatus.UNKNOWN :
                        result.eeaOrUnknown ? ConsentStatus.UNKNOWN_EEA : ConsentStatus.PERSONALIZED;
                listener.setResult(status);
                listener.finish();
            }
        }
    }

}
