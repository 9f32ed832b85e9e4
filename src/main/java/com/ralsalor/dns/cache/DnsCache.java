/*
 * Keeps resolved hosts in a concurrent map keyed by host name, so DnsResolver can answer repeated
 * lookups without asking a provider. createEntry turns a provider DnsResult into a CacheEntry and
 * stores it through put. lookup and getHostNames judge age with isExpired, in whole seconds,
 * against the entry's own TTL plus an allowance taken from the configured timeout. Expired entries
 * are never removed; lookup only hides them, and the next put for the same host replaces them.
 */
package com.ralsalor.dns.cache;

import com.ralsalor.a.b.dns.DnsConfig;
import com.ralsalor.mobile.network.dns.model.CacheEntry;
import com.ralsalor.mobile.network.dns.model.CachedIp;
import com.ralsalor.dns.provider.DnsResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Dns cache
 * 
 */

public class DnsCache {

    private final int initialCapacity = 16;
    private final int loadFactor = 32;
    private final ConcurrentHashMap<String, CacheEntry> cache = new ConcurrentHashMap<String, CacheEntry>(initialCapacity, loadFactor);
    private final int ttl;

    public DnsCache(DnsConfig config) {
        // Allowance in seconds added to every entry's TTL; a timeout of zero or less falls back to
        // 20.
        ttl = config.timeout > 0?config.timeout:20 ;
    }


    /**
     * Create a cache entry
     * 
     * @param result
     * @return
     */
    public CacheEntry createEntry(DnsResult result) {
        if (result == null) {
            return null;
        }
        CacheEntry entry = new CacheEntry();
        entry.setHost(result.getHost());
        entry.setTimestamp(System.currentTimeMillis());
        if (result.getIps() != null) {
            int len = result.getIps().length;
            CachedIp[] ips = new CachedIp[len];
            // Starting at 300 makes the entry TTL the smallest address TTL, capped at 300 seconds:
            // TTLs 600 and 120 give 120, and a lone 600 gives 300.
            int minTtl = 300;
            for (int i = 0; i < len; i++) {
                DnsResult.IpEntry ip = result.getIps()[i];
                CachedIp cachedIp = new CachedIp();

                // Construct the cached ip object
                cachedIp.setHost(entry.getHost());
                cachedIp.setIp(ip.ip);
                cachedIp.setTtl(ip.ttl);

                // Set the min TTL
                minTtl = Math.min(minTtl, ip.ttl);

                // Split the ip address to get the ip address segments
                String[] split = ip.ip.split("\\.");

                // validate the ip and transform it into byte array for caching
                if (split.length == 4) {
                    // Only four dot-separated parts produce a byte address, so IPv6 text leaves it
                    // unset. A non-numeric part makes parseInt throw NumberFormatException out of
                    // createEntry. The cast keeps the low eight bits, so 200 becomes -56.
                    cachedIp.setAddress(new byte[] {
                            (byte) Integer.parseInt(split[0]),
                            (byte) Integer.parseInt(split[1]),
                            (byte) Integer.parseInt(split[2]),
                            (byte) Integer.parseInt(split[3]) });
                }
                ips[i] = cachedIp;
            }

            entry.setTtl(minTtl);
            entry.setIps(ips);
        }

        // An entry without addresses is still returned to the caller but is never cached. The key
        // is the host carried in the result.
        if (entry.getIps() != null && entry.getIps().length > 0) {
            put(result.getHost(), entry);
        }
        return entry;
    }

    /**
     * Get a cache by key
     * 
     * @param key
     * @return
     */
    public CacheEntry lookup(String key, String resolverId) {
        CacheEntry entry = cache.get(key);
        // With an entry TTL of 40 and the default allowance of 20, the entry is hidden once more
        // than 60 whole seconds have passed. resolverId is ignored.
        if (entry != null && isExpired(entry, ttl)) {
            return null;
        }
        return entry;
    }

    /**
     * Get the host list, the cache is about to expire
     *
     * @param diff Advance time subscript only positive integer
     *
     * @return List<String>
     */
    public List<String> getHostNames(int diff){
        List<String> hostNameList = new ArrayList<String>();
        for(Map.Entry<String,CacheEntry> entry : cache.entrySet()){
            CacheEntry cacheEntry = entry.getValue();
            // The allowance here is 5 + diff seconds smaller than the one lookup uses. With
            // timeout 20 and diff 3, a 40-second entry is listed after 52 seconds, 8 seconds
            // before lookup hides it. Entries that have already expired are listed too.
            if(isExpired(cacheEntry,ttl - 5 - diff)){
                hostNameList.add(cacheEntry.getHost());
            }
        }
        return hostNameList;
    }

    /**
     * Set the cache entry record
     * 
     * @param key
     * @param entry
     */
    public void put(String key, CacheEntry entry) {
        // Entries without addresses are dropped silently, so the map only holds entries with at
        // least one address. A later put for the same key replaces the earlier entry.
        if (entry == null || entry.getIps() == null || entry.getIps().length == 0) {
            return;
        }

        if (cache.containsKey(key)) {
            cache.remove(key);
        }
        cache.put(key, entry);
    }

    /**
     * Check if the cache record is expire
     * 
     * @param entry
     * @param extraSeconds seconds added to the entry's ttl
     * @return
     */
    private boolean isExpired(CacheEntry entry, int extraSeconds) {

        int ttl = entry.getTtl();

        // Calculate if current time exceeds Ttl plus the extra seconds
        long timestamp = entry.getTimestamp() / 1000;
        long now = System.currentTimeMillis() / 1000;
        return (now - timestamp) > ttl + extraSeconds;
    }
}
