/*
 * Holds the settings HttpDns is created from, filled through the nested Builder. build turns an
 * unset mode of 0 into 1, and HttpDns skips its periodic refresh when mode is 2.
 */
package com.ralsalor.a.b.dns;

import java.util.List;

/**
 * 配置项
 */
public final class DnsConfig {

    /**
     * Set by HttpDns.init; once true for the current instance, later init calls are ignored.
     */
    boolean initialized;
    public static boolean debug;
    public int timeout;
    public int mode;
    public String decryptKey;
    public String serviceDomain;
    public String serverIp;

    /**
     * Null means nothing is pre-resolved; with allowedHosts null, refreshHost refreshes any host.
     */
    final String[] preResolveHosts;
    final List<String> allowedHosts;

    public DnsConfig(Builder builder) {
        // debug is static, so each new config overwrites the logging flag for every caller.
        this.debug = builder.debug;
        this.timeout = builder.timeout;
        this.decryptKey = builder.decryptKey;
        this.serviceDomain = builder.serviceDomain;
        this.serverIp = builder.serverIp;
        this.allowedHosts = builder.allowedHosts;
        preResolveHosts = builder.preResolveHosts;
        mode = builder.mode;
    }

    public static class Builder {
        private boolean debug;
        private int timeout;
        private String decryptKey;
        private String serviceDomain;
        private String serverIp;
        private String[] preResolveHosts;
        private List<String> allowedHosts;
        private int mode;

        public Builder setDecryptKey(String decryptKey) {
            this.decryptKey = decryptKey;
            return this;
        }

        public Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public Builder setDebug(boolean b) {
            this.debug = b;
            return this;
        }

        public DnsConfig build() {
            // 未设置模式时默认为 1
            if (mode == 0) {
                mode = 1;
            }
            return new DnsConfig(this);
        }
    }
}
