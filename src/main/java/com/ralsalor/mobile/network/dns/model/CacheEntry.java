/*
 * Mutable bean for one host's cached lookup: every field holds its default until set, and nothing
 * here computes whether the entry has expired.
 */
package com.ralsalor.mobile.network.dns.model;

/**
 * A cached dns record: the host, its addresses, the time it was made and its ttl in seconds.
 */
public class CacheEntry {

    private String host;
    private CachedIp[] ips;
    private long timestamp;
    /**
     * Seconds, per the class comment; the timestamp's unit is not fixed by this code.
     */
    private int ttl;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public CachedIp[] getIps() {
        return ips;
    }

    public void setIps(CachedIp[] ips) {
        this.ips = ips;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getTtl() {
        return ttl;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }
}
