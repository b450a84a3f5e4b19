/* Stand-in for the framework class com.adventnet.mfw.logging.LoggerUtil: written from its callers in this tree. */
package com.adventnet.mfw.logging;

public class LoggerUtil {
}
