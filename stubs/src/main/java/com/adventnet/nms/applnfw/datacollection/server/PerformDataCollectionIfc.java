/* Stand-in for the framework interface com.adventnet.nms.applnfw.datacollection.server.PerformDataCollectionIfc: runs
   commands on a host (telnet, SSH, WMI ...) and returns their outputs. */
package com.adventnet.nms.applnfw.datacollection.server;

import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public interface PerformDataCollectionIfc {

    void initialize(Properties hostProps) throws Exception;

    Hashtable doAndGetResult(Properties hostProps, Hashtable<String, Vector> commands) throws Exception;
}
