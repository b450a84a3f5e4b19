/* Stand-in for the framework class com.adventnet.mfw.Starter: the launcher that puts the server's jars on the class
   path. Here the build's class path already holds every library, so there is nothing to add. */
package com.adventnet.mfw;

public class Starter {

    public static void LoadJars() {
        // the class path is set by the launcher (java -cp), so every jar is already loaded
    }
}
