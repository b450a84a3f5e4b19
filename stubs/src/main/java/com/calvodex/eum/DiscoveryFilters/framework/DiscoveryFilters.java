// Stands in for the monitoring agent's discovery filters (com.calvodex.eum.DiscoveryFilters.framework.DiscoveryFilters): a filter is
// one or more "Attribute=regex" entries, one a line (or separated by ';'), on the attributes the monitor type offers; a
// resource is kept when each entry on its attributes fully matches.
package com.calvodex.eum.DiscoveryFilters.framework;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class DiscoveryFilters {
    private final String filter;
    private final List<String> attributes;

    public DiscoveryFilters(String filter, List<String> attributes) {
        this.filter = filter == null ? "" : filter;
        this.attributes = attributes == null ? new ArrayList<>() : attributes;
    }

    private Map<String, String> entries() {
        Map<String, String> m = new LinkedHashMap<>();
        for (String e : filter.split("[\\r\\n;]+")) {
            int eq = e.indexOf('=');
            if (e.trim().isEmpty()) {
                continue;
            }
            if (eq <= 0) {
                throw new IllegalArgumentException("Entry without attribute : " + e.trim());
            }
            m.put(e.substring(0, eq).trim(), e.substring(eq + 1).trim());
        }
        return m;
    }

    /** Status "success", or "failed" with ErrorMessage naming the bad entry. */
    public Properties isValidRegexPattern() {
        Properties p = new Properties();
        try {
            Map<String, String> m = entries();
            if (m.isEmpty()) {
                throw new IllegalArgumentException("No filter given");
            }
            for (Map.Entry<String, String> e : m.entrySet()) {
                if (!attributes.isEmpty() && !attributes.contains(e.getKey())) {
                    throw new IllegalArgumentException("Unknown attribute : " + e.getKey());
                }
                Pattern.compile(e.getValue());
            }
            p.setProperty("Status", "success");
        } catch (IllegalArgumentException ex) {
            p.setProperty("Status", "failed");
            p.setProperty("ErrorMessage", ex.getMessage());
        }
        return p;
    }

    /** Whether the resource's attribute values match every entry on attributes of its type ("<type>_..."). */
    public boolean doesDiscoveryPatternMatches(String monitorType, Map<String, String> values) {
        for (Map.Entry<String, String> e : entries().entrySet()) {
            if (!e.getKey().startsWith(monitorType + "_") || !values.containsKey(e.getKey())) {
                continue;
            }
            String v = values.get(e.getKey());
            if (v == null || !Pattern.compile(e.getValue()).matcher(v).matches()) {
                return false;
            }
        }
        return true;
    }
}
