package com.adventnet.sym.adsm.asa.core.azure.discoverers;

public class ActivityLogDiscoverer {
}
