/*
 * Registers a print server with a generated guid and domain, with one enabled printer (HP) and one
 * disabled printer (Off), and refreshes the enabled-printer list. It then posts three listener
 * events: two fragments of job 7 on HP and one fragment of job 8 on Off. The test polls
 * AudPrintJobsInQueue until a row appears for its domain and expects one merged row for job 7. It
 * then waits two more seconds to confirm that job 8 was never written. The finally block removes
 * every row it inserted.
 */
package com.adventnet.sym.adsm.auditing.server.printAudit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static testutil.HandlerCall.sql;

import com.adventnet.sym.adsm.auditing.server.EventDataAdapter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;

/**
 * Print jobs as the print server's listener posts them: the fragments of one job are merged into one AudPrintJobsInQueue
 * row when its printer is audited; a job of a printer that is not audited is dropped.
 */
class PrintJobAuditTest {

    @Test
    void fragmentsOfAnAuditedPrintersJobMakeOneRow() throws Exception {
        DataLayerDb.start();
        DataLayerDb.home("print-home", "eventdata/processed");
        String guid = "print-" + System.nanoTime();
        String domain = guid + ".test";
        sql("INSERT INTO ADSMComputerGeneralDetails (OBJECT_GUID, NAME, DOMAIN_NAME) VALUES ('" + guid + "', 'PRINTSRV', '" + domain + "')",
                // 68719476736: the print server bit of the computer's machine type.
                "INSERT INTO AUDComputerEventRead (OBJECT_GUID, MACHINE_TYPE_LONG, STATUS) VALUES ('" + guid + "', 68719476736, 3)",
                "INSERT INTO AudPrinterDetails (OBJECT_GUID, PRINTER_NAME, IS_ENABLED) VALUES ('" + guid + "', '\\\\PRINTSRV\\HP', true),"
                        + " ('" + guid + "', '\\\\PRINTSRV\\Off', false)");
        // This must run after the printer rows are inserted, so the list it reads has HP enabled
        // and Off disabled.
        PrinterAuditingListener.updateEnabledPrinters();
        try {
            // The first fragment carries the file, printer, submitting machine and time, and the
            // second adds user, pages, copies and size. Both are tied together only by JobId 7 and
            // the domain.
            EventDataAdapter.notify(job("7", domain, "DocumentName", "budget.xlsx", "PrinterName", "HP", "userMachineName", "\\\\PC7", "SubmittedTime", "1700000000"));
            EventDataAdapter.notify(job("7", domain, "UserName", "alice", "Pages", "3", "copiesGenerated", "2", "docSize", "5000"));
            // Job 8 is on the disabled printer Off, so no row may come of it.
            EventDataAdapter.notify(job("8", domain, "DocumentName", "secret.docx", "PrinterName", "Off", "userMachineName", "PC8", "SubmittedTime", "1700000001"));
            List<String> rows = List.of();
            // The loop stops at the first non-empty result, or after 60 half-second tries, about
            // 30 seconds.
            for (int i = 0; i < 60 && rows.isEmpty(); i++) {
                Thread.sleep(500);
                rows = sql("SELECT FILE_NAME || '|' || PRINTER_NAME || '|' || MACHINE_NAME || '|' || USERNAME || '|' || PAGES || '|' || COPIES"
                        + " || '|' || DOC_SIZE FROM AudPrintJobsInQueue WHERE DOMAIN_NAME = '" + domain + "'");
            }
            // The merged row stores the printer as PRINTSRV\HP and the machine as PC7 without its
            // leading backslashes. COPIES takes copiesGenerated 2, and a docSize of 5000 is stored
            // as 4.
            assertEquals(List.of("budget.xlsx|PRINTSRV\\HP|PC7|alice|3|2|4"), rows);
            // The extra wait gives job 8 time to be written if it were processed, so the JOB_ID
            // check below is meaningful.
            Thread.sleep(2000);
            assertEquals(List.of("7"), sql("SELECT JOB_ID FROM AudPrintJobsInQueue WHERE DOMAIN_NAME = '" + domain + "'"));
        } finally {
            sql("DELETE FROM AudPrintJobsInQueue WHERE DOMAIN_NAME = '" + domain + "'", "DELETE FROM AudPrinterDetails WHERE OBJECT_GUID = '" + guid + "'",
                    "DELETE FROM AUDComputerEventRead WHERE OBJECT_GUID = '" + guid + "'",
                    "DELETE FROM ADSMComputerGeneralDetails WHERE OBJECT_GUID = '" + guid + "'");
        }
    }

    /**
     * pairs alternate key and value. An odd count throws ArrayIndexOutOfBoundsException when
     * reading the value for the last key.
     */
    private static Map<String, Object> job(String id, String domain, String... pairs) {
        Map<String, Object> event = new HashMap<>();
        event.put("IsPrintListenerEvent", true);
        event.put("JobId", id);
        event.put("DcName", "PRINTSRV");
        event.put("DomainName", domain);
        for (int i = 0; i < pairs.length; i += 2) {
            event.put(pairs[i], pairs[i + 1]);
        }
        return event;
    }
}
