/*
 * Starts, through the consent manager's form, the task each ConsentProviderBase creates for its
 * consent type, and checks the ConsentStatus or the error it reports. run blocks the test thread,
 * idling the main looper, until a callback fills the single answer slot. The vendor tests serve
 * the endpoint either from a local JDK HttpServer whose reply can change between runs, or from a
 * listening socket that never answers.
 */
package app.consent2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

import app.consent.ConsentManager;
import app.privacy.ConsentManager.ConsentStatus;
import callback.ResultCallback;
import config.ConsentProviderBase;
import lifecycle.ActivityHelper;

/** The consent-status tasks, run by the app's task manager, answer from their inputs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConsentTasksTest {

    /**
     * A one-slot array, so the anonymous callback can write the answer; either a status or the
     * Throwable passed to onError lands there.
     */
    private final Object[] answer = new Object[1];

    @Before
    public void setUp() {
        ActivityHelper.getInstance().init(RuntimeEnvironment.getApplication());
        ConsentManager.getInstance().init(RuntimeEnvironment.getApplication());
    }

    /**
     * Each call builds a provider with a fixed consent type, debug geography and vendor URL.
     */
    private static ConsentProviderBase provider(String type, int geography, String vendorUrl) {
        return new ConsentProviderBase() {
            @Override
            public String getConsentType() {
                return type;
            }

            @Override
            public int getDebugGeography() {
                return geography;
            }

            @Override
            public String getVendorUrl() {
                return vendorUrl;
            }
        };
    }

    /** Runs the task the provider picks and waits for its answer: a status or an error. */
    private Object run(ConsentProviderBase provider) throws InterruptedException {
        // Cleared first, so the wait below sees only this run's answer.
        answer[0] = null;
        ConsentManager.getInstance().getConsentForm().start(provider.createTask(), new ResultCallback<ConsentStatus>() {
            @Override
            public void onResult(ConsentStatus result) {
                answer[0] = result;
            }

            @Override
            public void onError(Throwable error) {
                answer[0] = error;
            }
        });
        // Up to 15 s: the vendor endpoint's read may take its 10 s time-out.
        for (int i = 0; i < 750 && answer[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return answer[0];
    }

    @Test
    public void umpAndFixedTasksFollowTheRegion() throws Exception {
        // UMP follows the debug geography: 1 gives UNKNOWN_EEA and 2 gives PERSONALIZED.
        assertEquals(ConsentStatus.UNKNOWN_EEA, run(provider("UMP", 1, null)));
        assertEquals(ConsentStatus.PERSONALIZED, run(provider("UMP", 2, null)));
        // The EEA type answers UNKNOWN_EEA with no geography set.
        assertEquals(ConsentStatus.UNKNOWN_EEA, run(provider("EEA", 0, null)));
        assertEquals(ConsentStatus.PERSONALIZED, run(provider("", 0, null)));
    }

    @Test
    public void vendorTaskReadsTheEndpointAndFailsOnABadAnswer() throws Exception {
        String[] reply = {"{\"is_request_in_eea_or_unknown\":true}"};
        String[] query = new String[1];
        // Port 0 picks a free port; the handler keeps the query and replies with whatever reply[0]
        // holds at that moment, so a test can change the answer between runs.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            query[0] = exchange.getRequestURI().getQuery();
            byte[] body = reply[0].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/pubvendors";
            assertEquals(ConsentStatus.UNKNOWN_EEA, run(provider("VENDOR", 1, url)));
            // The request carries the platform and the provider's debug geography.
            assertTrue(query[0], query[0].contains("plat=android") && query[0].contains("debug_geo=1"));
            reply[0] = "{\"is_request_in_eea_or_unknown\":false}";
            assertEquals(ConsentStatus.PERSONALIZED, run(provider("VENDOR", 0, url)));
            // A reply without the EEA field ends in an error rather than a status.
            reply[0] = "{}";
            assertTrue(run(provider("VENDOR", 0, url)) instanceof Throwable);
            // Geography 3 fails with a RuntimeException, where 0 and 1 were accepted.
            assertTrue(run(provider("VENDOR", 3, url)) instanceof RuntimeException);
        } finally {
            // Stopped in finally, so a failed assert does not leave the server bound.
            server.stop(0);
        }
    }

    @Test
    public void vendorTaskGivesUpOnAnEndpointThatNeverAnswers() throws Exception {
        // The socket accepts connections through its backlog but never replies, so the task's read
        // can only time out.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            String url = "http://127.0.0.1:" + silent.getLocalPort() + "/pubvendors";
            assertTrue(run(provider("VENDOR", 0, url)) instanceof SocketTimeoutException);
        }
    }
}
