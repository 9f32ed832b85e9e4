package com.ralsalor.network.core;

import com.ralsalor.http.CallFactory;
import com.ralsalor.a.b.dns.DnsResolver;

/**
 * Installed as the call factory when a DNS config exists and no call adapter was set.
 */
public class DefaultNetwork extends DnsResolver implements CallFactory {

}
