package com.adventnet.sym.server.tools;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.EncryptionMethod;

/**
 * Packs a tool's record file (a chat history, for example) into a password-protected zip beside
 * it: folder/name.html becomes folder/name.zip, AES-256 encrypted.
 */
public class ToolsArchiveUtil {

    private static final Logger LOGGER = Logger.getLogger(ToolsArchiveUtil.class.getName());
    private final String password;

    public ToolsArchiveUtil(String password) {
        this.password = password;
    }

    /** True when the zip was written; the original file is left for the caller to delete. */
    public boolean compress(String filePath) {
        File source = new File(filePath);
        if (!source.isFile()) {
            return false;
        }
        String name = source.getName();
        int dot = name.lastIndexOf('.');
        File target = new File(source.getParentFile(), (dot > 0 ? name.substring(0, dot) : name) + ".zip");
        ZipParameters params = new ZipParameters();
        params.setEncryptFiles(true);
        params.setEncryptionMethod(EncryptionMethod.AES);
        params.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);
        try (ZipFile zip = new ZipFile(target, password.toCharArray())) {
            zip.addFile(source, params);
            return true;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot archive " + filePath, e);
            return false;
        }
    }
}
