/*
 * Calls three event parsers directly, with no database, on hand-built events that hold only a
 * Message and a MachineName. It checks the fields each parser returns for a print job (307), its
 * rendering line (805), a PowerShell script block (4104) and a service start failure (7000).
 * Several fields are joined with | into one string, so a single assertion shows every value at
 * once.
 */
package com.adventnet.sym.adsm.auditing.server.parsing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.HashMap;
import java.util.Map;
import org.junit.jupiter.api.Test;

/** Message texts of print, PowerShell and service events turned into the fields the monitors and print auditing read. */
class EventParsersTest {

    @Test
    void printJobFragmentsBecomeJobFields() throws Exception {
        Map<String, Object> printed = new PrinterEventParser().parseEvent(307, event("Document printed.\r\nJobId: 12\r\n"
                + "DocumentName: budget.xlsx\r\nPrinterName: \\\\PRINTSRV\\HP\r\nUserName: alice\r\nPages: 3"));
        // The server part of \\PRINTSRV\HP is dropped, leaving PrinterName as HP, and the parser
        // adds IsPrintEvent as true.
        assertEquals("12|budget.xlsx|HP|alice|3|true", printed.get("JobId") + "|" + printed.get("DocumentName") + "|" + printed.get("PrinterName")
                + "|" + printed.get("UserName") + "|" + printed.get("Pages") + "|" + printed.get("IsPrintEvent"));
        // The job number, Color and Copies are read from one run-on sentence, and the last two
        // land under the lower-case keys color and copiesGenerated.
        Map<String, Object> rendered = new PrinterEventParser().parseEvent(805, event("Rendering job 12.Color: 2, Copies: 1."));
        assertEquals("12|2|1", rendered.get("JobId") + "|" + rendered.get("color") + "|" + rendered.get("copiesGenerated"));
    }

    @Test
    void powershellScriptBlockKeepsScriptAndPath() throws Exception {
        Map<String, Object> parsed = new PowershellEventParser().parseEvent(4104, event("Creating Scriptblock text (2 of 5):\r\n"
                + "Get-Process | Stop-Process\r\n\r\nScriptBlock ID: 1c2d\r\nPath: C:\\scripts\\kill.ps1"));
        // ScriptSNo and TotalNo come from "(2 of 5)". The script line ends in <br> where its line
        // break was, and Script Name keeps only the file name from Path.
        assertEquals("2|5|Get-Process | Stop-Process<br>|kill.ps1", parsed.get("ScriptSNo") + "|" + parsed.get("TotalNo") + "|"
                + parsed.get("ScriptData") + "|" + parsed.get("Script Name"));
        // The interactive prompt is not audited.
        assertNull(new PowershellEventParser().parseEvent(4104, event("Creating Scriptblock text (1 of 1):\r\nprompt")));
    }

    @Test
    void serviceFailureKeepsItsSecondLine() throws Exception {
        // The colon ending the first line and the line break are both gone, which leaves two
        // spaces between "error" and "Access".
        assertEquals("The service failed to start due to the following error  Access is denied.",
                new ProcessTrackingParser().parseEvent(7000, event("The service failed to start due to the following error:\r\n Access is denied."))
                        .get("FirstLine"));
    }

    /**
     * Every parser call in this class gets only these two keys, so the parsers need nothing else
     * to produce the checked fields.
     */
    private static Map<String, Object> event(String message) {
        Map<String, Object> e = new HashMap<>();
        e.put("Message", message);
        e.put("MachineName", "SRV1");
        return e;
    }
}
