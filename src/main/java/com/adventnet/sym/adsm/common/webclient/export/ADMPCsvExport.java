/*
 * Writes report rows to a UTF-8 CSV file in append mode, so repeated exportReport calls on one
 * instance add batches to the same file. The header row is written once until a call with serialNo
 * 1, or mergeFiles, sets it due again. The byte order mark is written once per instance. In
 * "csvde" mode, headers use LDAP attribute names and photo columns are left out. mergeFiles
 * appends the lines of the other files onto the first and hands that file to
 * ExportUtil.saveExportedFile.
 */
package com.adventnet.sym.adsm.common.webclient.export;

import com.adventnet.sym.adsm.common.server.layout.FcJSONUtility;
import com.opencsv.CSVWriter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class ADMPCsvExport extends ADMPExport {

	/**
	 * Set to false after the header row is written. It becomes true again when serialNo is 1 or
	 * after mergeFiles.
	 */
	private boolean shouldAddTableHeader = true;
	/**
	 * Kept per instance so later appended batches do not repeat the mark in the middle of the
	 * file.
	 */
	private boolean isBOMWritten = false;
	private String filename;
	private int fileCount = -1;

	public ADMPCsvExport(){
		EXPORT_TYPE = "csv";
	}
	/**
	 * exportType is compared case-insensitively with "csvde" to select LDAP-style output.
	 */
	public ADMPCsvExport(String exportType) {
		EXPORT_TYPE = exportType;
	}

	/**
	 * Writes nothing for CSV output.
	 */
	public void addLogoAndTitle(Map inputParams)
	{
	}

	public int fillSummaryReport(Map inputParams, ArrayList tableColumns, ArrayList dataList, ArrayList columnWidths)
	{
		return 0;
	}

	public void setInputParams(Map inputParams) {
		filename = (String) inputParams.get("filename");
		// tableKey is overwritten only when supplied, so a value from an earlier call stays in
		// effect otherwise.
		if (inputParams.get("tableKey") != null) {
			tableKey = (String) inputParams.get("tableKey");
		}
	}

	@SuppressWarnings("unchecked")
	public int exportReport(Map inputParams, ArrayList columns, ArrayList list, Hashtable multipleValuesSids,Hashtable columnWidths) throws Exception
	{
			try {
				setInputParams(inputParams);
				// Serial numbers are shown unless showSerialNumber is given. Numbering starts at
				// the given serialNo, so a caller can continue the count across batches.
				boolean showSerialNo = inputParams.get("showSerialNumber") != null ? (Boolean) inputParams.get("showSerialNumber") : true; //No I18N
				int serialNo = inputParams.get("serialNo") != null ? (Integer) inputParams.get("serialNo") : 1;
				int additionalColumns = 0;
				if (showSerialNo) {
					additionalColumns++;
				}
				if (serialNo == 1) {
					shouldAddTableHeader = true;
				}
				int photoColumnCount = 0;
				if (EXPORT_TYPE.equalsIgnoreCase("csvde")) {
					for (int i = 0; i < columns.size(); i++) {
						HashMap col = FcJSONUtility.getMapFromObject(columns.get(i));
						if (ExportUtil.isPhotoAttribute(col)) {
							photoColumnCount++;
						}
					}
				}
				// Row width is the column count, plus one for the serial number, minus the photo
				// columns skipped in csvde. For example 5 columns with 1 photo and serial numbers
				// shown gives 5 + 1 - 1 = 5 cells.
				String[] csvLine = new String[columns.size() + additionalColumns - photoColumnCount];
				// Opened with append true, so each batch lands after the previous one in the same
				// file.
				OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(filename,true),StandardCharsets.UTF_8);
				// Written straight to the stream writer before buffering, so the mark precedes any
				// CSV text. UTF-8 encodes U+FEFF as EF BB BF.
				writeBOM(outputStreamWriter);
				BufferedWriter writer = new BufferedWriter(outputStreamWriter);
				CSVWriter csvWriter = new CSVWriter(writer);

				if(shouldAddTableHeader) {
					int arrayIndex = 0;
					if (showSerialNo) {
						csvLine[arrayIndex++] = rb.getString("admp.reports.common.export.Serial_no");
					}
					for (int i = 0; i < columns.size(); i++) {
						HashMap col = FcJSONUtility.getMapFromObject(columns.get(i));
						String colName = rb.getString((String) col.get("ATTRIB_DISP_NAME"));
						// Photo columns are skipped only in csvde mode. Other modes keep them,
						// with their display-name header.
						if (!ExportUtil.isPhotoAttribute(col) || !EXPORT_TYPE.equalsIgnoreCase("csvde")) {
							if (EXPORT_TYPE.equalsIgnoreCase("csvde")) {
								colName = rb.getString((String) col.get("ATTRIB_LDAP_NAME"));
							}
							csvLine[arrayIndex++] = colName;
						}
					}
					// With applyQuotesToAll false, OpenCSV quotes only fields that need it.
					csvWriter.writeNext(csvLine, false);
					shouldAddTableHeader = false;
				}
					String viewOf = "default";
					if(inputParams.containsKey("viewOf")){
						viewOf =(String) inputParams.get("viewOf");
					}
					for(int i=0;i<list.size();i++)
					{
							// A fresh array per row keeps cells from the previous row out of this
							// one.
							csvLine = new String[columns.size() + additionalColumns - photoColumnCount];
							HashMap result=FcJSONUtility.getMapFromObject(list.get(i));
							Hashtable multipleValuesHash = null;
							if(multipleValuesSids != null && !multipleValuesSids.isEmpty()){
								if(tableKey == null){
									tableKey = (String) inputParams.get("tableKey");
								}
								Object uniqId = result.get(tableKey);
								// Multi-valued attributes for this row are looked up by the row's
								// own tableKey value, for example its unique ID.
								multipleValuesHash = (Hashtable) multipleValuesSids.get(uniqId);
							}
							int arrayIndex = 0;
							if (showSerialNo) {
								csvLine[arrayIndex++] = String.valueOf(serialNo++);
							}
							for (int j = 0; j < columns.size(); j++) {
								HashMap col = FcJSONUtility.getMapFromObject(columns.get(j));
								if (!ExportUtil.isPhotoAttribute(col) || !EXPORT_TYPE.equalsIgnoreCase("csvde")) {
									String value = "";
									// Relational columns read from the row's multi-value table,
									// except the column whose LDAP name equals viewOf. That column
									// and all others read directly from the row.
									if (col.get("RELATIONAL_TYPE") != null && (Integer) col.get("RELATIONAL_TYPE") != 0 && !viewOf.equalsIgnoreCase((String) col.get("ATTRIB_LDAP_NAME"))) {
										value = getValue(multipleValuesHash, (Integer) col.get("ATTRIB_ID"));
									} else {
										Object val = null;
										if (col.get("ATTRIB_ID") != null) {
											Integer attribId = (Integer) col.get("ATTRIB_ID");
											val = result.get(attribId);
											if (val != null) {
												// Values found by attribute ID go through
												// fieldCustomization, which receives the resource
												// bundle. Values found by column name are used as
												// they are.
												val = ExportUtil.fieldCustomization(attribId, val.toString(), rb, 1L, false);
											}
										} else if (col.get("ATTRIB_COLUMN_NAME") != null) {
											String columnName = (String) col.get("ATTRIB_COLUMN_NAME");
											val = result.get(columnName);
										}
										if (val == null) {
											// Missing values become "-" so every cell has text.
											value = "-";
										} else {
											value = val.toString();
										}
									}
									csvLine[arrayIndex++] = value;
								}
							}
							csvWriter.writeNext(csvLine, false);
							// From the twelfth row of a batch onward, each row is flushed as it is
							// written.
							if(i>10) {
									csvWriter.flush();
							}
					}
				csvWriter.close();
				writer.close();
			}
			catch(Exception e)
			{
				// Exceptions are printed and swallowed, and 1 is returned in either case.
				e.printStackTrace();
			}
			return 1;
	}

	public void mergeFiles(ArrayList fileNameList, OutputStream outputStream,String password, String exportFileName) {
		try {
			// The first file in the list is the target. Each later file is appended to it line by
			// line, with readLine/newLine giving uniform line endings.
			if(outputStream != null) {
				String firstFile = (String) fileNameList.get(0);
				BufferedWriter writer = new BufferedWriter(new FileWriter(firstFile, true));
				for(int i = 1;i<fileNameList.size();i++){
					File nextFile = new File((String) fileNameList.get(i));
					BufferedReader reader = new BufferedReader(new FileReader(nextFile));
					String line;
					while((line = reader.readLine()) != null){
						writer.write(line);
						writer.newLine();
					}
					reader.close();
				}
				// A failure while closing is only printed, so the save below still runs.
				try {
					writer.flush();
					writer.close();
				}catch(Exception e){
					System.out.println(e.getMessage());
				}
				ExportUtil.saveExportedFile(firstFile, password, exportFileName + "."+"csv",outputStream);
			}
			// Runs even when outputStream is null, so the next export starts with a header row
			// again.
			shouldAddTableHeader = true;
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	protected String getSummaryFileName(String fileName) {
		return fileName + rb.getString("admp.reports.common.export.report_summary") + "." + "csv";
	}

	protected String getTempFileName(String fileName){
		// The millisecond timestamp gives successive temp files different names. For example
		// "report" becomes "reportExport_Csv_Temp<millis>.csv".
		return fileName + "Export_Csv_Temp" + System.currentTimeMillis() + "." + "csv";
	}

	private void writeBOM(OutputStreamWriter writer) throws Exception{
		if(!isBOMWritten){
			char ch = 65279; // unicode for byte order mark
			String s = Character.toString(ch);
			writer.write(s); // Unicode Byte Order Mark
			// Flushed at once so the mark reaches the file before the buffered CSV writer wraps
			// the stream.
			writer.flush();
			isBOMWritten = true;
		}
	}
}
