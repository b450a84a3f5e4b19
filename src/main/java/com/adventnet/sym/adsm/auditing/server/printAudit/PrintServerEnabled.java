package com.adventnet.sym.adsm.auditing.server.printAudit;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Whether print auditing runs for each print server (key from PrintHandler: server and domain).
 */
public final class PrintServerEnabled {

    public static final ConcurrentHashMap<String, Boolean> printServerStatus = new ConcurrentHashMap<>();

    private PrintServerEnabled() {
    }
}
