/* Stand-in for the framework class com.adventnet.management.log.SystemUtil: the host's console. */
package com.adventnet.management.log;

import java.io.PrintStream;

public class SystemUtil {

    public static PrintStream cout = System.out;
}
