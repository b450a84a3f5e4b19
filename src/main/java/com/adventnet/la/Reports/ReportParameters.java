/*
 * String keys of the parameter map and Properties bag passed through report export; each constant
 * is only a key, and the type of value stored under it is fixed by the code that reads it, such as
 * the casts in ReportExporterList.
 */
package com.adventnet.la.Reports;

public interface ReportParameters {

    /*All the tags and parameters present in the Parameterlist will be declared here*/

    String REPORT_UPDATER                 =  "STATUSUPDATER";
    String REPORT_USER_ID                 =  "JSREPORTUSERID";
    String REPORT_USERVIEW_ID             =  "JSREPORTUSERVIEWID";
    String REPORT_USERACCESSMAP           =  "JSREPORTUSERACCESSMAP";   
    /**
     * Read back as a JasperPrint by every ReportExporterList method.
     */
    String REPORT_JPRINT_OBJECT           =  "JPRINTOBJECT";
    String REPORT_JASPER_EXPORTER         =  "JEREXPORTOBJECT";
    /**
     * ReportStatusUpdater calls toString on this value and lowercases it to form the file
     * extension, so it must be present.
     */
    String REPORT_FORMAT                  =  "JREPORTFORMAT";
    String REPORT_FONT                    =  "JFONTDEFAULT";
    String REPORT_CALLBACK_OBJECT         =  "JSREPORTCALLBACK";
    String REPORT_CALLBACK_ARGS           =  "JSREPORTCALLBACKARGS";
    String REPORT_SYSLOG_EXPORT_PATH      =  "JSEXPORTFILE";
    String REPORT_SYSLOG_EXPORT_STREAM    =  "JSEXPORTSTREAM";
    /**
     * When non-null, replaces the per-user default export directory.
     */
    String REPORT_PATH_REDEFINED          =  "JSREDEFINEDPATH";
    String REPORT_FILENAME_REDEFINED      =  "JSREDEFINEDFILENAME";
    String REPORT_REPORTNAME_REDEFINED    =  "JSREDEFINEDREPORTNAME";
    String REPORT_FORMAT_REDEFINED        =  "JSREDEFINEDREPORTFORMAT";
    String REPORT_FORMAT_SCHEDULESTR      =  "JSREDEFINEDREPORTFORMATSH";
    String REPORT_TOTAL_SUBREPORTS        =  "JSREPORTTSUBREPORTS";
    String REPORT_COMPLETED_SUBREPORTS    =  "JSREPORTTCOMPREPORTS";
    String REPORT_MAXTIME_LIMIT           =  "JSREPORTMAXTIMELIMIT";
    String REPORT_SCHDULE_ID              =  "JSREPORTSCHEDULEID";

}
