/*
 * Runs IOPSTester's main through MainRunner inside a fresh temporary directory and checks the
 * printed report by substring.
 */
package com.adventnet.sym.adsm.common.server.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import testutil.MainRunner;

class IOPSTesterTest {

    @Test
    void measuresTheGivenIterationsAndFilesAndCleansUp() throws Exception {
        File dir = Files.createTempDirectory("iops").toFile();
        // The arguments are an iteration count of 2 and a file count of 3, which the report lines
        // below must echo.
        String out = MainRunner.run(dir, IOPSTester.class, "2", "3");
        assertTrue(out.contains("| Iteration : 2"), out);
        assertTrue(out.contains("Result :-   | Iterations : 2  |  Files : 3 |"), out);
        assertTrue(out.contains("# Write IOPS   : 3/sec"), out);
        assertTrue(out.contains("# Avg Delete IOPS : 3/sec"), out);
        // The tool writes into the working directory it was given, so an empty listing afterwards
        // shows that it removed every file.
        assertEquals(0, dir.list().length, "written files are deleted");
    }

    @Test
    void helpPrintsUsageAndReferenceFigures() throws Exception {
        // With the single argument help, the tool prints its usage line and reference figures for
        // 2 iterations over 10000 files.
        String out = MainRunner.run(Files.createTempDirectory("iops").toFile(), IOPSTester.class, "help");
        assertTrue(out.contains("iops-tester [iteration_count] | [iteration_count file_count]"), out);
        assertTrue(out.contains("Iterations : 2  |  Files : 10000"), out);
    }
}
