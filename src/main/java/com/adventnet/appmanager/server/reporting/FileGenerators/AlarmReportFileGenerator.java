/*
 * Writes alarm reports to Excel or PDF files through GenerateExcel and GeneratePDF and returns the
 * path the generator reports. exportAlertReportFromSchedule loads a stored configuration by report
 * ID, fetches data for the given period and writes into the caller's directory.
 * exportAlertReportFile and exportAlarmHistoryReportFile take prepared report data and write into
 * ReportFiles under the webnms.rootdir system property, creating that folder if absent. Each file
 * name carries a formatted time stamp.
 */
package com.adventnet.appmanager.server.reporting.FileGenerators;

import com.adventnet.appmanager.alarmreport.AlarmReportResponseDTO;
import com.adventnet.appmanager.alarmreport.AlarmReportUtil;
import com.adventnet.appmanager.server.reporting.GenerateExcel;
import com.adventnet.appmanager.server.reporting.GeneratePDF;
import com.adventnet.appmanager.util.FormatUtil;

import java.io.File;
import java.util.Map;

public class AlarmReportFileGenerator {

	public String exportAlertReportFromSchedule(long reportID, String directoryPath, String fileName, String format,String reportPeriod) throws Exception{
		Map<String,String> reportConfigurationData = AlarmReportUtil.getReportConfigurationDetails(reportID, 1001L);
		if(reportConfigurationData == null) {
			// Thrown before the try, so this case is not printed by the catch below.
			throw new RuntimeException("Report Configuration not found for reportid: "+reportID);
		}
		try {
			// Puts the requested period into the loaded configuration map, replacing any value it
			// held under that key.
			reportConfigurationData.put("period",reportPeriod);
			AlarmReportResponseDTO alarmReportData=AlarmReportUtil.getReportData(reportConfigurationData);
			if(alarmReportData==null) {
				throw new Exception("Invalid Advanced Report ID ...");
			}

			// With directory "/r" and file name "daily", an Excel export becomes "/r/daily_" plus
			// the time stamp plus ".xls".
			String filePath = directoryPath + File.separator + fileName +"_"+ FormatUtil.getCurrentTimeForFileName();
			// Only "excel" selects Excel; any other format, including null, produces a PDF.
			if("excel".equals(format)) {
				filePath = filePath + ".xls";
				GenerateExcel oObj = new GenerateExcel();
				return oObj.getAlarmReport(alarmReportData.convertToMap(), filePath);
			}else {
				filePath = filePath + ".pdf";
				GeneratePDF pdfGenerator = new GeneratePDF();
				return pdfGenerator.getAlarmReport(alarmReportData.convertToMap(), filePath);
			}
		}catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

	public String exportAlertReportFile(Map<String,Object> reportData,String format)throws Exception
    {
	    if(reportData == null)
        {
            throw new Exception("Invalid Alert Report ID ...");
        }

        // The formatted time and the millisecond count are joined with no separator; the extension
        // is ".pdf" only when format is "pdf", otherwise ".xls".
        String fileName = "Alarm_Report_"+ FormatUtil.getCurrentTimeForFileName()+ System.currentTimeMillis() + ".xls";
        if("pdf".equals(format)) {
            fileName ="Alarm_Report_"+ FormatUtil.getCurrentTimeForFileName() + System.currentTimeMillis() + ".pdf";
        }

        //check and create folder path
        String reportfolderPath = System.getProperty("webnms.rootdir") + File.separator + "ReportFiles";
        File reportFolder = new File(reportfolderPath);
        if(!reportFolder.exists())
        {
            // mkdirs also creates missing parent folders.
            reportFolder.mkdirs();
        }

        //create report file path
        String filepath = System.getProperty("webnms.rootdir") + File.separator + "ReportFiles" + File.separator + fileName;

        try {
            if("excel".equals(format)) {
                GenerateExcel oObj = new GenerateExcel();
                // The returned path replaces the one built above.
                filepath = oObj.getAlarmReport(reportData, filepath);
            }
            else{
                GeneratePDF pdfGenerator = new GeneratePDF();
                filepath =pdfGenerator.getAlarmReport(reportData,filepath);
            }
        }catch (Exception ex)
        {
            // The failure is printed and then rethrown to the caller.
            ex.printStackTrace();
            throw ex;
        }

        return filepath;
    }

	/**
	 * Writes into ReportFiles under webnms.rootdir. Failures are printed and then rethrown to the
	 * caller.
	 */
	public String exportAlarmHistoryReportFile(Map<String, Object> reportData, String format) throws Exception {
		String filePath=null;
		if(reportData == null){
			throw new Exception("Invalid Report Data...");
		}
		try{
			String reportsDirectoryPath = System.getProperty("webnms.rootdir") + File.separator + "ReportFiles";
			File reportFolder = new File(reportsDirectoryPath);
			if(!reportFolder.exists()){
				reportFolder.mkdirs();
			}
			// Same pattern as the alert export but with no underscore: "AlarmHistoryReport" plus
			// time plus milliseconds, then ".xls" or ".pdf" below.
			String fileName = "AlarmHistoryReport" + FormatUtil.getCurrentTimeForFileName()+ System.currentTimeMillis();
			filePath = reportsDirectoryPath+File.separator+fileName;
			if("excel".equals(format)) {
				filePath = filePath + ".xls";
				GenerateExcel oObj = new GenerateExcel();
				filePath = oObj.getAlarmReport(reportData, filePath);
			}else {
				filePath = filePath + ".pdf";
				GeneratePDF pdfGenerator = new GeneratePDF();
				filePath = pdfGenerator.getAlarmReport(reportData, filePath);
			}
		
		}catch(Exception ex){
			ex.printStackTrace();
			throw ex;
		}
		// This is the path returned by the generator.
		return filePath;
	}
}
