/*
 * Builds a server home with both wrapper confs under conf/JREUpgradeFiles and two jars in lib,
 * then calls each tool's main method with java.version faked. The Java 8 pass must come first. It
 * moves wrapper.conf into conf and sets jaxws-rt.jar aside under tools/jre11/lib. The Java 11 pass
 * then installs wrapper11.conf's content as conf/wrapper.conf, removes JREUpgradeFiles and brings
 * the jar back to lib.
 */
package com.adventnet.devicemanagement.jreupgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs both start-up tools as the starter does: first on a Java 8 runtime, then on Java 11. */
class JREUpgradeToolsTest
{
    @Test
    void jarsSetAsideOnJava8AndBackWithWrapper11Conf(@TempDir Path home) throws Exception
    {
        Path conf = Files.createDirectories(home.resolve("conf/JREUpgradeFiles"));
        Files.writeString(conf.resolve("wrapper.conf"), "java8");
        Files.writeString(conf.resolve("wrapper11.conf"), "java11");
        Path lib = Files.createDirectories(home.resolve("lib"));
        Files.writeString(lib.resolve("jaxws-rt.jar"), "jar");
        Files.writeString(lib.resolve("other.jar"), "keep");

        String javaVersion = System.getProperty("java.version");
        // The tools find the home through the server.home system property.
        System.setProperty("server.home", home.toString());
        try
        {
            // The tools take the runtime version from java.version, so setting it here decides
            // which branch each one takes.
            System.setProperty("java.version", "1.8.0_351");
            JREUpgradeWrapperConfUpdate.main(new String[0]);
            JREUpgradeUnwantedJarRemoval.main(new String[0]);
            assertEquals("java8", Files.readString(home.resolve("conf/wrapper.conf")));
            assertFalse(Files.exists(conf.resolve("wrapper.conf")));
            assertFalse(Files.exists(lib.resolve("jaxws-rt.jar")));
            assertTrue(Files.exists(home.resolve("tools/jre11/lib/jaxws-rt.jar")));
            assertTrue(Files.exists(lib.resolve("other.jar")));

            System.setProperty("java.version", "11.0.20");
            JREUpgradeWrapperConfUpdate.main(new String[0]);
            assertEquals("java11", Files.readString(home.resolve("conf/wrapper.conf")));
            assertFalse(Files.exists(conf));
            assertEquals("jar", Files.readString(lib.resolve("jaxws-rt.jar")));
            // Each tool leaves a log of its own under logs, the first one numbered 0.
            assertTrue(Files.exists(home.resolve("logs/JreWrapperUpgrade0.log")));
            assertTrue(Files.exists(home.resolve("logs/JreUpgradeJardeletion0.log")));
        }
        finally
        {
            // Restoring java.version keeps later tests in this JVM from seeing the fake value.
            System.setProperty("java.version", javaVersion);
        }
    }
}
