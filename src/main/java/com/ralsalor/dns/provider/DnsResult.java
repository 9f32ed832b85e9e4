/*
 * Holds one provider answer. The resolver and cache read only status, host and the ips array; they
 * treat status 200 as success and each IpEntry ttl as seconds.
 */
package com.ralsalor.dns.provider;

import java.io.Serializable;

/**
 *Dns query record class
 *
 */
public class DnsResult implements Serializable{

	/**
	 * 状态码,200表示解析成功
	 */
	private int status;
	private String host;
	private int ttl;
	private String ip;
	private IpEntry[] ips;

	public void setIp(String ip){
		this.ip = ip;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getTtl() {
		return ttl;
	}

	public void setTtl(int ttl) {
		this.ttl = ttl;
	}

	public IpEntry[] getIps() {
		return ips;
	}

	public void setIps(IpEntry[] ips) {
		this.ips = ips;
	}

	/**
	 * One resolved address; both providers set its priority to 0.
	 */
	public static class IpEntry {

		public String ip;
		public int ttl;
		public int priority;
	}
}
