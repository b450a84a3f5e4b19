package com.adventnet.sym.adsm.auditing.server.threat.util;

import java.util.TreeMap;

/**
 * A map with String keys that compares them ignoring case, so "S-1-5-21-X" and "s-1-5-21-x" are
 * one key.
 */
public class CaseInsensitiveMap<V> extends TreeMap<String, V> {

    private static final long serialVersionUID = 1L;

    public CaseInsensitiveMap() {
        super(String.CASE_INSENSITIVE_ORDER);
    }
}
