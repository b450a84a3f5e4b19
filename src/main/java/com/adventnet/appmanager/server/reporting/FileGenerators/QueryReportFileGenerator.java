/*
 * Writes custom query reports to Excel or PDF files through the same generators used for alarm
 * reports. exportQueryReportFromSchedule loads the saved configuration by report ID, fetches its
 * data and writes into the caller's directory, forcing Excel for wide results.
 * exportQueryReportFile takes prepared data and writes into ReportFiles under the webnms.rootdir
 * system property. Both return the path reported by the generator.
 */
package com.adventnet.appmanager.server.reporting.FileGenerators;

import com.adventnet.appmanager.customqueryreport.QueryReportUtil;
import com.adventnet.appmanager.customqueryreport.dto.QueryReportConfigDTO;
import com.adventnet.appmanager.customqueryreport.dto.QueryReportResponseDTO;
import com.adventnet.appmanager.server.reporting.GenerateExcel;
import com.adventnet.appmanager.server.reporting.GeneratePDF;
import com.adventnet.appmanager.util.FormatUtil;

import java.io.File;
import java.util.Map;

public class QueryReportFileGenerator {

    public String exportQueryReportFromSchedule(long reportID, String directoryPath, String fileName, String format) throws Exception{

        // The configuration goes straight to the data query; the null check on that query's result
        // is the only null check in this method.
        QueryReportConfigDTO queryReportConfigDTO = QueryReportUtil.getReportConfig(reportID);

        // GENERATING THE REPORT FILE
        QueryReportResponseDTO queryReportResponseDTO = QueryReportUtil.getReportData(queryReportConfigDTO);
        if(queryReportResponseDTO == null) {
            throw new Exception("Invalid Query Report ID ...");
        }
        if(queryReportResponseDTO!=null ) {
        	// More than 8 header columns override the requested format: 9 columns give an Excel
        	// file even if PDF was asked for, while 8 keep the request.
        	if(queryReportResponseDTO.getQueryData().getHeaders().size()>8) {
                format="excel"; //If more then 8 column then it will be generated in excel report .
            }
        }
        // The file name gets an underscore and time stamp, then ".xls" for "excel" and ".pdf" for
        // anything else.
        String filePath = directoryPath + File.separator + fileName +"_"+ FormatUtil.getCurrentTimeForFileName();
        if("excel".equals(format)) {
            filePath = filePath + ".xls";
            GenerateExcel generateExcel = new GenerateExcel();
            return generateExcel.getAlarmReport(queryReportResponseDTO.convertToMap(), filePath);
        }else {
            filePath = filePath + ".pdf";
            GeneratePDF pdfGenerator = new GeneratePDF();
            return pdfGenerator.getAlarmReport(queryReportResponseDTO.convertToMap(), filePath);
        }
    }

    public String exportQueryReportFile(Map<String,Object> reportData,String format)throws Exception
    {
        if(reportData == null)
        {
            throw new Exception("Invalid Query Report ID ...");
        }

        // The extension is ".pdf" only for "pdf"; any other format, including "excel", gets
        // ".xls".
        String fileName = "Query_Report_"+ FormatUtil.getCurrentTimeForFileName()+ System.currentTimeMillis() + ".xls";
        if("pdf".equals(format)) {
            fileName ="Query_Report_"+ FormatUtil.getCurrentTimeForFileName() + System.currentTimeMillis() + ".pdf";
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
            // Only "excel" picks the Excel generator; everything else is written as PDF.
            if("excel".equals(format)) {
                GenerateExcel oObj = new GenerateExcel();
                filepath = oObj.getAlarmReport(reportData, filepath);
            }
            else{
                GeneratePDF pdfGenerator = new GeneratePDF();
                filepath =pdfGenerator.getAlarmReport(reportData,filepath);
            }
        }catch (Exception ex)
        {
            // Generation errors are printed and passed on to the caller.
            ex.printStackTrace();
            throw ex;
        }

        return filepath;

    }

}
