/*
 * Holds the progress and metadata of one report export: identity, total and completed entry
 * counts, timing, status flags, time limit, output file and owning user. Several setters do more
 * than store a value: setStatus also sets the matching EXPORT_STATUS, setAvgTimetaken keeps a
 * running mean based on completedEntries, setExportTimeLimit ignores small values, and
 * setForceKill also sets the completed flag.
 */
package com.adventnet.la.Reports;

import com.calvodex.ads.fw.onpremise.export.ExportStatusUpdater;

public class ReportDetails {

	private Object reportID = null;
	private Object reportName = null;
	private long totalEntries = 0;
	private long completedEntries = 0;
	private long avgTimetaken = (long) 1;
	private long startedTime = 0;
	private long completedTime = 0;
	private long reportSerialID = 0;
	private Long userId = null;
	private ExportStatusUpdater.EXPORT_STATUS export_status = null;
	private int status = 0;
	private int reportType = 0;
	private boolean isCompleted = false;
	private boolean forceStop = false;
	private boolean forceKill = false;
	private boolean isFillcompleted = false;
	/**
	 * Stays -1 until a limit of at least 60 seconds is set.
	 */
	private long exportTimeLimit = -1;
	private long reportUserMapID = 1;
	private String filePath = null;
	private String fileType = null;
	private String createdDate = null;

	/**
	 * Package-private with no initializer, so these start as 0 and null.
	 */
	long reportUserViewID;
	String reportAccessMap;

	public ReportDetails(long serialID) {
		super();
		setReportSerialID(serialID);
	}

	public Object getReportID() {
		return reportID;
	}

	public void setReportID(Object reportID) {
		this.reportID = reportID;
	}

	public Object getReportName() {
		return reportName;
	}

	public void setReportName(Object reportName) {
		this.reportName = reportName;
	}

	public long getTotalEntries() {
		return totalEntries;
	}

	public void setTotalEntries(long totalEntries) {
		this.totalEntries = totalEntries;
	}

	public long getCompletedEntries() {
		return completedEntries;
	}

	public void setCompletedEntries(long completedEntries) {
		this.completedEntries = completedEntries;
	}

	public long getAvgTimetaken() {
		return avgTimetaken;
	}

	/**
	 * Call after incrementCompletedEntries. Example: a mean of 10 over 2 entries, with
	 * completedEntries now 3 and a sample of 16, gives (10*2+16)/3 = 12. Integer division
	 * truncates, and completedEntries of 0 throws ArithmeticException.
	 */
	public void setAvgTimetaken(long avgTimetaken) {
		if(completedEntries == 1){
			this.avgTimetaken = avgTimetaken;
		}else{
			this.avgTimetaken = ((this.avgTimetaken * (completedEntries-1))+avgTimetaken)/completedEntries;
		}
	}

	public boolean isCompleted() {
		return isCompleted;
	}

	public void setCompleted(boolean isCompleted) {
		this.isCompleted = isCompleted;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Status 1 maps to EXPORTING, 2 or 3 to COMPLETED, and any other value to STARTED.
	 */
	public void setStatus(int status) {
		this.status = status;

		if(status==1)
			setExportStatus(ExportStatusUpdater.EXPORT_STATUS.EXPORTING);
		else if(status==2 || status==3)
			setExportStatus(ExportStatusUpdater.EXPORT_STATUS.COMPLETED);
		else
			setExportStatus(ExportStatusUpdater.EXPORT_STATUS.STARTED);
	}

	public long getStartedTime() {
		return startedTime;
	}

	public void setStartedTime(long startedTime) {
		this.startedTime = startedTime;
	}

	public long getCompletedTime() {
		return completedTime;
	}

	public void setCompletedTime(long completedTime) {
		this.completedTime = completedTime;
	}

	public void setCreatedDate(String date) {
		this.createdDate = date;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public long getReportSerialID() {
		return reportSerialID;
	}

	public void setReportSerialID(long reportSerialID) {
		this.reportSerialID = reportSerialID;
	}

	public boolean isForceStop() {
		return forceStop;
	}

	public void setForceStop(boolean forceStop) {
		this.forceStop = forceStop;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public int getReportType() {
		return reportType;
	}

	public void setReportType(int reportType) {
		this.reportType = reportType;
	}

	public long getExportTimeLimit() {
		return exportTimeLimit;
	}

	/**
	 * A value of 30 is dropped and the earlier limit kept, while 300 is stored.
	 */
	public void setExportTimeLimit(long exportTimeLimit) {
		if(exportTimeLimit >= 60) { // limits below 60 seconds are ignored
			this.exportTimeLimit = exportTimeLimit;
		}
	}

	public long getReportUserMapID() {
		return reportUserMapID;
	}

	public void setReportUserMapID(long reportUserMapID) {
		this.reportUserMapID = reportUserMapID;
	}

	public long getReportUserViewID() {
		return reportUserViewID;
	}
	public void setReportUserViewID(long reportUserViewID) {
		this.reportUserViewID = reportUserViewID;
	}

	public String getReportAccessMap() {
		return reportAccessMap;
	}

	public void setReportAccessMap(String reportAccessMap) {
		this.reportAccessMap = reportAccessMap;
	}

	public boolean isForceKill() {
		return forceKill;
	}

	/**
	 * Passing false also clears the completed flag.
	 */
	public void setForceKill(boolean forceKill) {
		setCompleted(forceKill);
		this.forceKill = forceKill;
	}

	public boolean isFillcompleted() {
		return isFillcompleted;
	}

	public void setFillcompleted(boolean isFillcompleted) {
		this.isFillcompleted = isFillcompleted;
	}

	public void setUserId(long userID){
		this.userId = userID;
	}

	/**
	 * userId is a Long unboxed here, so calling this before setUserId throws NullPointerException.
	 */
	public long getUserId(){
		return this.userId;
	}

	public ExportStatusUpdater.EXPORT_STATUS getExportStatus() {
		return export_status;
	}

	public void setExportStatus(ExportStatusUpdater.EXPORT_STATUS export_status) {
		this.export_status = export_status;
	}

	public void incrementCompletedEntries() {
		this.completedEntries++;
	}
}
