package com.me.apm.core.prometheus.datacollection;

import com.adventnet.appmanager.server.framework.CustomDCInf;

import java.util.HashMap;

/**
 * A monitor type collected from a Prometheus server's query API. Besides the collected lines, the
 * collector keeps the state it found for the monitor (script_availability).
 */
public interface PrometheusConfDCInf extends CustomDCInf {

    HashMap<String, String> getMonitorStateProperties();
}
