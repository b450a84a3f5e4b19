/* Stand-in for the framework class com.adventnet.nms.topodb.TopoAPI: written from its callers in this tree. */
package com.adventnet.nms.topodb;

public class TopoAPI {
}
