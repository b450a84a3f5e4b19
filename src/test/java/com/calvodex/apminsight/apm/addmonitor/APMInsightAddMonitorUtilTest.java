/*
 * Checks that creating an install script for a Java agent monitor fills a template's placeholders
 * with the monitor's name, port, server URL and agent download path, and also saves the monitor's
 * settings as a JSON draft. The test points server.home at a temporary folder that holds the
 * template. It runs the creation once with no agent zip present and expects a
 * FileNotFoundException, then creates an empty zip and runs it again. Shared folders and the
 * system property touched outside the temporary folder are put back in a finally block.
 */
package com.calvodex.apminsight.apm.addmonitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvodex.apminsight.apm.util.APMInsightAPMConstants;
import com.calvodex.apminsight.dto.APMInsightAddMonitorDTO;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The add-monitor screen's install script: the template's placeholders are filled with the monitor's values. */
class APMInsightAddMonitorUtilTest {

    /**
     * JUnit creates this folder for the test and removes it afterwards; server.home points here,
     * so the template is read from it and the script is written under it.
     */
    @TempDir
    Path home;

    @Test
    void writesTheInstallScriptFromTheTemplate() throws Exception {
        Files.createDirectories(home.resolve("conf/apminsight/scripts"));
        // Each of the four placeholder tokens sits on its own line, so the assertions below can
        // match each replaced line exactly, newline included.
        Files.writeString(home.resolve("conf/apminsight/scripts/java.sh"),
                "APP=application_name_value\nPORT=application_port_value\nURL=appmanager_url_value\nGET=apm_download_url\n");
        APMInsightAddMonitorDTO config = new APMInsightAddMonitorDTO();
        config.setAgentType("java");
        config.setOperatingSystem("linux");
        config.setDownloadMethod("manual_download");
        config.setJava_version("8");
        Map<String, Object> fields = new HashMap<>();
        // The instance name holds a space, a dollar sign and a colon. The expected output splits
        // it at the colon into "shop $app" and port "8080", escapes the dollar for the shell, and
        // turns the space and colon into underscores in the file name.
        fields.put("instanceName", "shop $app:8080");
        fields.put("apmHost", "127.0.0.1");
        config.setConfiguration(fields);

        File resources = new File(APMInsightAPMConstants.APM_RESOURCE_FOLDER);
        File drafts = new File(APMInsightAPMConstants.APMINSIGHT_BASE_FOLDER);
        // Records which shared folders are absent before the run, so cleanup deletes only the ones
        // that came to exist during this test.
        boolean madeResources = !resources.exists();
        boolean madeDrafts = !drafts.exists();
        File agent = new File(APMInsightAPMConstants.APMINSIGHT_RESOURCES_AGENT_FOLDER + "java", "apminsight-javaagent_v16530.zip");
        String before = System.getProperty("server.home");
        System.setProperty("server.home", home.toString());
        try {
            // The agent zip is not yet in the resources folder, so creation must fail with
            // FileNotFoundException.
            assertThrows(FileNotFoundException.class, () -> APMInsightAddMonitorUtil.checkAndProccedScriptCreation(config));
            agent.getParentFile().mkdirs();
            agent.createNewFile();
            String name = APMInsightAddMonitorUtil.checkAndProccedScriptCreation(config).get("outputFileName");
            assertEquals("0_java_shop_$app_8080.sh", name);
            String script = Files.readString(home.resolve("working/apminsight/scripts/" + name));
            // The server URL continues with whatever port is configured, so only its prefix is
            // matched.
            assertTrue(script.contains("APP=\"shop \\$app\"\nPORT=\"8080\"\nURL=\"http://127.0.0.1:"), script);
            assertTrue(script.contains("/resources/apminsight/java/apminsight-javaagent_v16530.zip\"\n"), script);
            String draft = Files.readString(Path.of(APMInsightAPMConstants.APMINSIGHT_ADDMONITOR_DRAFT_FOLDER, "0_java_shop_$app_8080.json"));
            assertTrue(draft.contains("\"instanceName\":\"shop $app:8080\""), draft);
        } finally {
            agent.delete();
            if (madeResources) {
                FileUtils.deleteDirectory(resources);
            }
            if (madeDrafts) {
                FileUtils.deleteDirectory(drafts);
            }
            // Restores server.home exactly, clearing it when it was unset, so later tests in the
            // same JVM see the earlier value.
            if (before == null) {
                System.clearProperty("server.home");
            } else {
                System.setProperty("server.home", before);
            }
        }
    }
}
