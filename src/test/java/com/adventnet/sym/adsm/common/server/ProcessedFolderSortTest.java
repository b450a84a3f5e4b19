package com.adventnet.sym.adsm.common.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Files left in the processed folder are handed back by name, oldest first, so the start reloads them into their tables. */
class ProcessedFolderSortTest {

    @Test
    void leftFilesComeBackByNameInTimeOrder() throws Exception {
        File folder = Files.createTempDirectory("processed").toFile();
        new File(folder, "AUDLogonInfo_T_20_300.csv").createNewFile();
        new File(folder, "AUDUserMgmt_T_20_100.csv").createNewFile();
        ProcessedFolderSort sorted = ProcessedFolderSort.getInstance(folder, 5L);
        assertEquals(List.of("AUDUserMgmt_T_20_100.csv", "AUDLogonInfo_T_20_300.csv"), sorted.getNextBatch());
        assertNull(sorted.getNextBatch());
    }
}
