/*
 * Runs HttpClient against a local MockWebServer under Robolectric and checks what goes over the
 * wire and what comes back. Each test first queues canned responses, which the server hands out in
 * queue order. It then calls the client and reads the recorded requests back with takeRequest,
 * also in order. The topics are status handling, the order of interceptors and signing, copying a
 * client through its builder, cookies, and downloads to a file. Asynchronous downloads are checked
 * by pumping the Robolectric main looper. Each callback also records whether it ran on that
 * looper.
 */
package com.ralsalor.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralsalor.a.b.cookie.CachingCookieJar;
import com.ralsalor.a.b.cookie.InMemoryCookieCache;
import com.ralsalor.a.b.exception.ResponseException;
import com.ralsalor.network.core.SignInterceptor;
import com.ralsalor.sdk.sign.SignGenerator;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    /**
     * As a JUnit rule the server is started before each test and shut down after it, so every test
     * gets a fresh queue and port.
     */
    @Rule public final MockWebServer server = new MockWebServer();
    @Rule public final TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds an absolute URL from the loopback host and the port this test's server was given.
     */
    private String url(String path) {
        return "http://127.0.0.1:" + server.getPort() + path;
    }

    @Test
    public void getReturnsText() throws Exception {
        server.enqueue(new MockResponse().setBody("[{\"name\":\"intro\"}]"));

        Response<String> response = HttpClient.getInstance().get(url("/videos"));

        assertEquals(200, response.getCode());
        assertEquals("[{\"name\":\"intro\"}]", response.getBody());
        assertEquals("GET", server.takeRequest().getMethod());
    }

    @Test
    public void errorStatusThrowsResponseExceptionWithCode() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404).setBody("gone"));
        try {
            HttpClient.getInstance().get(url("/missing"));
            // Reached only if get returns normally, so a 404 must throw instead of yielding a
            // Response.
            fail();
        } catch (ResponseException e) {
            // The exception carries the raw status and the body as bytes, which is why the body is
            // compared as an array.
            assertEquals(404, e.response.code);
            assertArrayEquals("gone".getBytes(), e.response.body);
        }
    }

    @Test
    public void interceptorsRunInOrderAndSignInterceptorAddsSign() throws Exception {
        // Interceptors run in the order they were added. The second one reads step from the first
        // one's request and appends 2, so "step=12" appears only if that order holds.
        // SignInterceptor comes last, so its sign covers both the posted shop and the step.
        HttpClient client = new HttpClient.HttpClientBuilder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Request intercept(Request req) {
                        return req.newBuilder().addFormParam("step", "1").build();
                    }
                })
                .addInterceptor(new Interceptor() {
                    @Override
                    public Request intercept(Request req) {
                        return req.newBuilder().addFormParam("step", req.getFormParams().get("step") + "2").build();
                    }
                })
                .addInterceptor(new SignInterceptor("secret"))
                .build();
        server.enqueue(new MockResponse().setBody("ok"));

        client.post(url("/form"), Collections.<String, Object>singletonMap("shop", "7"), String.class);

        String body = server.takeRequest().getBody().readUtf8();
        assertTrue(body, body.contains("step=12"));
        // The expected sign is computed over exactly the two form fields the server should
        // receive, shop=7 and step=12.
        Map<String, String> signed = new java.util.HashMap<>();
        signed.put("shop", "7");
        signed.put("step", "12");
        assertTrue(body, body.contains("sign=" + SignGenerator.sign("secret", signed)));
    }

    @Test
    public void newBuilderCopiesTimeoutAndRedirectsAndLeavesTheOriginalsInterceptorsAlone() throws Exception {
        List<String> seen = new CopyOnWriteArrayList<>();
        // The original's settings are a 12000 ms connect timeout and following redirects, which
        // the copy is expected to inherit.
        HttpClient original = new HttpClient.HttpClientBuilder()
                .connectTimeout(12_000)
                .followRedirects(true)
                .addInterceptor(record("original", seen))
                .build();
        HttpClient copy = original.newBuilder().addInterceptor(record("copy", seen)).build();
        // The 302 and its target are both used up by the copy's single get, which works only if
        // followRedirects carried over. The third response answers the original's get.
        server.enqueue(new MockResponse().setResponseCode(302).addHeader("Location", "/to"));
        server.enqueue(new MockResponse().setBody("moved"));
        server.enqueue(new MockResponse().setBody("plain"));

        assertEquals("moved", copy.get(url("/from")).getBody());
        assertEquals("plain", original.get(url("/again")).getBody());
        // Only one pair of entries appears for the redirected call, so interceptors ran once per
        // client call, not once per hop. Both saw 12000. The original's own call logs only
        // "original", so adding to the copy left the original's interceptor list unchanged.
        assertEquals(Arrays.asList("original 12000", "copy 12000", "original 12000"), seen);
    }

    private static Interceptor record(final String name, final List<String> seen) {
        return new Interceptor() {
            @Override
            public Request intercept(Request req) {
                // Records the request's connectTimeout so the test can see that builder settings
                // reach each request.
                seen.add(name + " " + req.connectTimeout);
                return req;
            }
        };
    }

    @Test
    public void cookiesAreSavedAndSentBack() throws Exception {
        HttpClient client = new HttpClient.HttpClientBuilder()
                .cookieJar(new CachingCookieJar(new InMemoryCookieCache()))
                .build();
        server.enqueue(new MockResponse().addHeader("Set-Cookie", "sid=abc; Path=/").setBody("in"));
        server.enqueue(new MockResponse().setBody("me"));

        client.get(url("/login"));
        client.get(url("/me"));

        // The first request goes out with no cookie. The second sends back only name=value from
        // Set-Cookie, without the Path attribute.
        assertNull(server.takeRequest().getHeader("Cookie"));
        assertEquals("sid=abc", server.takeRequest().getHeader("Cookie"));
    }

    @Test
    public void executeToFileAndEnqueueDownloadWriteTheFile() throws Exception {
        // Each byte is cast from its index, so the pattern repeats every 256 bytes and a truncated
        // or reordered write would not match.
        byte[] apk = new byte[50_000];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        // Two identical bodies serve the synchronous and the first asynchronous download. The 500
        // answers the third call, the one for /b.apk.
        server.enqueue(new MockResponse().setBody(new Buffer().write(apk)));
        server.enqueue(new MockResponse().setBody(new Buffer().write(apk)));
        server.enqueue(new MockResponse().setResponseCode(500));
        HttpClient client = HttpClient.getInstance();

        File sync = tmp.newFile();
        assertEquals(200, client.executeToFile(Request.get(url("/a.apk")).build(), sync).getCode());
        assertArrayEquals(apk, Files.readAllBytes(sync.toPath()));

        final List<String> events = new CopyOnWriteArrayList<>();
        FileCallback callback = new FileCallback() {
            @Override
            public void onProgress(long read, long total, int percent) {
                events.add(onMain() + "progress " + read + "/" + total + " " + percent);
            }

            @Override
            protected void onSuccess(File file) {
                events.add(onMain() + "success " + file.length());
            }

            @Override
            protected void onFailure(Throwable cause) {
                events.add(onMain() + "failure " + ((ResponseException) cause).response.code);
            }
        };
        File async = tmp.newFile();
        client.enqueueDownload(url("/a.apk"), async, callback);
        // enqueueDownload returns before the transfer ends, so the test waits until the last event
        // is a success.
        awaitLast(events, "success");
        assertArrayEquals(apk, Files.readAllBytes(async.toPath()));
        // The final progress event reports read equal to total (50000) and 100 percent, and it ran
        // on the main looper, as did the success event.
        assertEquals("main progress 50000/50000 100", events.get(events.size() - 2));
        assertEquals("main success 50000", events.get(events.size() - 1));

        events.clear();
        client.enqueueDownload(url("/b.apk"), tmp.newFile(), callback);
        awaitLast(events, "failure");
        // A 500 yields exactly one event: a failure on the main looper whose cause is a
        // ResponseException with code 500, and no progress at all.
        assertEquals(Collections.singletonList("main failure 500"), events);
    }

    private static String onMain() {
        // Compares the current thread's looper with the main looper, so each event records where
        // its callback ran.
        return Looper.myLooper() == Looper.getMainLooper() ? "main " : "other ";
    }

    /**
     * Makes up to 1000 passes with a 10 ms sleep each, about ten seconds in all. Each pass idles
     * the main looper so callbacks posted to it run, then stops once the newest event has the
     * wanted kind. On timeout it fails and lists the events seen.
     */
    private static void awaitLast(List<String> events, String kind) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!events.isEmpty() && events.get(events.size() - 1).contains(kind)) {
                return;
            }
            Thread.sleep(10);
        }
        fail("no " + kind + ": " + events);
    }
}
