/*
 * Tests VideoTask against a local HTTP server that serves a two-step fetch: a request for
 * /meta/help.mp4 returns JSON naming a download token, and the same path with a query ending in
 * token=t1 returns the five-byte body "video". Each test starts a download with the IO scheduler
 * swapped for trampoline, so the transfer finishes inside the call, and then drains the main
 * looper so the callbacks posted there reach the test. The callback writes every progress, result
 * and error call into one list as a string, so each assertion checks the whole ordered run of
 * calls at once.
 */
package app.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import callback.ResultCallback;
import com.sun.net.httpserver.HttpServer;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import lifecycle.ActivityHelper;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The help video is fetched over HTTP into the cache, once, and failures say what went wrong. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoTaskTest {

    private HttpServer server;
    private String base;
    /**
     * Shared by the callback and the assertions; a test that runs a second download clears it
     * first so only the second run's calls are compared.
     */
    private final List<String> events = new ArrayList<>();
    private final ResultCallback<String> callback = new ResultCallback<String>() {
        public void onProgress(long max, long current) {
            events.add("progress " + current + "/" + max);
        }

        public void onResult(String result) {
            events.add("result " + result);
        }

        public void onError(Throwable error) {
            events.add("error " + error.getMessage());
        }
    };

    @Before
    public void serve() throws Exception {
        // Trampoline runs the download's IO work on the calling thread, so it is done before run
        // idles the looper; the @After method resets the plugins for the next test.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        ActivityHelper.getInstance().init(RuntimeEnvironment.getApplication());
        // Port 0 lets the system pick a free loopback port; base is built from the port actually
        // bound, after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The metadata of /meta/help.mp4 names a token; with the token the content comes back.
            String query = exchange.getRequestURI().getQuery();
            // Any other path gets a 404 with no body, because a length of -1 in
            // sendResponseHeaders means no response body. The body strings are ASCII, so the
            // character count passed as the length equals the byte count written.
            String body = !exchange.getRequestURI().getPath().equals("/meta/help.mp4") ? null
                    : query != null && query.endsWith("token=t1") ? "video" : "{\"downloadTokens\":\"t1\"}";
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length());
            if (body != null) exchange.getResponseBody().write(body.getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
        RxJavaPlugins.reset();
    }

    /**
     * Binds a free loopback port and closes it when the try block ends, so the URL returned names
     * a port with nothing listening and a connect attempt is refused.
     */
    private static String closedPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    /**
     * The item is named help.mp4, and {FILE} in either URL pattern becomes that name, which is why
     * the server only answers /meta/help.mp4. Idling the main looper delivers the callbacks the
     * task posted there.
     */
    private VideoTask run(String dirUrl, String frbUrl) {
        VideoTask task = new VideoTask();
        task.addCallback(callback);
        task.download(RuntimeEnvironment.getApplication(), new VideoInfo.VideoItem("Help", "help.mp4", dirUrl, frbUrl));
        shadowOf(Looper.getMainLooper()).idle();
        return task;
    }

    @Test
    public void theStorageMetadataGivesTheDownloadUrlAndTheFileIsKeptForNextTime() throws Exception {
        // With only the metadata URL the task takes both steps: metadata, then the tokenised
        // content. Progress reads 5/5 because the content is the five bytes of "video".
        VideoTask task = run(null, base + "/meta/{FILE}");
        File file = task.getVideoFile(RuntimeEnvironment.getApplication());
        assertEquals(List.of("progress 5/5", "result " + file.getAbsolutePath()), events);
        assertEquals("video", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        // The server is stopped before the second run, so the single result with no progress shows
        // the cached file was used and no request was made.
        server.stop(0);
        events.clear();
        run(null, base + "/meta/{FILE}");
        assertEquals(List.of("result " + file.getAbsolutePath()), events);
    }

    @Test
    public void anItemWithNoFileNameOrNoUrlIsNotFetched() {
        VideoTask task = new VideoTask();
        task.addCallback(callback);
        // download returns false for an empty file name, and in the next line for a null direct
        // URL with an empty metadata URL, and in neither case does any callback fire.
        assertFalse(task.download(RuntimeEnvironment.getApplication(), new VideoInfo.VideoItem("Help", "", base + "/meta/help.mp4", base + "/meta/{FILE}")));
        assertFalse(task.download(RuntimeEnvironment.getApplication(), new VideoInfo.VideoItem("Help", "help.mp4", null, "")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), events);
    }

    @Test
    public void aFailedDownloadLeavesNoFileAndAnUnreachableServerReadsAsNoConnection() throws Exception {
        // A direct URL is fetched without a metadata step; /missing/help.mp4 gets the 404, whose
        // message must start with "HTTP 404", and no partial file may be left in the cache.
        VideoTask task = run(base + "/missing/{FILE}", null);
        assertTrue(events.get(0), events.get(0).startsWith("error HTTP 404"));
        assertTrue(!task.getVideoFile(RuntimeEnvironment.getApplication()).exists());

        events.clear();
        // A refused connection is reported with the app's Russian no-connection message rather
        // than the socket exception's text.
        run(closedPort() + "/{FILE}", null);
        assertEquals(List.of("error Нет подключения к интернету."), events);
    }
}
