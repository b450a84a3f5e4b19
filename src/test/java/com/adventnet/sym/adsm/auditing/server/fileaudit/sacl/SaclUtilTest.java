/*
 * Seeds one domain, one domain controller and one share whose SACL row has status 2 and SET_SACL
 * set, runs SaclUtil.applySACL, and inspects what it logged and printed. Records of the
 * EventLogger logger are captured in memory and standard error is redirected to a buffer. The
 * logged ACE list is reduced to four fields per entry and compared, sorted, with seven expected
 * entries. Standard error must also show the refusal from ADHandler.setSAClForObject. In finally
 * the original error stream is put back, the log handler is removed and the seeded rows are
 * deleted.
 */
package com.adventnet.sym.adsm.auditing.server.fileaudit.sacl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testutil.HandlerCall.sql;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;

/**
 * The daily SACL apply takes a share waiting for its audit entries (status 2), reads the seven entries for Everyone and hands
 * them to the native call, which the stand-in refuses (no Windows host here).
 */
class SaclUtilTest {

    @Test
    void pendingShareGetsTheSevenAuditEntriesForEveryone() throws Exception {
        DataLayerDb.start();
        Logger eventLogger = Logger.getLogger("EventLogger");
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        StreamHandler capture = new StreamHandler(log, new SimpleFormatter());
        eventLogger.addHandler(capture);
        PrintStream stdErr = System.err;
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        sql("INSERT INTO ADSMDomainConfiguration (DOMAIN_NAME, DOMAIN_FLAT_NAME) VALUES ('sacl.test', 'SACL')",
                "INSERT INTO ADSMDCConfiguration (DOMAIN_CONTROLLER_NAME, DOMAIN_NAME) VALUES ('dc.sacl.test', 'sacl.test')",
                "INSERT INTO ADSMShareGeneralDetails (SHARE_NAME, HOST_COMPUTER, DOMAIN_NAME, LOCATION) VALUES ('docs', 'SACL1', 'sacl.test', '\\\\SACL1\\docs')",
                "INSERT INTO AUDShareSaclDetails (SHARE_NAME, HOST_COMPUTER, DOMAIN_NAME, LOCATION, SACL_STATUS, SET_SACL) VALUES ('docs', 'SACL1', 'sacl.test', '\\\\SACL1\\docs', 2, TRUE)");
        try {
            System.setErr(new PrintStream(err, true));
            SaclUtil.applySACL();
            // Each thread named ModifySaclThread is joined for up to ten seconds, so its log and
            // error output are complete before they are read.
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t.getName().equals("ModifySaclThread")) {
                    t.join(10_000);
                }
            }
            // StreamHandler buffers what it writes, so it must be flushed before the byte stream
            // holds the records.
            capture.flush();
            // If no line carries the ACE list marker, the fallback text yields no entries, and the
            // assertion message shows it.
            String line = log.toString().lines().filter(l -> l.contains("aceList :")).findFirst().orElse("no aceList logged");
            List<String> aces = new ArrayList<>();
            // Splitting on an opening brace gives one piece per logged entry, and only pieces that
            // contain ACCESS_MODE are treated as entries.
            for (String ace : line.split("\\{")) {
                if (ace.contains("ACCESS_MODE=")) {
                    aces.add(field(ace, "ACCESS_PERMISSION") + "/" + field(ace, "INHERITENCE") + "/" + field(ace, "ACCESS_MODE") + "/" + field(ace, "TRUSTEE_SID"));
                }
            }
            // Sorting makes the comparison ignore the order of the logged entries, and the whole
            // log line is passed as the failure message.
            aces.sort(null);
            assertEquals(List.of("1/2/6/S-1-1-0", "1/9/5/S-1-1-0", "1/9/6/S-1-1-0", "65878/3/5/S-1-1-0", "65878/3/6/S-1-1-0", "786432/2/5/S-1-1-0",
                    "786432/2/6/S-1-1-0"), aces, line);
            assertTrue(err.toString().contains("not on this host") && err.toString().contains("ADHandler.setSAClForObject"), err.toString());
        } finally {
            System.setErr(stdErr);
            eventLogger.removeHandler(capture);
            sql("DELETE FROM AUDShareSaclDetails WHERE HOST_COMPUTER = 'SACL1'", "DELETE FROM ADSMShareGeneralDetails WHERE HOST_COMPUTER = 'SACL1'",
                    "DELETE FROM ADSMDCConfiguration WHERE DOMAIN_NAME = 'sacl.test'", "DELETE FROM ADSMDomainConfiguration WHERE DOMAIN_NAME = 'sacl.test'");
        }
    }

    /** The value of the named key in an entry as the log prints it ("KEY=value, ..."). */
    private static String field(String ace, String key) {
        // The greedy prefix picks the last occurrence of the key, and the word boundary keeps it
        // from matching the end of a longer name. If the key is absent, the piece comes back
        // unchanged.
        return ace.replaceAll(".*\\b" + key + "=([^,}]*).*", "$1");
    }
}
