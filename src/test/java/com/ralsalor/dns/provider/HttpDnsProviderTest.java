/*
 * Tests the HTTP DNS path against a MockWebServer whose replies are JSON, DES/CBC encrypted with
 * the test key and Base64 encoded; the code under test is given the same key. One test resolves
 * through DnsResolver and checks the request path, the parsed address and that a second lookup
 * comes from cache. Another checks that HttpDnsProvider stops querying a host after three
 * refusals. The last checks how long a DnsCache entry lives.
 */
package com.ralsalor.dns.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.ralsalor.a.b.dns.DnsConfig;
import com.ralsalor.dns.cache.DnsCache;
import com.ralsalor.mobile.network.dns.http.DefaultDnsSource;
import com.ralsalor.mobile.network.dns.model.CacheEntry;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpDnsProviderTest {

    /** The test's own DES key: the server below encrypts its replies with it. */
    private static final String KEY = "t3stK3y!";

    /**
     * As a Rule the server starts before and shuts down after each test, serving queued replies in
     * order.
     */
    @Rule public final MockWebServer server = new MockWebServer();

    private String serverAddress() {
        return "127.0.0.1:" + server.getPort();
    }

    private static MockResponse reply(String json) throws Exception {
        // The key bytes serve as the IV as well as the DES key.
        byte[] key = KEY.getBytes(StandardCharsets.US_ASCII);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)),
                new IvParameterSpec(key));
        return new MockResponse().setBody(
                Base64.getEncoder().encodeToString(cipher.doFinal(json.getBytes(StandardCharsets.UTF_8))));
    }

    @Test
    public void resolvedHostIsCached() throws Exception {
        DnsConfig config = new DnsConfig.Builder().setMode(2).setDecryptKey(KEY).build();
        // Both the service domain and the server IP point at the mock server, so every request
        // this resolver makes reaches it.
        config.serviceDomain = serverAddress();
        config.serverIp = serverAddress();
        DnsResolver resolver = new DnsResolver(new DefaultDnsSource(), new DnsCache(config), config, null);
        server.enqueue(reply("{\"c\":200,\"host\":\"shop.example\",\"ip\":\"10.1.2.3\",\"ttl\":120}"));

        CacheEntry entry = resolver.lookup("shop.example", "");

        // The lookup sends the host as the url query parameter on path /d.
        assertEquals("/d?url=shop.example", server.takeRequest().getPath());
        assertEquals("10.1.2.3", entry.getIps()[0].getIp());
        assertArrayEquals(new byte[]{10, 1, 2, 3}, entry.getIps()[0].getAddress());
        // The second lookup returns the very same cached object without a request, which the
        // request count of 1 confirms.
        assertSame(entry, resolver.lookup("shop.example", ""));
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void threeRefusalsBlacklistTheHost() throws Exception {
        HttpDnsProvider provider = new HttpDnsProvider(new DefaultDnsSource(), KEY, serverAddress(), serverAddress(), null);
        for (int i = 0; i < 3; i++) {
            // Three refusals with code 400 are queued, followed by a valid answer that would
            // resolve the host if it were requested.
            server.enqueue(reply("{\"c\":400}"));
        }
        server.enqueue(reply("{\"c\":200,\"host\":\"bad.example\",\"ip\":\"10.9.9.9\",\"ttl\":60}"));

        // All four resolves give null and only three requests arrive, so after the third refusal
        // the host is not queried again and the queued answer is never served.
        for (int i = 0; i < 4; i++) {
            assertNull(provider.resolve("bad.example"));
        }
        assertEquals(3, server.getRequestCount());
    }

    @Test
    public void cacheEntryExpiresAfterTtlPlusConfiguredSeconds() {
        DnsCache cache = new DnsCache(new DnsConfig.Builder().build()); // timeout unset: 20 s extra
        DnsResult result = new DnsResult();
        result.setHost("menu.example");
        result.setStatus(200);
        DnsResult.IpEntry ip = new DnsResult.IpEntry();
        ip.ip = "10.0.0.8";
        ip.ttl = 40;
        result.setIps(new DnsResult.IpEntry[]{ip});
        // The lookups below find the entry with no separate put, and moving its timestamp changes
        // what they see, so the cache holds this same object.
        CacheEntry entry = cache.createEntry(result);

        // An entry lives for its ttl plus the extra 20 s: with ttl 40 that is 60 s, so an age of
        // 59 s is a hit and 62 s a miss.
        entry.setTimestamp(System.currentTimeMillis() - 59_000);
        assertNotNull(cache.lookup("menu.example", ""));
        entry.setTimestamp(System.currentTimeMillis() - 62_000);
        assertNull(cache.lookup("menu.example", ""));
    }
}
