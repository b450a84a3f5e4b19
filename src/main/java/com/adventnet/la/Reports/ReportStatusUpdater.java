/*
 * Tracks one report export job and works out where its output file goes, while mapping the
 * inherited ReportDetails fields onto the ExportStatusUpdater contract. findJasperExportFile picks
 * a file name from the parameter map and resolves and creates the export directory. It then moves
 * any same-named file aside and stores the final path, which the exporters write to. Serial ids
 * come from a class-wide synchronized counter, so each new instance gets a distinct id. Most
 * interface accessors map onto ReportDetails fields under other names, and a few are stubs
 * returning null.
 */
package com.adventnet.la.Reports;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.la.util.DateFormatUtil;
import com.calvodex.ads.fw.onpremise.export.ExportStatusUpdater;
import com.calvodex.ads.fw.onpremise.file.OnPremFileImpl;

import java.io.File;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class ReportStatusUpdater extends ReportDetails implements ExportStatusUpdater {
    /**
     * Shared by all instances and incremented only under the class lock in nextReportSerialID, so
     * the first job created gets id 1.
     */
    private static long reportSerialID = 0;
    private String outputFileName;
    private Thread thread;

    //When a new task is initiated
    public ReportStatusUpdater() {
        super(nextReportSerialID());
    }

    private static synchronized long nextReportSerialID() {
        return ++reportSerialID;
    }

    //The path of the file where the report will be available is determined here
    public void findJasperExportFile(HashMap parameterlist) {
        // The bare file name is kept as the output file name; only the path built below gains the
        // directory part.
        String FileName = getReportFileName(parameterlist);
        setOutputFileName(FileName);
        String deaultFilepath = getDefaultexportDir(parameterlist)+ File.separator  + FileName ;

        // If a file already sits at this path, it is renamed with a timestamp and the same path is
        // reused, so the new export does not overwrite the earlier file.
        File file = new File(deaultFilepath);
            //checking for existence of files in the given path
            if(file.exists()){
            //handling duplication of file name
            file = handleDuplicateFiles(file);
            }
        super.setFilePath(file.getAbsolutePath());
    }

    //When report based export is done the unique corresponding file name is created here
    private String getReportFileName(HashMap parameterlist) {
        String fileName = null;
        // First match wins: the redefined report name and redefined format joined by an
        // underscore, else a non-null redefined file name, else the report's own name plus a
        // timestamp; for report name Logon/Audit, format Daily and REPORT_FORMAT PDF the result is
        // Logon_Audit_Daily.pdf.
        if(parameterlist.containsKey(ReportParameters.REPORT_REPORTNAME_REDEFINED) && parameterlist.containsKey(ReportParameters.REPORT_FORMAT_REDEFINED)) {
            fileName = skipUnsupportedChars(parameterlist.get(ReportParameters.REPORT_REPORTNAME_REDEFINED)+"_"+parameterlist.get(ReportParameters.REPORT_FORMAT_REDEFINED));
        }
        else if(parameterlist.containsKey(ReportParameters.REPORT_FILENAME_REDEFINED)&& parameterlist.get(ReportParameters.REPORT_FILENAME_REDEFINED)!=null){
            fileName = skipUnsupportedChars(parameterlist.get(ReportParameters.REPORT_FILENAME_REDEFINED).toString());
        }
        else{
                fileName = resolveReportName(super.getReportName());
            }
        // REPORT_FORMAT must be in the map, since toString is called on it; its lowercased value
        // becomes the extension.
        fileName = fileName +"."+ parameterlist.get(ReportParameters.REPORT_FORMAT).toString().toLowerCase();
        return fileName;
    }
    //handling duplication of file name while saving report to a file
    public File handleDuplicateFiles(File file){
       String absolutePath = file.getAbsolutePath();
       // Splits at the last dot that has no further dot or path separator after it, limit two, so
       // /r/a.b.pdf gives /r/a.b and pdf; the path needs an extension, which findJasperExportFile
       // always appends.
       String[] filePart = absolutePath.split("\\.(?=[^.\\\\/]*$)", 2);
       // The existing file moves to a name such as /r/a.b_<millis>.pdf, while the returned File
       // still points at the original path, now free for the new export.
       file.renameTo(new File(filePart[0] +"_"+System.currentTimeMillis()+ "." + filePart[1]));
       return new File(absolutePath);
        }


    //The default export directory where the files have to be stored is found here
    public String getDefaultexportDir(HashMap parameterlist) {

        // A non-null REPORT_PATH_REDEFINED wins; otherwise the directory is built by
        // OnPremFileImpl from the user id of the current credential returned by AuthUtil.
        String defaultdir;

        //The default directory can be replaced by the path parameter in the schedule options
        if (parameterlist.containsKey(ReportParameters.REPORT_PATH_REDEFINED) && parameterlist.get(ReportParameters.REPORT_PATH_REDEFINED) != null) {
            defaultdir = parameterlist.get(ReportParameters.REPORT_PATH_REDEFINED).toString();
        } else {
            defaultdir = OnPremFileImpl.buildFilePath(AuthUtil.getUserCredential().getUserId(), "");
        }

        File file = new File(defaultdir);
        // Creates the directory and any missing parents so that the later file write has a place
        // to go.
        if (!file.exists()) {
            file.mkdirs();
        }
        return defaultdir;
    }

    //Resolving the reports name based on the report name and current time
    public String resolveReportName(Object reportName) {
        String result = skipUnsupportedChars(reportName);
        Date date = new Date();
        result = result + "_" + DateFormatUtil.getNamingFormatDateString(date);

        return result;
    }

  //Replaces characters that are not allowed in file names
    public String skipUnsupportedChars(Object reportName) {
        String result = null;
        if(reportName!=null){
        result = reportName.toString();
        // Each of the characters [ ] \ ~ # % & * { } / : < > ? | " and - becomes an underscore, so
        // Q1-Report:v2 gives Q1_Report_v2; a null name yields ReportName instead.
        result = result.replaceAll("[\\[\\]\\\\~#%&*{}/:<>?|\"-]", "_");
        }
        else{
        result = "ReportName";
        }
        return result;
    }

    public boolean updateReportStatus(int flag){

        // Only flag 1 stamps the start time; every flag value is stored as the status, and the
        // method always returns true.
        if(flag == 1){
            super.setStartedTime(System.currentTimeMillis());
        }
        super.setStatus(flag);
        return true;
    }

    public boolean finalizeReportStatus(){
        super.setCompleted(true);
        super.setCompletedTime(System.currentTimeMillis());
        return true;
    }

    public boolean isEmptyReport() {
        return getTotalEntries() == 0;
    }

    //Generic export status updater support

    public long getCreatedTime() {
        // Created time is the completed time under another name, so setCreatedTime and
        // setCompletedTime write the same field.
        return getCompletedTime();
    }

    public void setCreatedTime(long createdTime) {
        setCompletedTime(createdTime);
    }

    public String getOutputFileName() {
        return outputFileName;
    }

    public void setOutputFileName(String outputFileName) {
        this.outputFileName = outputFileName;
    }

    public long getExportedEntries() {
        return getCompletedEntries();
    }

    public void setExportedEntries(long exportedEntries) {
        setCompletedEntries(exportedEntries);
    }

    /**
     * Export params, credential, custom status and loading messages are not stored: their getters
     * return null and their setters discard the value.
     */
    public JSONObject getExportParams() {
        return null;
    }

    public void setExportParams(JSONObject jsonObject) {
    }

    public long getExportId() {
        return getReportSerialID();
    }

    public void setExportId(long exportId) {
        setReportSerialID(exportId);
    }

    public Credential getCredential() {
        return null;
    }

    public void setCredential(Credential credential) {
    }

    public Thread getThread() {
        return thread;
    }

    public void setThread(Thread thread) {
        this.thread = thread;
    }

    public String getExportName() {
        // The report name must be non-null here, since toString is called on it directly.
        return getReportName().toString();
    }

    public void setExportName(String expName) {
        setReportName(expName);
    }

    public String getType() {
        // Lowercases the stored file type and passes null through.
        return (getFileType()!=null)?getFileType().toLowerCase():null;
    }

    public void setType(String fileType) {
        setFileType(fileType);
    }

    @Override
    public void setCustomStatusMessage(String statusMessage) {
        /*
        do nothing
        */
    }

    public String getCustomStatusMessage() {
        return null;
    }

	@Override
	public void setLoadingMessage(String loadingMessage) {
	}

	@Override
	public String getLoadingMessage() {
		return null;
	}
}
