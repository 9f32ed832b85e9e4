/*
 * Answers host lookups from DnsCache first and, on a miss, asks its providers in order: the HTTP
 * DNS provider, then the local system resolver. The first provider whose answer has status 200
 * wins. DnsCache.createEntry converts and caches that answer, so the next lookup of the host is a
 * cache hit. The configured mode decides whether the HTTP provider is tried at all.
 */
package com.ralsalor.dns.provider;

import com.ralsalor.a.b.dns.DnsConfig;
import com.ralsalor.a.b.dns.DnsUtils;
import com.ralsalor.dns.cache.DnsCache;
import com.ralsalor.mobile.network.dns.http.DefaultDnsSource;
import com.ralsalor.mobile.network.dns.model.CacheEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

/**
 *Dns resolver tool class. all the http dns and local dns queries start from this class
 *
 */
public class DnsResolver {

    // Create a provider list.
    private List<DnsProvider> providers;

    // Dns cache, used to store dns query records
    private DnsCache cache;

    /**
     * 2表示优先使用HttpDns,其他值表示只使用LocalDns
     */
    private int mode;

    /**
     * Dns resolver constructor function
     * @param fetcher
     * @param cache
     * @param config
     * @param executorService
     */
    public DnsResolver(DefaultDnsSource fetcher,DnsCache cache,DnsConfig config,ScheduledExecutorService executorService) {
        providers = new ArrayList<DnsProvider>();
        this.cache = cache;

        this.mode = config.mode;

        // Create the Dns providers and add them to list
        providers.add(new HttpDnsProvider(fetcher,
                config.decryptKey,
                config.serviceDomain,
                config.serverIp ,
                executorService));
        // List order is query order, so the local provider is only a fallback for when the HTTP
        // provider yields nothing.
        providers.add(new LocalDnsProvider());
    }

    /**
     * Dns queries start from this method
     *
     * @param hostName
     * @return
     */
    public CacheEntry resolve(String hostName) {
        return queryProviders(hostName, false);
    }

    /**
     * Traverse Dns providers for queries and return cached data objects
     *
     * @param hostName
     * @param localIpOnly
     * @return
     */
    private CacheEntry queryProviders(String hostName, boolean localIpOnly) {
        CacheEntry record = null;
        for (DnsProvider provider : providers) {
            if (provider == null) {
                continue;
            }

            // Check if ip only allows local
            if (!provider.isLocal() && (localIpOnly || DnsUtils.isValidIp(hostName))) {
                continue;
            }

            // Cause the Dns service is called, the time is also counted into the performance statistics print after the end of the call without entering the current
            long s = System.currentTimeMillis();
            DnsResult queryRecord = provider.resolve(hostName);
            // createEntry returns non-null for any non-null result, so a status-200 answer ends
            // the loop even when it carries no addresses. Any other status, or null, falls through
            // to the next provider.
            if (queryRecord != null && queryRecord.getStatus() == 200) {
                record = cache.createEntry(queryRecord);
            }

            // Break if successfully get the cache record
            if (record != null) {
                long t = System.currentTimeMillis();
                DnsUtils.log(record + "; from:" + provider + " in " + (t - s) + " ms.");
                break;
            }
        }
        return record;
    }

    /**
     * Lookup specified host with id of resolver
     * 
     * @param hostName the host to look up
     * @param resolverId
     * @return
     */
    public CacheEntry lookup(String hostName, String resolverId) {

        // Check if there is local cache entry existing.
        CacheEntry entry = cache.lookup(hostName, resolverId);
        // A cache hit needs at least one address; anything else counts as a miss. Mode 2 runs both
        // providers through resolve; any other value limits the query to the local provider.
        if (entry == null || entry.getIps() == null || entry.getIps().length == 0) {
            // If cache miss, query providers to get the result.
            if(mode == 2){
                entry = resolve(hostName);
            }else{
                entry = queryProviders(hostName, true);
            }
        }
        return entry;
    }
}
