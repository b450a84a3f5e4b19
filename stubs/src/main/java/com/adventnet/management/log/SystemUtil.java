/* Stand-in for the framework class com.adventnet.management.log.SystemUtil: written from its callers in this tree. */
package com.adventnet.management.log;

public class SystemUtil {
}
