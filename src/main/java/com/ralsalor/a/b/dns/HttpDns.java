/*
 * Keeps one process-wide DNS service that answers lookups through a cache-backed resolver chain
 * and refreshes that cache in the background. init installs a configured instance; getInstance
 * lazily creates a default one that a later init may still replace. Background refreshes come from
 * a single-thread scheduler and a one-off pre-resolve thread, and both go through refreshHost,
 * which throttles retries per host via refreshTasks.
 */
package com.ralsalor.a.b.dns;

import com.ralsalor.dns.cache.DnsCache;
import com.ralsalor.mobile.network.dns.model.CacheEntry;
import com.ralsalor.dns.provider.DnsResolver;
import com.ralsalor.mobile.network.dns.http.DefaultDnsSource;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class HttpDns {

    private static volatile HttpDns instance;
    private static final byte[] lock = new byte[0];

    // 存储待刷新的域名
    private ConcurrentHashMap<String, HostRefreshTask> refreshTasks;
    private DnsCache cache;
    private DnsResolver chain;

    private DnsConfig config;
    private ScheduledExecutorService scheduler;

    /**
     * Stays in refreshTasks while the chain cannot resolve its host, which is what makes
     * refreshHost wait 30 s before retrying it.
     */
    private class HostRefreshTask implements Runnable {
        final long timestamp;
        private final String host;

        private HostRefreshTask(String host) {
            this.host = host;
            this.timestamp = System.currentTimeMillis();
        }

        @Override
        public void run() {
            if (isCached(host)) {
                refreshTasks.remove(host);
            }
        }
    }

    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            DnsUtils.log("Start refreshing dns cache timer task!");
            long s = System.currentTimeMillis();
            for (String host : cache.getHostNames(60)) {
                refreshHost(host);
            }

            DnsUtils.log("Timer task refreshing dns cache complete in "
                    + (System.currentTimeMillis() - s) + "ms.");
        }
    };

    private HttpDns(DnsConfig config) {
        this.refreshTasks = new ConcurrentHashMap<>();

        this.scheduler = Executors.newSingleThreadScheduledExecutor();

        this.config = config;
        this.cache = new DnsCache(this.config);
        this.chain = new DnsResolver(
                new DefaultDnsSource(),
                cache,
                this.config,
                this.scheduler);

        scheduleRefresh();

        if (config.preResolveHosts != null) {
            refreshHosts(config.preResolveHosts);
        }
    }

    /**
     * 初始化配置项
     */
    public static void init(DnsConfig config) {
        synchronized (lock) {
            // A default instance from getInstance has initialized false, so init replaces it; only
            // an instance built by init blocks another.
            if (instance != null && instance.config.initialized) {
                DnsUtils.log("HttpDns has been initialized yet , ignore this one! ");
            } else {
                // Stops the replaced instance's refresh timer.
                if (instance != null && instance.scheduler != null) {
                    instance.scheduler.shutdown();
                }
                config.initialized = true;
                instance = new HttpDns(config);
            }
        }
    }

    public static HttpDns getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    // The default config has mode 1 and no host lists, so the periodic refresh is
                    // scheduled.
                    DnsConfig dnsConfig = new DnsConfig.Builder()
                            .build();
                    instance = new HttpDns(dnsConfig);
                }
            }
        }
        return instance;
    }

    /**
     * 解析域名,可能为空
     */
    CacheEntry resolve(String host) {
        // Null here sends DnsResolver to system resolution.
        if (host != null && DnsUtils.isLocalHost(host)) {
            // 允许返回空
            return null;
        }
        return chain.lookup(host, "");
    }

    private void refreshHosts(final String... hosts) {
        if (hosts == null) {
            return;
        }
        // The constructor, and so init, returns without waiting for these refreshes.
        new Thread() {
            public void run() {
                for (String host : hosts) {
                    refreshHost(host);
                }
            }
        }.start();
    }

    private void refreshHost(String host) {
        if (config != null
                && config.allowedHosts != null
                && !config.allowedHosts.contains(host)) {
            return;
        }
        HostRefreshTask task = refreshTasks.get(host);
        if (task == null) {
            task = new HostRefreshTask(host);
            refreshTasks.put(host, task);
            task.run();
        } else {
            // timestamp never changes, so for a host that keeps failing: tried at 0 s, a call at
            // 10 s is skipped, one at 40 s (40000 > 30000) runs, and so does every later call.
            if (System.currentTimeMillis() - task.timestamp > 30000) {
                task.run();
            }
        }
    }

    /**
     * Any non-null chain.resolve result counts and lets HostRefreshTask drop the host.
     */
    private boolean isCached(String host) {
        return chain.resolve(host) != null;
    }

    private void scheduleRefresh() {
        // 模式 2 不做定时刷新
        if (config.mode == 2) {
            // Then only the pre-resolve hosts are refreshed, once, at construction.
            return;
        }
        // 10s 之后开始第一次刷新，每次刷新间隔为 60s
        scheduler.scheduleAtFixedRate(refreshTask, 10, 60, TimeUnit.SECONDS);
    }
}
