/*
 * Checks that EncryptPDF rewrites a report PDF in place, so that the file opens only with the
 * password stored as the global attachment password. A one-page PDF is written with com.lowagie's
 * PdfWriter into ReportFiles under a temporary webnms.rootdir. The file is then encrypted and
 * opened with PDFBox, once without the password and once with it.
 */
package com.calvodex.appmanager.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.junit.jupiter.api.Test;

import com.adventnet.appmanager.util.DBUtil;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import testutil.DataLayerDb;

/** A report PDF is encrypted in place with the stored attachment password. */
class EncryptPDFTest
{
    @Test
    void reportNeedsTheAttachmentPasswordAfterwards() throws Exception
    {
        DataLayerDb.start();
        DBUtil.insertOrUpdateGlobalConfigValue("am.attachment.password", "s3cret");
        File root = Files.createTempDirectory("root").toFile();
        // The root directory property is cleared right after encryption, so the checks afterwards
        // depend only on the file itself.
        System.setProperty("webnms.rootdir", root.getPath());
        File reports = new File(root, "ReportFiles");
        reports.mkdirs();
        File pdf = new File(reports, "report.pdf");
        try (FileOutputStream out = new FileOutputStream(pdf))
        {
            Document document = new Document();
            PdfWriter.getInstance(document, out);
            document.open();
            document.add(new Paragraph("alarms"));
            document.close();
        }

        try
        {
            new EncryptPDF().doEncryptPDF(pdf);
        }
        finally
        {
            System.clearProperty("webnms.rootdir");
        }

        // Loading without a password must fail with InvalidPasswordException, which shows that
        // encryption took effect.
        assertThrows(InvalidPasswordException.class, () -> Loader.loadPDF(pdf).close());
        try (PDDocument opened = Loader.loadPDF(pdf, "s3cret"))
        {
            assertEquals(1, opened.getNumberOfPages());
        }
        // Only one file is left in ReportFiles, which shows that the encrypted output replaced the
        // original instead of being written next to it.
        assertEquals(1, reports.listFiles().length);
    }
}
