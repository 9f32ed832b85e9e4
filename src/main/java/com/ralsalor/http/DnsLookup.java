/*
 * Maps a host name to the addresses a connection may try, failing with UnknownHostException.
 */
package com.ralsalor.http;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

/**
 * The DNS a Call hands to OkHttp: the client's hosts are looked up through it.
 */
public interface DnsLookup {

    List<InetAddress> lookup(String hostname) throws UnknownHostException;
}
