package com.adventnet.sym.adsm.auditing.server;

public class DNSResolver {
}
