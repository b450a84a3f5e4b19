/*
 * Runs CheckStartupScript's main through MainRunner in temporary folders and checks the files it
 * leaves. The first test builds an admin-server home (am.server.type=aam). It expects setEnv.sh to
 * be backed up, two log folders to be created, only apminsight.conf to be zipped into the agent
 * archive, the conf to get a generated license key and log level OFF, and an info file to mark the
 * agent for deletion. The second test expects an empty setEnv.sh to be restored from its backup,
 * with a message on the output.
 */
package com.adventnet.appmanager.server.framework;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;

import testutil.MainRunner;

class CheckStartupScriptTest {

    @Test
    void preparesTheWorkingFolderOfAnAdminServer() throws Exception {
        // The program runs from working, and home is its parent, which holds conf and the log
        // folders it creates.
        File home = Files.createTempDirectory("apm").toFile();
        File working = new File(home, "working");
        File selfMonitor = new File(working, "apminsight/self-monitor");
        selfMonitor.mkdirs();
        new File(home, "conf").mkdirs();
        Files.writeString(new File(working, "setEnv.sh").toPath(), "JAVA_OPTS=-Xmx1g\n");
        Files.writeString(new File(selfMonitor, "apminsight.conf").toPath(), "license.key=\n");
        // This file sits next to the conf, so that the test can show it is left out of the
        // archive.
        Files.writeString(new File(selfMonitor, "other.txt").toPath(), "not zipped\n");
        Files.writeString(new File(home, "conf/AMServer.properties").toPath(), "am.server.type=aam\n");

        MainRunner.run(working, CheckStartupScript.class);

        assertEquals("JAVA_OPTS=-Xmx1g\n", Files.readString(new File(working, "backup/configfiles/setEnv.sh").toPath()));
        assertTrue(new File(home, "logs/tomcat").isDirectory());
        assertTrue(new File(home, "logs/TPLogs").isDirectory());
        List<String> zipped = new ArrayList<>();
        try (ZipFile zip = new ZipFile(new File(working, "resources/apminsight/java/apminsight-javaagent_v16530.zip"))) {
            zip.stream().map(ZipEntry::getName).forEach(zipped::add);
        }
        // The archive must hold exactly one entry, so other.txt must not be in it.
        assertEquals(List.of("apminsight.conf"), zipped);
        Properties conf = load(new File(selfMonitor, "apminsight.conf"));
        // The key starts empty. After the run it must be APMI_ followed by 64 lowercase
        // hexadecimal digits.
        assertTrue(conf.getProperty("license.key").matches("APMI_[0-9a-f]{64}"));
        assertEquals("OFF", conf.getProperty("apminsight.log.level"));
        assertEquals("MARKED_FOR_DELETE", load(new File(selfMonitor, "apminsight.info")).getProperty("agent.state"));
    }

    @Test
    void restoresAnEmptyScriptFromItsBackup() throws Exception {
        // This test has no home layout: only working and its backup folder.
        File working = Files.createTempDirectory("apm").toFile();
        new File(working, "backup/configfiles").mkdirs();
        Files.writeString(new File(working, "setEnv.sh").toPath(), "");
        Files.writeString(new File(working, "backup/configfiles/setEnv.sh").toPath(), "saved\n");
        // The output MainRunner returns is checked for the restore message.
        String out = MainRunner.run(working, CheckStartupScript.class);
        assertEquals("saved\n", Files.readString(new File(working, "setEnv.sh").toPath()));
        assertTrue(out.contains("File setEnv.sh taken from backup."), out);
    }

    /**
     * Loads a properties file and closes the stream even if reading fails.
     */
    private static Properties load(File f) throws Exception {
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(f)) {
            p.load(in);
        }
        return p;
    }
}
