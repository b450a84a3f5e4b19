/* Stand-in for the framework class com.adventnet.mfw.ConsoleOut: messages of the command-line tools to the console. */
package com.adventnet.mfw;

public class ConsoleOut {

    public static void println(String message) {
        System.out.println(message);
    }
}
