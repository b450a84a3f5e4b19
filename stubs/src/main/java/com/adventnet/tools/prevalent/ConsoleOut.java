/* Stand-in for the framework class com.adventnet.tools.prevalent.ConsoleOut: written from its callers in this tree. */
package com.adventnet.tools.prevalent;

public class ConsoleOut {
}
