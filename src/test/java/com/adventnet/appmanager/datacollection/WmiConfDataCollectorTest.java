/*
 * Each test writes a POSIX shell script into a temporary directory and points the
 * am.wmi.scripthost property at it, so WmiConfDataCollector runs it in place of cscript. The
 * script replies by matching its first argument against the script-name patterns a test supplies.
 * Tests cover a successful poll with values and a table, a refused sign-in, and another collection
 * error.
 */
package com.adventnet.appmanager.datacollection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A Windows configuration poll over WMI, with a local script host standing in for cscript on the Windows host. */
class WmiConfDataCollectorTest {

    @TempDir
    Path dir;

    @AfterEach
    void resetScriptHost() {
        // Clearing the property after each test keeps later tests from using a deleted fake host.
        System.clearProperty("am.wmi.scripthost");
    }

    private Properties hostProps(String scriptHostBody) throws Exception {
        Path host = dir.resolve("scripthost.sh");
        // The body is inlined as arms of a case on the first argument; an argument matching no arm
        // prints nothing.
        Files.writeString(host, "#!/bin/sh\ncase \"$1\" in\n" + scriptHostBody + "\nesac\n");
        // Made executable so it can run as a program.
        host.toFile().setExecutable(true);
        System.setProperty("am.wmi.scripthost", host.toString());
        Properties props = new Properties();
        props.setProperty("resourceid", "4711");
        props.setProperty("monitorType", "Windows 2019");
        props.setProperty("HostName", "127.0.0.1");
        props.setProperty("UserName", "admin");
        props.setProperty("Password", "pw");
        return props;
    }

    @Test
    void pollReturnsTheHostsValuesAndTables() throws Exception {
        Properties props = hostProps("*wmiconfdata.vbs) echo '{\"OSName\":\"Windows Server 2019\",\"Disks\":[{\"Name\":\"C:\",\"FreeSpace\":1024}]}' ;;");

        String data = new WmiConfDataCollector().callMain(props);

        assertTrue(data.startsWith("script_availability=0\nOSName=Windows Server 2019\n"), data);
        // Either column order of the Disks row is accepted.
        assertTrue(data.contains("<--table Disks starts-->") && (data.contains("C:\t|1024") || data.contains("1024\t|C:")), data);
    }

    @Test
    void refusedSignInIsReportedWithoutCollecting() throws Exception {
        Properties props = hostProps("*wmicheckauthentication.vbs) echo 'Access is denied.' >&2 ;;\n*) echo '{\"OSName\":\"x\"}' ;;");

        String data = new WmiConfDataCollector().callMain(props);

        // The whole output is compared, so no host values may appear after a refused sign-in.
        assertEquals("custom_dc_error_message=am.webclient.ActiveDirectory.accessdenied.text\nscript_availability=0\n", data);
    }

    @Test
    void otherCollectionErrorIsReported() throws Exception {
        Properties props = hostProps("*wmiconfdata.vbs) echo 'Invalid class' >&2 ;;\n*) echo 'ok' ;;");

        String data = new WmiConfDataCollector().callMain(props);

        assertTrue(data.contains("script_availability=0\n") && data.contains("script_message=Invalid class\n"), data);
    }
}
