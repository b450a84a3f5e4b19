/*
 * Collector lifecycle states whose names serve as its status text.
 */
package com.adventnet.sym.adsm.auditing.azure.core;

public enum EventCollectorStatus {
	Starting, Running, Stopped;
}
