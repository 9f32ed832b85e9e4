/*
 * Resolves a host through SystemResolver and wraps the addresses in a DnsResult with status 200
 * and a fixed 40-second TTL, which DnsResolver accepts as success. When there are no addresses,
 * including after an UnknownHostException, it returns null and the resolver moves on.
 */
package com.ralsalor.dns.provider;

import com.ralsalor.a.b.dns.SystemResolver;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Local dns resolver
 *
 *
 */
public class LocalDnsProvider implements DnsProvider {




    /**
    * Resolve the dns request from the local system dns service
    *
    * @param hostName The host to request
    * @return DnsResult
	*/
    @Override
    public DnsResult resolve(String hostName) {
        // Starts empty so that an UnknownHostException, which is only printed, leads to the null
        // return below.
        InetAddress[] addresses = new InetAddress[0];
        try {
            addresses = SystemResolver.getInstance().resolve(hostName);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        String[] ips  = new String[addresses.length];
        for (int i = 0; i < addresses.length; i++) {
            // getHostAddress gives the textual form. IPv6 text does not split into four parts, so
            // DnsCache stores no byte address for it.
            ips[i] =addresses[i].getHostAddress();
        }

        DnsResult record = null;

        // Create the dns record entry if there is at least one result
        if (ips.length > 0) {
            record = new DnsResult();
            record.setHost(hostName);
            record.setStatus(200);
            // TTL fixed to 40s
            record.setTtl(40);

            // Construct the IP pair entry array and set back to the record
            DnsResult.IpEntry[] pairArray = new DnsResult.IpEntry[ips.length];
            record.setIps(pairArray);

            for (int i = 0; i < ips.length; i++) {
                String ip = ips[i];
                pairArray[i] = new DnsResult.IpEntry();
                pairArray[i].ip = ip;
                // Each address copies the record TTL of 40, which DnsCache keeps as the entry TTL
                // because it is below 300. With the default allowance of 20, the entry stays
                // visible for 60 seconds.
                pairArray[i].ttl = record.getTtl();
                pairArray[i].priority = 0;
            }
        }
        return record;
	}

    /**
     * Indicates that this result is using local dns server
     *
     * @return true
     */
    @Override
    public boolean isLocal() {
        return true;
    }

    @Override
    public String toString() {
        return "Local Dns Provider";
    }

}
