/* Stand-in for the framework class com.adventnet.tools.prevalent.ConsoleOut: messages of the server to its console. */
package com.adventnet.tools.prevalent;

public class ConsoleOut {

    public static void println(String message) {
        System.out.println(message);
    }
}
