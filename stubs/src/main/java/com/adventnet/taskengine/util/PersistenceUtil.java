/* Stand-in for the framework class com.adventnet.taskengine.util.PersistenceUtil: written from its callers in this tree. */
package com.adventnet.taskengine.util;

public class PersistenceUtil {
}
