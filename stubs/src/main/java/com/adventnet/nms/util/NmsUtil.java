/* Stand-in for the framework class com.adventnet.nms.util.NmsUtil: written from its callers in this tree. */
package com.adventnet.nms.util;

public class NmsUtil {
}
