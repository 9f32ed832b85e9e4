package com.ralsalor.network.core;

import com.ralsalor.http.DnsLookup;
import com.ralsalor.a.b.dns.DnsResolver;

/**
 * Installed as the DNS lookup when a DNS config exists and no other lookup was set.
 */
public class DefaultDnsLookup extends DnsResolver implements DnsLookup {

}
