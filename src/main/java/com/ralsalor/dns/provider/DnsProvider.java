package com.ralsalor.dns.provider;

/**
 * Dns provider interface, all the Dns provider implementation should implement this interface
 * 
 */
public interface DnsProvider {
	/**
	 * Resolve one host name into IP.
	 * 
	 * @param hostName
	 * @return
	 */
	public DnsResult resolve(String hostName);

	/**
	 * Indicates that this result set is from local dns query
	 * 
	 * @return
	 */
	public boolean isLocal();
}
