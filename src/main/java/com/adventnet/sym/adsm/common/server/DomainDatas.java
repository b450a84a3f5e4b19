package com.adventnet.sym.adsm.common.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Cache of configured domain values (DEFAULT_NAMING_CONTEXT, DOMAIN_FLAT_NAME ...), per domain
 * name and value name.
 */
public class DomainDatas
{
    private static final DomainDatas INSTANCE = new DomainDatas();
    private final Map<String, Map<String, Object>> values = new ConcurrentHashMap<>();

    public static DomainDatas getInstance()
    {
        return INSTANCE;
    }

    /** The cached value; null when none is cached. */
    public Object getValue(String domainName, String dataName)
    {
        Map<String, Object> domainValues = domainName == null ? null : values.get(domainName.toLowerCase());
        return (domainValues == null || dataName == null) ? null : domainValues.get(dataName);
    }

    /** Caches the value; a null value drops it. */
    public void setValue(String domainName, String dataName, Object value)
    {
        if (domainName == null || dataName == null) {
            return;
        }
        Map<String, Object> domainValues = values.computeIfAbsent(domainName.toLowerCase(), k -> new ConcurrentHashMap<>());
        if (value == null) {
            domainValues.remove(dataName);
        } else {
            domainValues.put(dataName, value);
        }
    }
}
