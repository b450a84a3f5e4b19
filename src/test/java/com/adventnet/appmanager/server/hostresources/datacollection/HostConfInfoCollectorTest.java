package com.adventnet.appmanager.server.hostresources.datacollection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.nms.util.NmsUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testutil.DataLayerDb;
import testutil.HandlerCall;

/** Configuration collections of a host: over WMI (a local script host standing in for cscript) and over telnet (a local stand-in host running the commands). */
class HostConfInfoCollectorTest {

    /**
     * JUnit makes a fresh directory for each test to hold the generated script host.
     */
    @TempDir
    Path dir;

    @Test
    void wmiCollectionStoresTheConfigurationAndTheWindowsVersion() throws Exception {
        long id = 930000000L + System.nanoTime() % 1000000;
        try {
            collectOverWmi(id, "echo 'OS Name: Microsoft Windows Server 2019 Standard'");

            assertEquals(List.of("Microsoft Windows Server 2019 Standard"), HandlerCall.sql("SELECT VALUE FROM AM_HOST_CONFIG_INFO WHERE RESOURCEID=" + id + " AND LATEST=1"));
            // The monitor's TYPE is expected to change from Windows to Windows 2019, taken from
            // the reported OS name.
            assertEquals(List.of("Windows 2019"), HandlerCall.sql("SELECT TYPE FROM AM_ManagedObject WHERE RESOURCEID=" + id));
        } finally {
            dropWmiMonitor(id);
        }
    }

    @Test
    void wmiLineWithoutColonIsSkippedAndTheEntriesAfterItAreStored() throws Exception {
        long id = 932000000L + System.nanoTime() % 1000000;
        try {
            // The first echoed line has no colon; the second is the one expected in storage.
            collectOverWmi(id, "echo 'Operating system'; echo 'OS Name: Microsoft Windows Server 2022 Standard'");

            assertEquals(List.of("Microsoft Windows Server 2022 Standard"), HandlerCall.sql("SELECT VALUE FROM AM_HOST_CONFIG_INFO WHERE RESOURCEID=" + id + " AND LATEST=1"));
        } finally {
            dropWmiMonitor(id);
        }
    }

    /** Collects over WMI from a Windows monitor whose script host runs the shell commands given for the OS script. */
    private void collectOverWmi(long id, String osScriptCommands) throws Exception {
        DataLayerDb.start();
        // AIM_ROOT is static, so the absolute server path set here stays for every later test in
        // the JVM.
        NmsUtil.AIM_ROOT = new File("server").getAbsolutePath();
        Path host = dir.resolve("scripthost.sh");
        // The case statement matches a first argument ending in conf-os-info.vbs and runs the
        // given commands; any other script name prints nothing.
        Files.writeString(host, "#!/bin/sh\ncase \"$1\" in\n*conf-os-info.vbs) " + osScriptCommands + " ;;\nesac\n");
        // Without the execute bit the script could not be launched as a program.
        host.toFile().setExecutable(true);
        System.setProperty("am.wmi.scripthost", host.toString());
        // Registers the monitor and an OS Name attribute for type Windows, both under the test's
        // ID.
        HandlerCall.sql("INSERT INTO AM_ManagedObject (RESOURCEID, RESOURCENAME, DISPLAYNAME, TYPE) VALUES (" + id + ", 'win1', 'win1', 'Windows')",
                "INSERT INTO AM_ATTRIBUTES (ATTRIBUTEID, RESOURCETYPE, ATTRIBUTE) VALUES (" + id + ", 'Windows', 'OS Name')");
        Properties props = new Properties();
        props.setProperty("MODE", "WMI");
        props.setProperty("resourceId", String.valueOf(id));
        props.setProperty("resourceType", "Windows");
        props.setProperty("HostName", "127.0.0.1");

        new HostConfInfoCollector(props).run();
    }

    private void dropWmiMonitor(long id) throws Exception {
        // Clearing the property keeps later tests from launching this test's script.
        System.clearProperty("am.wmi.scripthost");
        HandlerCall.sql("DELETE FROM AM_HOST_CONFIG_INFO WHERE RESOURCEID=" + id, "DELETE FROM AM_ATTRIBUTES WHERE ATTRIBUTEID=" + id,
                "DELETE FROM AM_ManagedObject WHERE RESOURCEID=" + id);
    }

