/*
 * Writes a report export as CSV through opencsv, using counters, column mappings and flags kept in
 * the exporter base class. initWriter opens the output file in the chosen charset and may write a
 * block of report details. addRow then writes each mapped data row, with any sub-report blocks
 * under it. closeWriter closes the writers and publishes the written file names. initWriter must
 * run before addRow, because it is what creates csvWriter.
 */
package com.adventnet.sym.adsm.common.server.export;

import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.JSONUtil;
import com.opencsv.CSVWriter;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdapCsvExporter extends AdapExporterInterface{

    BufferedWriter fileWriter = null;
    CSVWriter csvWriter = null;

    public AdapCsvExporter(JSONObject exportObject, AdapExporterBgTask exportTask){
        // Any failure, such as a missing loginId, is printed and swallowed, so the object is still
        // built.
        try{
            this.exportObject = exportObject;
            this.exportTask = exportTask;
            // A blank csv_encoding becomes UTF8 on the exporter settings, which initWriter passes
            // to Charset.forName.
            if(exportTask.exporter.csv_encoding.trim().equals("")){
                Locale locale = ResourceBundleMgr.getLocale(ResourceBundleMgr.getUserLocaleId((Long)exportObject.get("loginId")));
                locale.getLanguage();
                exportTask.exporter.csv_encoding = "UTF8";
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void initWriter() throws Exception{
        super.initWriter();
        // Paths are plain concatenations, so saveFolder must already end with a separator.
        String saveFolder = exportObject.optString("saveFolder");
        String saveFile = exportObject.optString("saveFileFinal");
        //If Split File option is not enabled
        if(exportTask.exporter.split_files_global_switch == 0){
                fileWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(saveFolder+saveFile+".csv"), Charset.forName(exportTask.exporter.csv_encoding)));
                exportedFiles.put(saveFile + ".csv");
        } else {
                // fileNo is incremented before use, so with fileNo at 2 and saveFile report this
                // opens report_3.csv.
                fileWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(saveFolder+saveFile+"_"+ ++fileNo+ ".csv"), Charset.forName(exportTask.exporter.csv_encoding)));
                exportedFiles.put(saveFile + "_" + fileNo + ".csv");
        }
        csvWriter = new CSVWriter(fileWriter, ',');
        // The details block is skipped for ASA alerts; each line is a colCount-wide row with text
        // only in the first cell, and passing true quotes every cell.
        if(exportTask.exporter.csv_insertHeaders == 1 && !exportObject.has("isASAAlert")){
            String[] exportDetails = new String[colCount];
            // reportName and numberOfRecords are read with get, so if either is missing a
            // JSONException ends initWriter; the other fields fall back to defaults.
            exportDetails[0] = exportObject.optString("Text_Report_Name")+ " : " +exportObject.get("reportName");
            csvWriter.writeNext(exportDetails, true);
            exportDetails[0] = exportObject.optString("Text_Time_Period") + " : " + exportObject.optString("timeString", "-");
            csvWriter.writeNext(exportDetails, true);
            exportDetails[0] = exportObject.optString("Text_Domain_Name") + " : " + exportObject.optString("domainName", "-");
            csvWriter.writeNext(exportDetails, true);
            exportDetails[0] = exportObject.optString("Text_Annotation") + " : " + exportObject.optString("annotation", "-");
            csvWriter.writeNext(exportDetails, true);
            exportDetails[0] = exportObject.optString("Text_Number_Of_Records") + " : " + exportObject.get("numberOfRecords");
            csvWriter.writeNext(exportDetails, true);
            if(exportObject.optBoolean("requireObjectName",true)){
                String objectName = exportObject.optString("objectName");
                if(objectName == null || objectName.equals("")){
                    objectName = exportObject.optString("Text_All");
                }
                exportDetails[0] = exportObject.optString("Text_Object_Names") + " : " + objectName;
                csvWriter.writeNext(exportDetails, true);
            }
            if(exportObject.optBoolean("requireBusinessHour", true)){
                String businessHour = exportObject.optString("businessHour");
                String bhName = exportObject.has("bhName") ? "[" + exportObject.get("bhName") + "]" : "";
                // A value of "-" drops this line; "1" and "2" give the business or non-business
                // label plus [bhName] when present, and anything else shows Text_All.
                if(businessHour == null || !businessHour.equalsIgnoreCase("-")){
                    if(businessHour == null || businessHour.equals("")){
                        exportDetails[0] = exportObject.optString("Text_Business_Hour_Setting") + " : " + exportObject.get("Text_All");
                    }else if(businessHour.equals("1")){
                        exportDetails[0] = exportObject.optString("Text_Business_Hour_Setting") + " : " + exportObject.get("Text_Business_Hour") + bhName;
                    }else if(businessHour.equals("2")){
                        exportDetails[0] = exportObject.optString("Text_Business_Hour_Setting") + " : " + exportObject.get("Text_Non_Business_Hour") + bhName;
                    }else{
                        exportDetails[0] = exportObject.optString("Text_Business_Hour_Setting") + " : " + exportObject.get("Text_All");
                    }
                    csvWriter.writeNext(exportDetails, true);
                }
            }
            String searchQueryText = exportObject.optString("searchQueryText");
            if(!searchQueryText.isEmpty() && !searchQueryText.equalsIgnoreCase("-")){
                exportDetails[0] = exportObject.optString("Text_Search_Query") + " : " + searchQueryText;
                csvWriter.writeNext(exportDetails, true);
            }
            exportDetails[0] = exportObject.optString("Text_Generated_At") + " : " + exportObject.optString("generatedTime");
            csvWriter.writeNext(exportDetails, true);	
            csvWriter.writeNext(new String[colCount], true);
        }
    }

    @Override
    public int addRow(String[] lineVariables) throws Exception {
        reportData = lineVariables;
        subReportData = null;
        // The column header row precedes the first data row and is repeated after sub-report
        // blocks, because addSubReportData sets firstRowInFile back to true.
        if(firstRowInFile){
            initHeaderRow();
            firstRowInFile = false;
        }
        totalRowCounter++;
        fileRowCounter++;
        getFetchMode(reportData);
        int c=0;
        String value = null;
        String[] values = new String[colCount];
        // Unmapped positions, and values that transformData turns into null, are dropped and later
        // values shift left: mapping [2, null, 0] over [a, b, c] gives transformed c, then a, with
        // the remaining cells null.
        for (int j=0;j<reportData.length;j++) {
            if(this.columnIndexMapping[j] != null){
                value = reportData[columnIndexMapping[j]];
                value = transformData(value,columnIndexMapping[j],exportObject.getLong("loginId"));
                if (value != null) {
                    values[c++] = value;
                }
            }
        }
        csvWriter.writeNext(values,false);

        // Sub-report blocks need both a sub-report export and a non-zero export_with_subreport.
        if (isSubReportExport && exportTask.exporter.export_with_subreport != 0) {
            addSubReportData();
        }
        return totalRowCounter;
    }
    
    /**
     * Writes a title row with the sub-report name in its first cell, then the display names as the
     * block's header row.
     */
    public void initSubHeader(ArrayList<String> columnDisplayStrings, String columnDisplayName) throws Exception{
		String subReportRow[] = new String[columnDisplayStrings.size()];
		subReportRow[0] = columnDisplayName;
		csvWriter.writeNext(subReportRow, false);
		subReportRow = new String[columnDisplayStrings.size()];
		for (int i=0; i< columnDisplayStrings.size(); i++) {
			subReportRow[i] = columnDisplayStrings.get(i); //header row
		}
        csvWriter.writeNext(subReportRow, false);
    }
    
    public void addSubReportData() throws Exception{
    	//Add rows for sub report
        for (int x=0; x<subReport.size(); x++) {              
            if (shouldSkipSubReport(x)) {
                continue;
            }
            ArrayList<String> columnDisplayStrings = subReport.get(x).getColumnDisplayStrings();
            ArrayList<String> columnAliasStrings = subReport.get(x).getColumnAliasStrings();
            subReportData = (subReportData == null) ? "" : subReportData;
            //Script data is written as a single cell
            if(!columnAliasStrings.isEmpty() && columnAliasStrings.get(0).equals("SCRIPT_DATA")){
            	initSubHeader(columnDisplayStrings,subReport.get(x).getSubreportColumnName());
            	String value[] = new String[1];
                value[0] = subReportData;
                csvWriter.writeNext(value,false);
                firstRowInFile = true;
            }else if(subReportData.startsWith("[")){  								//JSONArray data
        		// Doubling backslashes makes the parser keep them literally; otherwise a path like
        		// C:\temp would be read as C: followed by a tab and emp.
        		subReportData = subReportData.replace("\\", "\\\\");
        		JSONArray aclchangesJSON = new JSONArray(subReportData);
        		if(aclchangesJSON.length() > 0){
        			initSubHeader(columnDisplayStrings,subReport.get(x).getSubreportColumnName());
            	for(Object obj: JSONUtil.JSONArrayToList(aclchangesJSON)){
        				// Cells follow columnAliasStrings order; an alias absent from the element
        				// leaves that cell null.
        				String value[] = new String[((HashMap)obj).size()];
        				int i=0;
        				for(Object object : columnAliasStrings){
        					value[i] = (String)((HashMap)obj).get(object);
        					i++;
        				}	
	         		 	csvWriter.writeNext(value,false);
	            	} 
        			firstRowInFile = true;
        		}
            }else if(!subReportData.equals("no_change")){
            	ArrayList<String[]> subReportRows = subReport.get(x).getSubReportRows(subReportUniqueId, reportData, exportObject.getLong("loginId"));
            	if (!subReportRows.isEmpty()){
            		initSubHeader(columnDisplayStrings,subReport.get(x).getSubreportColumnName());
            		for(int i=0;i<subReportRows.size();i++){
            			csvWriter.writeNext(subReportRows.get(i),false);
            		}
            		firstRowInFile = true;
            	}
            }
        }
    }
    
    @Override
    public void closeWriter() throws Exception {
        // csvWriter closes before fileWriter, and the recorded names go under exportedFiles, where
        // AdapExporterBgTask finds them to remove the files on delete or cancel.
        csvWriter.close();
        fileWriter.close();
        exportObject.put("exportedFiles", exportedFiles);
    }

    @Override
    public void unInitWriter() {
        try{
            if (fileWriter != null) {
                fileWriter.close();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    void initHeaderRow() throws Exception{
        super.initHeaderRow();
        csvWriter.writeNext(colHeaders,false);
    }
}
