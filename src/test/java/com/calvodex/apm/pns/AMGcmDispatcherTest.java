package com.calvodex.apm.pns;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * Runs the sample push of main() as a user does: the sample has no device tokens, so the GCM
 * sender refuses it before anything is sent, and main reports that and returns.
 */
class AMGcmDispatcherTest
{
    @Test
    void mainReportsSampleWithoutDevicesAndReturns()
    {
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setErr(new PrintStream(captured, true, StandardCharsets.UTF_8));
        try
        {
            AMGcmDispatcher.main(new String[0]);
        }
        finally
        {
            System.setErr(err);
        }
        String output = captured.toString(StandardCharsets.UTF_8);
        assertTrue(output.contains("registrationIds cannot be empty"), output);
    }
}
