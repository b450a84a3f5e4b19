/*
 * Builds a frames folder holding two files and a sub-folder. It asks CompressFramesFileUtil for a
 * zip path under a mirrored output folder, then has CompressFramesUtil zip the folder into it, and
 * reads the entries back: only the files appear, in name order. A second case checks that an empty
 * folder gives false and leaves no zip behind.
 */
package com.adventnet.sym.adsm.auditing.server.sessionmonitor.compress;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A frames folder is zipped flat (files only, no sub-folders) into the zip named for its mirrored
 * location under the compression root.
 */
class CompressFramesTest {

    @Test
    void framesFolderIsZippedFlat(@TempDir Path tmp) throws Exception {
        Path frames = Files.createDirectories(tmp.resolve("frames/1700000000000/session1"));
        // The files are written in reverse name order, so the expected 1.jpg, 2.jpg order comes
        // from the zip and not from the order they were written.
        Files.write(frames.resolve("2.jpg"), new byte[] {2});
        Files.write(frames.resolve("1.jpg"), new byte[] {1, 1});
        // The sub-folder must not turn up as an entry, because the zip holds files only.
        Files.createDirectories(frames.resolve("compression"));

        // The returned path is the zip to write, and its parent folder must already exist, as the
        // next assertion checks.
        String zip = CompressFramesFileUtil.setOutputDirectory(tmp.resolve("compressed/1700000000000/session1/").toString());
        assertTrue(new File(zip).getParentFile().isDirectory());

        assertTrue(CompressFramesUtil.compressSingleDirectory(frames.toString(), zip));

        List<String> entries = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                entries.add(entry.getName());
            }
        }
        assertEquals(List.of("1.jpg", "2.jpg"), entries);
    }

    @Test
    void emptyFolderIsNotZipped(@TempDir Path tmp) throws Exception {
        Path frames = Files.createDirectories(tmp.resolve("empty"));
        String zip = CompressFramesFileUtil.setOutputDirectory(tmp.resolve("out/empty").toString());
        assertFalse(CompressFramesUtil.compressSingleDirectory(frames.toString(), zip));
        // A false result must also mean no empty zip file was left on disk.
        assertFalse(new File(zip).exists());
    }
}
