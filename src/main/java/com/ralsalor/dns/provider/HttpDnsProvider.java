/*
 * Resolves hosts through an HTTP DNS server whose IP a task on the given executor refreshes every
 * minute. resolve builds a request URL from the current server IP, fetches it through
 * DefaultDnsSource, decrypts the Base64 body with DesDecryptor and parses the JSON into a
 * single-address DnsResult. Hosts answered with code 400 are counted per host and skipped for a
 * while once they fail often enough. Until a server IP is known, resolve returns null.
 */
package com.ralsalor.dns.provider;

import android.util.Pair;

import com.ralsalor.a.b.dns.DnsUtils;
import com.ralsalor.mobile.network.dns.http.DefaultDnsSource;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dns provider backed by the http dns service
 *
 * 
 */
public class HttpDnsProvider implements DnsProvider {

    private final DefaultDnsSource dnsSource;
    private final String decryptKey;
    private final String serviceUrl;
    /**
     * volatile because RefreshTask writes it on the executor thread while resolve reads it on the
     * caller's thread.
     */
    private volatile String serverIp;

    /** record the blacklist attempted the number and the appropriate time of the last */
    private final Map<String, Pair<Integer, Long>> blacklist;

    /**
     * Dns provider constructor method
     *
     * @param dnsSource         DefaultDnsSource type
     * @param decryptKey        Dns data encryption key
     * @param domain            Dns service interface domain
     * @param httpDnsServerIp   Dns service interface ip
     * @param scheduledExecutor ScheduledExecutor Key to Cron Timer
     */
    public HttpDnsProvider(DefaultDnsSource dnsSource,
                            String decryptKey,
                            String domain,
                            String httpDnsServerIp,
                            ScheduledExecutorService scheduledExecutor) {

        this.dnsSource = dnsSource;
        this.decryptKey = decryptKey;

        if (domain == null || "".equals(domain)) {
            // Used as the refresh URL when no domain is configured; otherwise the given domain is
            // fetched over https.
            this.serviceUrl = "https://httpdns.provider.example";
        } else {
            this.serviceUrl = "https://" + domain;
        }

        this.serverIp = httpDnsServerIp;

        // Maps a host to its count of code-400 answers and the time in milliseconds of the latest
        // one. The count is never reset, not even by a later success.
        this.blacklist = new HashMap<String, Pair<Integer, Long>>();

        // Schedule the refresh timer with interval 1 min
        scheduleRefresh(scheduledExecutor);
    }

