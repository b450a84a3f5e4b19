package com.adventnet.la;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.la.Reports.ReportExportData;
import com.adventnet.la.Reports.ReportParameters;
import com.adventnet.la.Reports.ReportStatusUpdater;
import com.adventnet.la.Reports.ReportsCallback;
import com.adventnet.la.Reports.ReportsExQueueImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;

import net.sf.jasperreports.engine.export.JRCsvExporter;

/**
 * Turns a report's parameters into a queued Jasper export. The template of a report is
 * "<REPORTTYPE>.jasper" of its ReportConfig row, taken from the jars in the server's lib folder
 * (the folder the exporter accepts templates from).
 */
public class ReportExporter
{
    private static final ReportExporter INSTANCE = new ReportExporter();

    public static ReportExporter getInstance()
    {
        return INSTANCE;
    }

    /** A name usable as a file name: the characters a file name cannot hold become "_". */
    public static String normalizeReportName(String reportName)
    {
        return reportName.trim().replaceAll("[\\[\\]\\\\~#%&*{}/:<>?|\"-]", "_");
    }

    /**
     * Queues the export of the report: reportParams are the fill parameters, exportParams the
     * export options (ReportParameters keys, "reportFormat"). With runNow the export runs on the
     * calling thread instead of the exporter thread.
     */
    public void exportReportToFile(Long reportId, HashMap reportParams, HashMap exportParams, boolean runNow) throws Exception
    {
        ReportExportData data = getExportData(reportId, reportParams, exportParams);
        if (runNow)
        {
            new com.adventnet.la.Reports.JasperReportExporter().begin(data);
        }
        else
        {
            ReportsExQueueImpl.getInstance().put(data);
        }
    }

    /** A predefined report is exported into server/reports/<reportId>, the folder its mail lists. */
    public void preDefinedexportToFile(Long reportId, HashMap reportParams, HashMap exportParams) throws Exception
    {
        exportParams.put(ReportParameters.REPORT_PATH_REDEFINED, System.getProperty("server.home") + File.separator + "server" + File.separator + "reports"
                + File.separator + reportId);
        exportReportToFile(reportId, reportParams, exportParams, false);
    }

    private ReportExportData getExportData(Long reportId, HashMap reportParams, HashMap exportParams) throws Exception
    {
        DataObject config = DataAccess.get("ReportConfig", new Criteria(Column.getColumn("ReportConfig", "REPORTID"), reportId, 0));
        if (config.isEmpty())
        {
            throw new IllegalArgumentException("No report " + reportId);
        }
        HashMap params = new HashMap();
        if (reportParams != null)
        {
            params.putAll(reportParams);
        }
        params.putAll(exportParams);
        params.put(ReportParameters.REPORT_FORMAT, String.valueOf(exportParams.get("reportFormat")));
        if (params.get(ReportParameters.REPORT_USER_ID) == null)
        {
            params.put(ReportParameters.REPORT_USER_ID, config.getFirstValue("ReportConfig", "USERID"));
        }
        ReportStatusUpdater updater = new ReportStatusUpdater();
        updater.setReportID(reportId);
        updater.setReportName(config.getFirstValue("ReportConfig", "PROFILENAME"));
        updater.findJasperExportFile(params);
        params.put(ReportParameters.REPORT_UPDATER, updater);

        ReportExportData data = new ReportExportData();
        data.setJasPertemplate(getTemplate((String) config.getFirstValue("ReportConfig", "REPORTTYPE")));
        data.setParams(params);
        if ("csv".equalsIgnoreCase(String.valueOf(exportParams.get("reportFormat"))))
        {
            // the csv row of EventlogReportExporter runs the exporter that the export data carries
            data.setExporter(new JRCsvExporter());
        }
        data.setCallBack((ReportsCallback) params.get(ReportParameters.REPORT_CALLBACK_OBJECT));
        Properties callBackArgs = new Properties();
        if (params.get(ReportParameters.REPORT_CALLBACK_ARGS) != null)
        {
            callBackArgs.putAll((Properties) params.get(ReportParameters.REPORT_CALLBACK_ARGS));
        }
        callBackArgs.put(ReportParameters.REPORT_SYSLOG_EXPORT_PATH, updater.getFilePath());
        data.setCallBackargs(callBackArgs);
        return data;
    }

    private URL getTemplate(String reportType) throws Exception
    {
        List<URL> jars = new ArrayList<>();
        File[] files = new File(System.getProperty("server.dir"), "lib").listFiles();
        for (File file : files == null ? new File[0] : files)
        {
            if (file.getName().endsWith(".jar"))
            {
                jars.add(file.toURI().toURL());
            }
        }
        URL template;
        try (URLClassLoader loader = new URLClassLoader(jars.toArray(new URL[0]), null))
        {
            template = loader.findResource(reportType + ".jasper");
        }
        if (template == null)
        {
            throw new IllegalStateException("No template " + reportType + ".jasper in the server's lib folder");
        }
        return template;
    }
}
