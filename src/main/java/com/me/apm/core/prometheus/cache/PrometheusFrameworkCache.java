/*
 * Keeps the parsed framework definitions of each monitor type in four static maps keyed by monitor
 * type, which all threads of the server share. putFramework fills them and the getters read them.
 * A type that was never put gives empty maps and a null query, not an error. isLoaded checks only
 * QUERIES, which putFramework writes last, so a type counts as loaded only once its other three
 * maps are in place.
 */
package com.me.apm.core.prometheus.cache;

import com.me.apm.core.prometheus.model.PrometheusAttribute;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The framework definitions of the Prometheus monitor types, by type, as PrometheusFrameworkXMLParser
 * read them: the PromQL queries by name, the scalar attributes by query, the tables (attributes by
 * query, by table) and the value mappings by name.
 */
public class PrometheusFrameworkCache {

    /**
     * Query text by query name, per type; a type's key being present here is what marks it as
     * loaded.
     */
    private static final Map<String, Map<String, String>> QUERIES = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, List<PrometheusAttribute>>> SCALARS = new ConcurrentHashMap<>();
    /**
     * Per type: table name, then query name, then the attributes that table takes from that query.
     */
    private static final Map<String, Map<String, Map<String, List<PrometheusAttribute>>>> TABLES = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, Map<String, String>>> REPLACE_TAGS = new ConcurrentHashMap<>();

    public static boolean isLoaded(String monitorType) {
        return QUERIES.containsKey(monitorType);
    }

    /**
     * Replaces any earlier definitions of the type as a whole; the maps are stored exactly as
     * passed in.
     */
    public static void putFramework(String monitorType, Map<String, String> queries, Map<String, List<PrometheusAttribute>> scalars,
            Map<String, Map<String, List<PrometheusAttribute>>> tables, Map<String, Map<String, String>> replaceTags) {
        SCALARS.put(monitorType, scalars);
        TABLES.put(monitorType, tables);
        REPLACE_TAGS.put(monitorType, replaceTags);
        // QUERIES goes last, so a reader that sees isLoaded true finds the other three maps
        // already filled.
        QUERIES.put(monitorType, queries);
    }

    public static Map<String, String> getPromQLQueryForMonitorType(String monitorType) {
        return QUERIES.getOrDefault(monitorType, Collections.emptyMap());
    }

    public static String getPromQLQueryForMonitorType(String monitorType, String queryName) {
        return getPromQLQueryForMonitorType(monitorType).get(queryName);
    }

    public static Map<String, List<PrometheusAttribute>> getMonitorSclarAttributes(String monitorType) {
        return SCALARS.getOrDefault(monitorType, Collections.emptyMap());
    }

    public static Map<String, Map<String, List<PrometheusAttribute>>> getMonitorTabularAttributes(String monitorType) {
        return TABLES.getOrDefault(monitorType, Collections.emptyMap());
    }

    /**
     * Two levels of defaults: an unknown type and an unknown mapping name both give an empty map,
     * so looking up a value just misses.
     */
    public static Map<String, String> getAttributesReplaceTag(String monitorType, String mappingName) {
        return REPLACE_TAGS.getOrDefault(monitorType, Collections.emptyMap()).getOrDefault(mappingName, Collections.emptyMap());
    }
}
