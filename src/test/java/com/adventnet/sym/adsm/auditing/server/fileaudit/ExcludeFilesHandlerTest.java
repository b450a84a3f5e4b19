/*
 * Seeds file-audit exclusion rows that carry a unique tag, makes the ExcludeFilesHandler singleton
 * reload them, and checks which paths, file names and process paths it reports as matching. The
 * tag keeps these rows apart from any others and lets cleanup find them with LIKE. After the rows
 * are deleted the handler reloads again, so the singleton is left holding no test entries.
 */
package com.adventnet.sym.adsm.auditing.server.fileaudit;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;
import testutil.HandlerCall;

/**
 * File audit leaves out the files its exclusions name: the selected folder patterns ("*...*" contains, "*..." ends with)
 * and regular expressions, and the excluded file types and processes; unselected patterns don't apply.
 */
class ExcludeFilesHandlerTest {

    @Test
    void selectedPatternsTypesAndProcessesAreExcluded() throws Exception {
        DataLayerDb.start();
        String tag = "x" + System.nanoTime();
        ExcludeFilesHandler handler = ExcludeFilesHandler.getInstance();
        try {
            HandlerCall.sql("INSERT INTO AUDIgnorableFileFilter (PATTERN, CONF_TYPE, IS_SELECTED) VALUES "
                    + "('*\\" + tag + "tmp\\*', 'folder', 1), ('*." + tag + "bak', 'folder', 1), ('^c:\\\\" + tag + "\\\\', 'regex', 1), "
                    + "('*\\" + tag + "keep\\*', 'folder', 0)",
                    "INSERT INTO AUDExcludeFileFilter (EXCLUDE_TYPE, EXCLUDE_VALUE, DOMAIN_NAME, IS_SELECTED) VALUES "
                    + "('File Type', '*." + tag + "', 'test.local', 1), ('Process Name', '" + tag + ".exe', 'test.local', 1)");
            // The handler reads the tables only when these reload calls run, so they must come
            // after the inserts.
            handler.setIgnorableFileTypes();
            handler.setExcludeList();

            // The path is upper-cased while the pattern is not, so folder matching ignores case.
            assertTrue(handler.isPatternMatches("D:\\Share\\" + tag.toUpperCase() + "TMP\\a.docx"));
            assertTrue(handler.isPatternMatches("D:\\Share\\report." + tag + "bak"));
            // The regex row, written with doubled backslashes, is anchored at the drive letter and
            // still matches the upper-case C.
            assertTrue(handler.isPatternMatches("C:\\" + tag + "\\a.docx"));
            // Same shape as the first pattern, but its row has IS_SELECTED 0, so it must not
            // match.
            assertFalse(handler.isPatternMatches("D:\\Share\\" + tag + "keep\\a.docx"));
            assertTrue(handler.isFileTypePatternMatches("notes." + tag.toUpperCase()));
            assertFalse(handler.isFileTypePatternMatches("notes.docx"));
            // The process row holds only the executable name, yet a full path ending in that name
            // matches.
            assertTrue(handler.isFileProcessNameMatches("C:\\Tools\\" + tag + ".exe"));
        } finally {
            HandlerCall.sql("DELETE FROM AUDIgnorableFileFilter WHERE PATTERN LIKE '%" + tag + "%'",
                    "DELETE FROM AUDExcludeFileFilter WHERE EXCLUDE_VALUE LIKE '%" + tag + "%'");
            handler.setIgnorableFileTypes();
            handler.setExcludeList();
        }
    }
}
