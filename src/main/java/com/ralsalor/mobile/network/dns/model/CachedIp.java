/*
 * Mutable bean for one cached address; host and ttl can be set but have no getters here, so only
 * ip and the raw address bytes are read back.
 */
package com.ralsalor.mobile.network.dns.model;

/**
 * One resolved address of a cached host.
 */
public class CachedIp {

    private String host;
    private String ip;
    private int ttl;
    private byte[] address;

    public void setHost(String host) {
        this.host = host;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    public byte[] getAddress() {
        return address;
    }

    public void setAddress(byte[] address) {
        this.address = address;
    }
}
