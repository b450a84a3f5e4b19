/*
 * Points server.home at a temporary folder only while CryptUtil is built, then restores or clears
 * the old value. With mail alerts off and the restart flag on, one setMailDetails call must write
 * a single line that decrypts to "isServiceRestart=true", and it must reset the flag. A second
 * call, made with the flag now false, leaves the file empty.
 */
package com.adventnet.sym.adsm.common.server.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.adventnet.sym.adsm.common.server.util.CryptUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The watchdog's restart request is handed over once, as an encrypted line of the hand-off file. */
class ServiceMonitorTest {

    @Test
    void restartRequestIsWrittenOnceEncrypted(@TempDir Path home) throws Exception {
        String serverHome = System.getProperty("server.home");
        System.setProperty("server.home", home.toString());
        CryptUtil crypt;
        try {
            crypt = new CryptUtil();
        } finally {
            // System.setProperty rejects a null value, so an unset previous value is restored by
            // clearing the property instead.
            if (serverHome == null) {
                System.clearProperty("server.home");
            } else {
                System.setProperty("server.home", serverHome);
            }
        }
        Path file = home.resolve("monitor.txt");
        ServiceMonitor monitor = new ServiceMonitor();
        ServiceMonitor.isServiceMonitorMailAlert = false;
        ServiceMonitor.isServiceRestart = true;

        monitor.setMailDetails(crypt, file.toString());

        List<String> lines = Files.readAllLines(file);
        assertEquals(1, lines.size());
        assertFalse(lines.get(0).contains("isServiceRestart"));
        assertEquals("isServiceRestart=true", crypt.decrypt(lines.get(0)));
        assertFalse(ServiceMonitor.isServiceRestart);

        monitor.setMailDetails(crypt, file.toString());
        assertEquals(0, Files.readAllLines(file).size());
    }
}
