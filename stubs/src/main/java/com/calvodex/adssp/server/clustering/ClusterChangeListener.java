// Stands in for com.calvodex.adssp.server.clustering.ClusterChangeListener (outside code): only the members that the callers in src/main/java use.
package com.calvodex.adssp.server.clustering;

public class ClusterChangeListener {
}
