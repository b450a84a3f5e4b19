/*
 * Runs the keystore tool's main method twice with the "list" command in a fresh temporary folder.
 * The first run must create the store at the relative path and print no aliases. The JDK keytool
 * then adds an RSA key pair under alias "probe", and the second run must list that entry's alias
 * and subject. keytool can open the existing store only if "changeit" matches the password the
 * tool created it with.
 */
package com.adventnet.sym.adsm.cacerts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import testutil.MainRunner;

class CreateKeystoreIfNotExistsTest {

    // The tool names its store with Windows separators, relative to the working folder.
    private static final String STORE = "..\\jre\\lib\\security\\cacerts-customer";

    @Test
    void createsTheStoreThenListsWhatItHolds() throws Exception {
        File dir = Files.createTempDirectory("cacerts").toFile();
        String first = MainRunner.run(dir, CreateKeystoreIfNotExists.class, "list", "cacerts-customer");
        File store = new File(dir, STORE);
        assertTrue(store.isFile(), first);
        assertFalse(first.contains("Alias:"), first);

        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "probe", "-keyalg", "RSA", "-dname", "CN=probe.test",
                "-keystore", store.getPath(), "-storepass", "changeit", "-keypass", "changeit")
                .redirectErrorStream(true).start();
        // A non-zero exit means keytool did not write the entry, so the second listing would prove
        // nothing.
        assertEquals(0, keytool.waitFor());

        String listed = MainRunner.run(dir, CreateKeystoreIfNotExists.class, "list", "cacerts-customer");
        assertTrue(listed.contains("Alias: probe"), listed);
        assertTrue(listed.contains("Subject CN: CN=probe.test"), listed);
    }
}
