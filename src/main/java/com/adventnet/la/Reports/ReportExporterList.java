/*
 * Writes a filled JasperPrint to the report file whose path the ReportStatusUpdater holds, reading
 * both objects from a Properties bag under ReportParameters keys. The PDF path builds its own
 * exporter and may encrypt the file with a per-user password. The HTML path hands the work to
 * JasperExportManager. The generic path drives whichever JRExporter the caller stored, over a
 * FileOutputStream it opens and closes itself, and retries once with UTF-8 encoding on failure.
 * The updater's file path must already be set, as findJasperExportFile does, before any of these
 * methods run.
 */
package com.adventnet.la.Reports;

import com.zoho.za.ela.utils.Utils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporter;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.export.JRPdfExporterParameter;

public class ReportExporterList {

    private static final Logger LOGGER = Logger.getLogger(ReportExporterList.class.getName());
    /**
     * Expects the updater and the JasperPrint under REPORT_UPDATER and REPORT_JPRINT_OBJECT; the
     * exporter opens the updater's file path by name rather than through a stream.
     */
    public void exportJasperPDF(Properties p) throws JRException{

        ReportStatusUpdater statusupdater = (ReportStatusUpdater) p.get(ReportParameters.REPORT_UPDATER);
        JasperPrint printobject = (JasperPrint) p.get(ReportParameters.REPORT_JPRINT_OBJECT);


        JRPdfExporter exporter = new JRPdfExporter();

        exporter.setParameter(JRExporterParameter.JASPER_PRINT, printobject);
        exporter.setParameter(JRExporterParameter.OUTPUT_FILE_NAME, statusupdater.getFilePath());

        //Encrypting the PDF with the user's export password, if one is set
        String exportPassword = Utils.getExportPasswordForUser(statusupdater.getUserId());
        // A null or whitespace-only password leaves the PDF unencrypted; otherwise the same value
        // becomes both owner and user password, so opening the file and changing its permissions
        // need the same secret.
        if(exportPassword != null && !exportPassword.trim().isEmpty()) {
            exporter.setParameter(JRPdfExporterParameter.OWNER_PASSWORD, exportPassword);
            exporter.setParameter(JRPdfExporterParameter.USER_PASSWORD, exportPassword);
            exporter.setParameter(JRPdfExporterParameter.IS_ENCRYPTED, Boolean.TRUE);
            exporter.setParameter(JRPdfExporterParameter.IS_128_BIT_KEY, Boolean.TRUE);
            LOGGER.log(Level.FINE, "Set password during pdf export");
        }

        exporter.exportReport();

    }

    public void exportJasperHtml(Properties p) throws JRException {

        ReportStatusUpdater statusupdater = (ReportStatusUpdater) p.get(ReportParameters.REPORT_UPDATER);
        JasperPrint printobject = (JasperPrint) p.get(ReportParameters.REPORT_JPRINT_OBJECT);

        JasperExportManager.exportReportToHtmlFile(printobject, statusupdater.getFilePath());

    }

    public void processJasperExporter(Properties p) throws JRException{

        ReportStatusUpdater statusupdater = (ReportStatusUpdater) p.get(ReportParameters.REPORT_UPDATER);
        JasperPrint printobject = (JasperPrint) p.get(ReportParameters.REPORT_JPRINT_OBJECT);
        // The caller picks the output format by storing an already configured JRExporter under
        // REPORT_JASPER_EXPORTER.
        JRExporter exportobject = (JRExporter) p.get(ReportParameters.REPORT_JASPER_EXPORTER);

        OutputStream outputstream = getExportoutputStraem(statusupdater);
        exportobject.setParameter(JRExporterParameter.JASPER_PRINT, printobject);
        exportobject.setParameter(JRExporterParameter.OUTPUT_STREAM, outputstream);

        try{
        try{
        exportobject.exportReport();
        }catch(Exception exp){
            // Any failure, not only a JRException, triggers exactly one retry: UTF-8 encoding is
            // set, and the half-written stream is closed and the file reopened, which truncates
            // it, before exporting again; a second failure propagates to the caller.
            exportobject.setParameter(JRExporterParameter.CHARACTER_ENCODING, "UTF-8");
            LOGGER.info("Exception occurred while exporting report going to try again");
            exp.printStackTrace();
            try{
                if(outputstream != null)
                    outputstream.close();
            }catch(IOException e){
                e.printStackTrace();
            }
            outputstream = getExportoutputStraem(statusupdater);
            exportobject.setParameter(JRExporterParameter.OUTPUT_STREAM, outputstream);
        exportobject.exportReport();
        }
        }finally{
        // Closes whichever stream is current, the reopened one if a retry happened, on both
        // success and failure.
        try{
            if(outputstream != null)
                outputstream.close();
        }catch(IOException e){
            e.printStackTrace();
        }
        }

    }

    /**
     * Opens the updater's file, creating or truncating it, and returns null if it cannot be
     * opened; callers hand that value to the exporter as is.
     */
    private OutputStream getExportoutputStraem(ReportStatusUpdater statusupdater){

        try{
          OutputStream outputstream = new FileOutputStream(statusupdater.getFilePath());
          return outputstream;
        }catch(FileNotFoundException exp){
            exp.printStackTrace();
        }
        return null;

    }
}
