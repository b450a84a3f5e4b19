package com.adventnet.sym.adsm.common.server.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.EncryptionMethod;

/**
 * Packs exported and backed-up files into zip files, with a password when one is set, and
 * unpacks them. The int results follow the archiver's exit codes: 0 done, 2 a fatal error.
 */
public class ZipUtility
{
    private static final Logger LOGGER = Logger.getLogger(ZipUtility.class.getName());
    public static final int SUCCESS = 0;
    public static final int FATAL_ERROR = 2;

    private ZipUtility()
    {
    }

    /**
     * Zips the files (paths, or names in the folder) to folder/zipName.zip, leaving out those in
     * excludeFiles. deleteFiles removes the packed files afterwards; keepPaths keeps their
     * folders inside the zip; aes encrypts with AES-256 rather than ZipCrypto when a password is
     * given.
     */
    public static int createZipFiles(String folder, String zipName, ArrayList excludeFiles, ArrayList<String> files, String password,
        boolean deleteFiles, boolean keepPaths, boolean aes)
    {
        ArrayList<File> toZip = new ArrayList<File>();
        for (String name : files)
        {
            if (excludeFiles != null && excludeFiles.contains(name))
            {
                continue;
            }
            File file = resolve(folder, name);
            if (file.exists())
            {
                toZip.add(file);
            }
            else
            {
                LOGGER.log(Level.WARNING, "File to zip not found: {0}", file);
            }
        }
        return zip(new File(folder, zipName + ".zip"), toZip, password, deleteFiles, keepPaths, aes);
    }

    /** Zips one file to folder/zipName.zip, with the password when given. */
    public static int createZipFile(String folder, String zipName, String filePath, String password)
    {
        ArrayList<File> toZip = new ArrayList<File>();
        toZip.add(resolve(folder, filePath));
        return zip(new File(folder, zipName + ".zip"), toZip, password, false, false, true);
    }

    /** Zips the files to folder/zipName.zip without a password. */
    public static int createZipFile(String folder, String zipName, boolean deleteFiles, ArrayList<String> files)
    {
        return createZipFiles(folder, zipName, null, files, null, deleteFiles, false, false);
    }

    /** Zips the files of the folder into folder/zipName. */
    public static int addtoZip(String folder, String zipName)
    {
        File dir = new File(folder);
        File[] entries = dir.listFiles(f -> f.isFile() && !f.getName().equals(zipName));
        ArrayList<File> toZip = new ArrayList<File>();
        if (entries != null)
        {
            for (File entry : entries)
            {
                toZip.add(entry);
            }
        }
        String name = zipName.endsWith(".zip") ? zipName : zipName + ".zip";
        return zip(new File(dir, name), toZip, null, false, false, false);
    }

    /** Unpacks the zip file into the folder, with the password when given. */
    public static int unZipFiles(String zipFile, String folder, String password)
    {
        try
        {
            ZipFile zip = isBlank(password) ? new ZipFile(resolve(folder, zipFile)) : new ZipFile(resolve(folder, zipFile), password.toCharArray());
            zip.extractAll(folder);
            zip.close();
            return SUCCESS;
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Unable to unzip " + zipFile, e);
            return FATAL_ERROR;
        }
    }

    private static File resolve(String folder, String name)
    {
        File file = new File(name);
        return file.isAbsolute() || file.exists() || folder == null ? file : new File(folder, name);
    }

    private static boolean isBlank(String value)
    {
        return value == null || value.isEmpty();
    }

    private static int zip(File zipFile, List<File> files, String password, boolean deleteFiles, boolean keepPaths, boolean aes)
    {
        ZipParameters params = new ZipParameters();
        if (!isBlank(password))
        {
            params.setEncryptFiles(true);
            params.setEncryptionMethod(aes ? EncryptionMethod.AES : EncryptionMethod.ZIP_STANDARD);
            params.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);
        }
        try (ZipFile zip = isBlank(password) ? new ZipFile(zipFile) : new ZipFile(zipFile, password.toCharArray()))
        {
            for (File file : files)
            {
                ZipParameters entryParams = new ZipParameters(params);
                if (keepPaths && file.getParent() != null)
                {
                    entryParams.setFileNameInZip(file.getPath().replace('\\', '/').replaceFirst("^/+", "").replaceFirst("^[A-Za-z]:/", ""));
                }
                if (file.isDirectory())
                {
                    zip.addFolder(file, entryParams);
                }
                else
                {
                    zip.addFile(file, entryParams);
                }
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Unable to create " + zipFile, e);
            return FATAL_ERROR;
        }
        if (deleteFiles)
        {
            for (File file : files)
            {
                if (!file.delete())
                {
                    LOGGER.log(Level.INFO, "Could not delete {0} after zipping", file);
                }
            }
        }
        return SUCCESS;
    }
}
