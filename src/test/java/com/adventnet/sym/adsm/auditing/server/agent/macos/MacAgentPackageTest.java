/*
 * Prepares an agent folder holding an installer file and calls MacOsAccessUtil.generateZipFile. It
 * opens the zip that call writes and checks for the installer and a server-info plist that has the
 * events-per-request and access-key settings.
 */
package com.adventnet.sym.adsm.auditing.server.agent.macos;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.sym.adsm.auditing.server.agent.macos.access.MacOsAccessUtil;
import com.adventnet.sym.adsm.auditing.server.agent.macos.access.MacOsConstants;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipFile;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;

/** At start the server packs the macOS agent download: the installer with a server-info plist that carries the agents' settings. */
class MacAgentPackageTest {

    @Test
    void startupPacksInstallerWithServerInfo() throws Exception {
        DataLayerDb.start();
        // A server.dir given to the run is kept; otherwise a folder under target is used.
        if (System.getProperty("server.dir") == null) {
            System.setProperty("server.dir", new File("target/macagent-home").getAbsolutePath());
        }
        File folder = new File(MacOsConstants.AGENT_FOLDER);
        folder.mkdirs();
        // The zip is only checked for this file's presence, so its content is just the text pkg.
        Files.writeString(new File(folder, MacOsConstants.MAC_AGENT_INSTALLER_FILE).toPath(), "pkg");
        File zip = new File(folder, MacOsConstants.ZIP_FILENAME + ".zip");
        // Removed so that the zip opened below is the one this call writes.
        zip.delete();

        assertTrue(MacOsAccessUtil.generateZipFile());
        Map<String, String> entries = new HashMap<>();
        try (ZipFile z = new ZipFile(zip)) {
            z.stream().forEach(e -> {
                try {
                    // Entries are keyed by file name without their folders; the plist is read as
                    // UTF-16 and every other entry as UTF-8.
                    entries.put(new File(e.getName()).getName(), new String(z.getInputStream(e).readAllBytes(), e.getName().endsWith(".plist") ? StandardCharsets.UTF_16 : StandardCharsets.UTF_8));
                } catch (Exception ex) {
                    // The forEach lambda cannot throw a checked exception, so any failure is
                    // rethrown unchecked.
                    throw new IllegalStateException(ex);
                }
            });
        }
        // On failure the message lists the entry names that were found.
        assertTrue(entries.containsKey(MacOsConstants.MAC_AGENT_INSTALLER_FILE), entries.keySet().toString());
        String plist = entries.get(MacOsConstants.MAC_AGENT_SERVER_INFO_FILE);
        assertTrue(plist.contains("<key>NumberofEventsPerRequest</key>") && plist.contains("<key>OrgAccessKey</key>"), plist);
    }
}
