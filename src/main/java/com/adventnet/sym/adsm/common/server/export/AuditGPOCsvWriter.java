package com.adventnet.sym.adsm.common.server.export;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.opencsv.CSVWriter;

/**
 * Writes the advanced audit policy file (audit.csv) of a group policy for the native policy
 * calls, which hand it the file path and the policy rows.
 */
public class AuditGPOCsvWriter
{
    private static final Logger LOGGER = Logger.getLogger(AuditGPOCsvWriter.class.getName());
    private static final AuditGPOCsvWriter INSTANCE = new AuditGPOCsvWriter();

    private AuditGPOCsvWriter()
    {
    }

    public static AuditGPOCsvWriter getInstance()
    {
        return INSTANCE;
    }

    /** Writes the rows (the first being the header) to the file, replacing it. */
    public boolean writeCsv(String filePath, List<String[]> rows)
    {
        File file = new File(filePath);
        if (file.getParentFile() != null)
        {
            file.getParentFile().mkdirs();
        }
        try (Writer out = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8); CSVWriter csv = new CSVWriter(out))
        {
            for (String[] row : rows)
            {
                csv.writeNext(row, false);
            }
            return true;
        }
        catch (IOException e)
        {
            LOGGER.log(Level.WARNING, "Unable to write " + filePath, e);
            return false;
        }
    }
}
