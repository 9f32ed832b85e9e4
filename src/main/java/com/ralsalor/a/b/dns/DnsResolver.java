/*
 * Resolves a hostname by asking the HttpDns singleton first and using SystemResolver when it
 * returns no entry, no IPs or an empty first address. A hit gives a one-element list with only the
 * first cached IP.
 */
package com.ralsalor.a.b.dns;

import android.util.Log;

import com.ralsalor.mobile.network.dns.model.CacheEntry;
import com.ralsalor.mobile.network.dns.model.CachedIp;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 优先使用 HttpDns 的解析结果，未命中时走系统解析
 */
public abstract class DnsResolver {

    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        // getInstance creates a default HttpDns if init was never called; local host names always
        // come back null here.
        final CacheEntry cacheEntry = HttpDns.getInstance().resolve(hostname);
        if (cacheEntry == null) {
            return lookupSystem(hostname);
        }
        CachedIp[] ips = cacheEntry.getIps();
        if (ips == null || ips.length == 0) {
            //默认还是走本地解析
            return lookupSystem(hostname);
        }
        // getByAddress throws UnknownHostException unless these bytes are 4 or 16 long.
        byte[] addr = ips[0].getAddress();
        if (addr == null || addr.length == 0) {
            return lookupSystem(hostname);
        }
        if (DnsConfig.debug) {
            Log.d("HttpDns", "[NetworkDns] 命中，" + hostname + "/" + ips[0].getIp());
        }
        // 只返回第一个IP
        return Collections.singletonList(InetAddress.getByAddress(addr));
    }

    /**
     * 系统解析
     */
    private List<InetAddress> lookupSystem(String hostname) throws UnknownHostException {
        if (DnsConfig.debug) {
            Log.d("HttpDns", "[NetworkDns] 未命中，" + hostname);
        }
        return Arrays.asList(SystemResolver.getInstance().resolve(hostname));
    }
}
