/* Stand-in for the framework class com.adventnet.mfw.BackupDB: backs up the database of the data layer. It takes the
   connection of the data layer (server.home/conf/database_params.conf), dumps the PostgreSQL database with pg_dump (plain SQL, so psql
   restores it) and puts the dump in a password-protected zip (AES) in the backup folder. */
package com.adventnet.mfw;

import com.adventnet.db.api.RelationalAPI;
import com.zoho.framework.utils.crypto.CryptoUtil;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import java.io.File;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class BackupDB {

    /**
     * Dumps the database to backupDir/backupFileName.zip (backupFileName null: backup_yyyyMMdd_HHmmss) protected
     * with the password; backupType is the kind of backup asked for and the whole database is dumped for every kind.
     * Returns the zip file.
     */
    public static File backupDB(String backupDir, String backupFileName, int backupType, String password) throws Exception {
        Properties params = RelationalAPI.getDBParams();
        URI uri = URI.create(params.getProperty("url").trim().substring("jdbc:".length()));
        String dbPassword = params.getProperty("password", "");
        try {
            dbPassword = CryptoUtil.decrypt(dbPassword, 2);
        } catch (Exception plainText) {
            // the password was written in plain text
        }
        File dir = new File(backupDir);
        dir.mkdirs();
        String name = backupFileName != null ? backupFileName : "backup_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File dump = new File(dir, name + ".sql");
        ProcessBuilder pb = new ProcessBuilder(System.getProperty("pg_dump.path", "pg_dump"),
                "-h", uri.getHost(), "-p", String.valueOf(uri.getPort() > 0 ? uri.getPort() : 5432),
                "-U", params.getProperty("username", "postgres"), "--no-owner", "-f", dump.getAbsolutePath(), uri.getPath().substring(1));
        pb.environment().put("PGPASSWORD", dbPassword);
        pb.redirectErrorStream(true);
        pb.redirectOutput(new File(dir, name + ".log"));
        int rc = pb.start().waitFor();
        if (rc != 0) {
            throw new Exception("pg_dump failed with exit code " + rc + ", see " + new File(dir, name + ".log"));
        }
        File zip = new File(dir, name + ".zip");
        ZipParameters zp = new ZipParameters();
        zp.setEncryptFiles(true);
        zp.setEncryptionMethod(EncryptionMethod.AES);
        zp.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);
        try (ZipFile zf = new ZipFile(zip, password.toCharArray())) {
            zf.addFile(dump, zp);
        }
        dump.delete();
        new File(dir, name + ".log").delete();
        ConsoleOut.println("Database backed up to " + zip.getAbsolutePath());
        return zip;
    }
}