    @Test
    void telnetCollectionStoresTheEntriesAfterTheirMarkerLines() throws Exception {
        DataLayerDb.start();
        NmsUtil.AIM_ROOT = new File("server").getAbsolutePath();
        // Port 0 picks a free port; the backlog is 5 and only the loopback address is bound.
        ServerSocket telnet = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        Thread host = new Thread(() -> {
            try (Socket s = telnet.accept()) {
                OutputStream out = s.getOutputStream();
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                out.write("linux1 login: ".getBytes());
                out.flush();
                in.readLine();
                out.write("Password: ".getBytes());
                out.flush();
                in.readLine();
                out.write("$ ".getBytes());
                out.flush();
                for (String line; (line = in.readLine()) != null; ) {
                    out.write((line + "\r\n").getBytes());
                    // Standard error is merged into standard output so command failures also reach
                    // the collector.
                    out.write(new ProcessBuilder("sh", "-c", line).redirectErrorStream(true).start().getInputStream().readAllBytes());
                    out.write("$ ".getBytes());
                    out.flush();
                }
            } catch (Exception e) {
                // the collector hung up
            }
        });
        // A daemon thread cannot keep the JVM alive if the collector never connects.
        host.setDaemon(true);
        host.start();
        long id = 931000000L + System.nanoTime() % 1000000;
        // Registers MEM_INFO as the one Linux attribute under this ID.
        HandlerCall.sql("INSERT INTO AM_ATTRIBUTES (ATTRIBUTEID, RESOURCETYPE, ATTRIBUTE) VALUES (" + id + ", 'Linux', 'MEM_INFO')");
        try {
            new HostConfInfoCollector(telnetProps(telnet, id)).run();

            List<String> mem = HandlerCall.sql("SELECT VALUE FROM AM_HOST_CONFIG_INFO WHERE RESOURCEID=" + id + " AND LATEST=1");
            assertEquals(1, mem.size());
            assertTrue(mem.get(0).startsWith("MemTotal:"), mem.get(0));
        } finally {
            telnet.close();
            HandlerCall.sql("DELETE FROM AM_HOST_CONFIG_INFO WHERE RESOURCEID=" + id, "DELETE FROM AM_ATTRIBUTES WHERE ATTRIBUTEID=" + id);
        }
    }

    @Test
    void telnetHostHangingUpInAnOptionNegotiationEndsTheCollection() throws Exception {
        DataLayerDb.start();
        NmsUtil.AIM_ROOT = new File("server").getAbsolutePath();
        ServerSocket telnet = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        Thread host = new Thread(() -> {
            try (Socket s = telnet.accept()) {
                // Sends four bytes and then closes the socket as the try block ends, without
                // answering anything.
                s.getOutputStream().write(new byte[] {(byte) 255, (byte) 250, 24, 1});
            } catch (Exception e) {
                // the collector hung up
            }
        });
        host.setDaemon(true);
        host.start();
        long id = 932000000L + System.nanoTime() % 1000000;
        try {
            // The collector runs on another thread and the test fails if it has not returned
            // within 20 seconds.
            assertTimeoutPreemptively(Duration.ofSeconds(20), () -> new HostConfInfoCollector(telnetProps(telnet, id)).run());

            // Nothing is stored for this ID when the host hangs up.
            assertEquals(List.of(), HandlerCall.sql("SELECT VALUE FROM AM_HOST_CONFIG_INFO WHERE RESOURCEID=" + id));
        } finally {
            telnet.close();
        }
    }

    private static Properties telnetProps(ServerSocket telnet, long id) {
        Properties props = new Properties();
        props.setProperty("MODE", "TELNET");
        props.setProperty("resourceId", String.valueOf(id));
        props.setProperty("resourceType", "Linux");
        props.setProperty("HostName", "127.0.0.1");
        props.setProperty("TELNETPORT", String.valueOf(telnet.getLocalPort()));
        props.setProperty("username", "admin");
        props.setProperty("password", "pw");
        return props;
    }
}
