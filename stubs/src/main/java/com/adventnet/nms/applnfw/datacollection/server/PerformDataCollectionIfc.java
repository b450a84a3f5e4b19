/* Stand-in for the framework class com.adventnet.nms.applnfw.datacollection.server.PerformDataCollectionIfc: written from its callers in this tree. */
package com.adventnet.nms.applnfw.datacollection.server;

public interface PerformDataCollectionIfc {
}
