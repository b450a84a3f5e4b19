// Stands in for com.calvodex.eum.DiscoveryFilters (outside code): only the members that the callers in src/main/java use.
package com.calvodex.eum;

public class DiscoveryFilters {
}
