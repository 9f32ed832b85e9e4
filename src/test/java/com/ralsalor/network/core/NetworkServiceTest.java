/*
 * Checks NetworkService as a singleton that must be initialised before use. It then posts form
 * parameters and parses a generic result envelope, and it turns an unanswered read into
 * HttpTimeoutException. Both tests call init with a NetworkConfig before getInstance, and init
 * replaces whatever an earlier test set up.
 */
package com.ralsalor.network.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralsalor.a.b.dns.DnsConfig;
import com.ralsalor.a.b.exception.HttpTimeoutException;
import com.ralsalor.http.Request;
import com.ralsalor.http.TypeToken;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkServiceTest {

    /**
     * Mirrors the code/message/data envelope the fake server returns. The data type comes from a
     * TypeToken so the List of strings is kept despite erasure.
     */
    static class Result<T> {
        int code;
        String message;
        T data;
    }

    @Rule public final MockWebServer server = new MockWebServer();

    @Test
    public void executesOnlyAfterInitAndResolvesThroughDefaultDnsLookup() throws Exception {
        // Clears the private static instance by reflection, so getInstance runs before any init
        // whatever earlier tests did; it must then throw IllegalStateException.
        Field instance = NetworkService.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        try {
            NetworkService.getInstance();
            fail();
        } catch (IllegalStateException expected) {
        }

        // A DNS config makes DefaultDnsLookup the client's DNS; it resolves localhost locally.
        NetworkService.init(NetworkConfig.builder().setDnsConfig(new DnsConfig.Builder().build()).build());
        List<InetAddress> addresses = new DefaultDnsLookup().lookup("localhost");
        assertTrue(addresses.get(0).isLoopbackAddress());

        server.enqueue(new MockResponse().setBody("{\"code\":1,\"message\":\"\",\"data\":[\"pos\",\"kds\"]}"));
        Map<String, Object> params = new HashMap<>();
        params.put("entityId", 42);
        params.put("language", "en_US");

        // execute sends the parameters as a POST form body, as the checks below show, and parses
        // the reply into the TypeToken's type.
        Result<List<String>> result = NetworkService.getInstance().execute(
                "http://localhost:" + server.getPort() + "/app_store/v1/list", params,
                new TypeToken<Result<List<String>>>() {}.getType());

        assertEquals(1, result.code);
        assertEquals("kds", result.data.get(1));
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        String body = request.getBody().readUtf8();
        assertTrue(body, body.contains("entityId=42") && body.contains("language=en_US"));
    }

    @Test
    public void readTimeoutThrowsHttpTimeoutException() throws Exception {
        NetworkService.init(NetworkConfig.builder().build());
        // With NO_RESPONSE the server accepts the request but never answers. The 300 ms read
        // timeout on the request therefore expires and must surface as HttpTimeoutException, not a
        // generic failure.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        Request request = Request.post("http://127.0.0.1:" + server.getPort() + "/slow")
                .setResponseType(String.class).setReadTimeout(300).build();
        try {
            NetworkService.getInstance().sendRequest(request);
            fail();
        } catch (HttpTimeoutException expected) {
        }
    }
}
