/* Stand-in for the framework class com.adventnet.nms.topodb.Node: written from its callers in this tree. */
package com.adventnet.nms.topodb;

public class Node {
}
