/*
 * Runs Version's main in an empty temporary folder and expects exactly one release-and-build line.
 * Release constants must be found by number and compare in order. versionsInRange lists releases
 * between two ends, with the two flags keeping or dropping each end, and an unknown number throws
 * IllegalArgumentException.
 */
package com.adventnet.sym.adsm.common.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import testutil.MainRunner;

class VersionTest {

    @Test
    void mainPrintsTheLatestRelease() throws Exception {
        String out = MainRunner.run(Files.createTempDirectory("version").toFile(), Version.class);
        assertEquals("ADAuditPlus 8.1.0, Build: 8123", out.trim());
    }

    @Test
    void releasesAreOrderedAlongTheChain() {
        assertEquals(Version.ADAUDITPLUS_8110, Version.getVersion(8110));
        assertTrue(Version.ADAUDITPLUS_8003.isLessThan(Version.ADAUDITPLUS_8100));
        assertEquals(Arrays.asList(Version.ADAUDITPLUS_8100, Version.ADAUDITPLUS_8110, Version.ADAUDITPLUS_8111),
                Version.versionsInRange(Version.ADAUDITPLUS_8100, Version.ADAUDITPLUS_8111, true, true));
        // With both flags false the ends 8100 and 8111 are dropped, leaving 8110 alone.
        assertEquals(Arrays.asList(Version.ADAUDITPLUS_8110),
                Version.versionsInRange(Version.ADAUDITPLUS_8100, Version.ADAUDITPLUS_8111, false, false));
        assertThrows(IllegalArgumentException.class, () -> Version.getVersion(1));
    }
}