    /**
     * Resolve the dns request
     *
     * @param host The host to request
     * @return
     */
    @Override
    public DnsResult resolve(String host) {
        if (decryptKey == null) {
            DnsUtils.log("Acme dns decrypt key is not specified,[AcmeDnsProvider] skipped getting the result!");
            return null;
        }

        // After a third 400 the host is skipped for 30 minutes from that failure. Afterwards the
        // count stays at 3, so one more 400 raises it to 4 and blocks the host for another 30
        // minutes.
        Pair<Integer, Long> failures = blacklist.get(host);

        /**
         *  A host that failed at least 3 times is skipped
         *  until 30 minutes have passed since its last failure
         */
        if(failures != null &&
                failures.first >= 3 &&
                (System.currentTimeMillis() - failures.second) < 1800000L){
            DnsUtils.log("Host:" + host + " is in the black list, ignore it!");
            return null;
        }

        if(serverIp == null || "".equals(serverIp)){
            DnsUtils.log("httpDnsServerIp is empty , look up ip from acme dns provider being interrupted !");
            return null;
        }

        // Construct url
        String url = String.format("http://%s/d?url=%s", serverIp, host);
        // A null from fetch leaves decryptContent null, so the method returns null.
        String content = dnsSource.fetch(url);
        String decryptContent = null;

        if (content != null) {
            try {
                // Try to decrypt the response text
                decryptContent = DesDecryptor.decryptBase64(content, decryptKey);
            } catch (IllegalArgumentException e) {
                // The response text cannot be decrypted, let it remain null
            }
        }

        DnsResult result = null;
        if (decryptContent != null) {

            try {
                // Construct a dns result object
                JSONObject json = new JSONObject(decryptContent);
                // The decrypted JSON must carry c. With 200 it must also carry host, ip and ttl;
                // otherwise JSONException discards it and null is returned.
                int c = json.getInt("c");
                if (c == 200) {
                    String newHost = json.getString("host");
                    String newIp = json.getString("ip");
                    int newTtl = json.getInt("ttl");

                    result = new DnsResult();
                    // The host comes from the response, not the request, and DnsCache.createEntry
                    // caches under it. A later lookup of the requested host therefore hits only
                    // when the two match.
                    result.setHost(newHost);
                    result.setIp(newIp);
                    result.setTtl(newTtl);
                    result.setStatus(c);
                    result.setIps(new DnsResult.IpEntry[1]);
                    result.getIps()[0] = new DnsResult.IpEntry();
                    result.getIps()[0].ip = newIp;
                    result.getIps()[0].ttl = newTtl;
                    /** The default priority is 0 */
                    result.getIps()[0].priority = 0;
                }else if(c == 400){
                    // Only code 400 counts as a failure; other codes return null without touching
                    // the map. A fresh Pair is stored because Pair's fields are final.
                    Pair pair;
                    /** If the new record */
                    if(failures == null){
                       pair = new Pair<Integer, Long>(1, System.currentTimeMillis());
                    }else{
                       pair = new Pair<Integer, Long>(failures.first + 1, System.currentTimeMillis());
                    }
                    blacklist.put(host,pair);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Schedule the refresh job at provided scheduleExecutor
     *
     * @param scheduledExecutor Schedule Executor
     */
    private void scheduleRefresh(ScheduledExecutorService scheduledExecutor) {
        if (scheduledExecutor == null) {
            return;
        }
        // Runs once at once, then 60 seconds after each run finishes, so a slow fetch delays the
        // next refresh instead of overlapping it.
        scheduledExecutor.scheduleWithFixedDelay(new RefreshTask(), 0, 60, TimeUnit.SECONDS);
    }

    /**
     * The refresh dns ip timer task class method
     */
    private final class RefreshTask implements Runnable {

        /**
         * Perform all logic of upgrading dns ip
         */
        @Override
        public void run() {
            // Validate the decrypt key once more
            if (decryptKey == null) {
                DnsUtils.log("Acme dns decrypt key is not specified,[AcmeDnsProvider] skipped getting the dns server ip!");
                return;
            }

            String timerTitle = "Dns server ip refresh";
            Thread.currentThread().setName(timerTitle);
            DnsUtils.log("Start updating acme dns query ip timer task!");
            long start = System.currentTimeMillis();
            // The service URL answers with the server IP as text. On null, one retry follows after
            // 500 ms. If both fetches fail, or the text is not an IP, serverIp keeps its previous
            // value.
            String ip = dnsSource.fetch(serviceUrl);
            // Try another time if the first request failed
            if (ip == null) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                ip = dnsSource.fetch(serviceUrl);
            }

            if (DnsUtils.isValidIp(ip)) {
                // The validity check runs on the raw text, before line breaks are removed from the
                // stored value.
                serverIp = ip.replaceAll("\n", "");
            }
            DnsUtils.log("Timer task updating acme dns ip complete in " + (System.currentTimeMillis() - start) + "ms, ip: " + ip);
        }
    }

    /**
     * Indicates that this result is not using local dns server, for dynamic decision, whether look up in this provider.
     *
     * @return false
     */
    @Override
    public boolean isLocal() {
        // Returning false lets DnsResolver skip this provider in local-only mode and for IP
        // literals.
        return false;
    }

    @Override
    public String toString() {

        return "Acme Dns Provider";
    }
}
