/*
 * Small helpers for HTTP-DNS: debug logging, loopback checks and IPv4 validation.
 */
package com.ralsalor.a.b.dns;

import android.util.Log;

import java.util.regex.Pattern;

public final class DnsUtils {

    private static final Pattern IPV4 = Pattern.compile(
            "((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");

    private DnsUtils() {
    }

    /**
     * 仅在 DnsConfig.debug 时输出
     */
    public static void log(String msg) {
        if (DnsConfig.debug) {
            Log.d("HttpDns", msg);
        }
    }

    public static boolean isLocalHost(String host) {
        // Any address starting with 127. counts, not just 127.0.0.1.
        return "localhost".equalsIgnoreCase(host) || host.startsWith("127.") || "::1".equals(host);
    }

    /**
     * IPv4 地址；首尾空白（如服务返回的换行）不计
     */
    public static boolean isValidIp(String ip) {
        return ip != null && IPV4.matcher(ip.trim()).matches();
    }
}
