/*
 * Streams report data into a single HTML file by sending SAX events to a TransformerHandler set up
 * for HTML output. The first call to exportReport or fillSummaryReport opens the output file named
 * in inputParams, writes the doctype, a head with inlined CSS, and an opened body and wrapper div
 * with the logo and header band; each later call appends more tables. fillSummaryReport renders
 * one table per summary dataset through exportReport, with summaryPage set so per-table header
 * bands are skipped. mergeFiles closes the wrapper div, body and html, ends the document and
 * clears isInitialized, so the next export starts a fresh file.
 */
package com.adventnet.sym.adsm.common.webclient.export;

import com.adventnet.sym.adsm.common.server.layout.FcJSONUtility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.helpers.AttributesImpl;

public class ADMPHtmlExport extends ADMPExport
{
	/**
	 * Used both as the transformer's output encoding and as the charset of the writer wrapping
	 * fos, so the declared and actual encodings agree.
	 */
	private String encoding = "UTF-8";
	/**
	 * Opened in setInputParams and wrapped by writer in initWriter; it is closed only through
	 * writer.close() in mergeFiles.
	 */
	FileOutputStream fos = null;
	OutputStreamWriter writer = null;
	StreamResult streamResult = null;
	SAXTransformerFactory saxFactory = null;
	TransformerHandler tHandler = null;
    /**
     * When true, the next table gets a header row; it is cleared once a header row is written, so
     * later chunks of the same report (serialNo above 1) get an empty thead.
     */
    private boolean shouldAddTableHeader = true;
    /**
     * Guards the one-time file and document setup in the export methods; mergeFiles sets it back
     * to false.
     */
    private boolean isInitialized = false;
    private boolean showSerialNo;
    /**
     * True only while fillSummaryReport renders its tables, which stops exportReport from writing
     * a header band above each summary table.
     */
    private boolean summaryPage = false;
    /**
     * Returned by exportReport; it starts at 1, and once fillSummaryReport sets it to 0 nothing
     * here sets it back for this instance.
     */
    private int summaryReportAdded = 1;
    public ADMPHtmlExport()
    {
        // EXPORT_TYPE supplies the extension used by getTempFileName, getSummaryFileName and
        // mergeFiles.
        this.EXPORT_TYPE = "html";
    }
    @Override
    public void addLogoAndTitle(Map inputParams)
    {
    	try {
            // This wrapper div stays open for the rest of the document and is closed by the first
            // endElement in mergeFiles, so it must be opened only once per file.
            AttributesImpl divAttr = new AttributesImpl();
            divAttr.addAttribute("", "", "class", "", "export-wrapper");
            tHandler.startElement("", "", "div", divAttr);

            // The logo defaults to shown when showLogo is absent; a present value is cast to
            // Boolean.
            boolean showLogo = (inputParams.get("showLogo") != null) ? (Boolean) inputParams.get("showLogo") : true;
            if (showLogo) {
                //add div for logo banner
                divAttr = new AttributesImpl();
                divAttr.addAttribute("", "", "class", "", "export-logo");
                tHandler.startElement("", "", "div", divAttr);

                AttributesImpl imgAttr = new AttributesImpl();
                String logoPath = ExportUtil.getLogoPath("html");
                // The first and last characters of the path returned for html are removed before
                // it is used as the image source.
                imgAttr.addAttribute("", "", "src", "", logoPath.substring(1, logoPath.length()-1));
                tHandler.startElement("", "", "img", imgAttr);
                tHandler.endElement("", "", "img");
                tHandler.endElement("", "", "div");
            }
            // The summary parameters become a report-info band right after the logo, inside the
            // wrapper div.
            addHeaderBand((Map) inputParams.get("SUMMARY_PARAMS"));
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    	
    }
    /**
     * Writes a report-info div holding a two-column table with one row per map entry: the key,
     * looked up in rb, in bold, then the value cast to String. A null map still gives an empty
     * table.
     */
    public void addHeaderBand(Map params){
        try{
            AttributesImpl divAttr = new AttributesImpl();
            divAttr.addAttribute("", "", "class", "", "report-info");
            tHandler.startElement("", "", "div", divAttr);
            tHandler.startElement("", "", "table", null);
            if(params != null) {
                Iterator<String> keyset = (params.keySet()).iterator();
                while(keyset.hasNext()){
                    Object key = keyset.next();
                    String keyy = rb.getString(key.toString());
                     String value = (String)params.get(key);
                     
                			 tHandler.startElement("","","tr",null);
                			 tHandler.startElement("","","td",null);
                			 tHandler.startElement("","","strong",null);
                             tHandler.characters(keyy.toCharArray(), 0, keyy.length());
                             tHandler.endElement("","","strong");
                             tHandler.endElement("","","td");
                		
                     
                     // Each line is followed by a br, so "a\nb" produces "a", br, "b", br inside
                     // the cell.
                     String[] lines = value.split("\n");
                     tHandler.startElement("","","td",null);
                     for (String line: lines) {
                         tHandler.characters(line.toCharArray(), 0, line.length());
                         tHandler.startElement("","","br",null);
                     }
                     tHandler.endElement("","","td");
                     tHandler.endElement("","","tr");

                }
            }

            tHandler.endElement("","","table");
            tHandler.endElement("", "", "div");
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * To set the needed inputs based on input parameters
     */
	public void setInputParams(Map inputParams)throws FileNotFoundException
    {
    	// showSerialNumber defaults to true when absent. The FileOutputStream is opened here,
    	// creating or truncating the file, and must exist before initWriter wraps it.
    	showSerialNo = (inputParams.get("showSerialNumber") != null) ? (boolean)inputParams.get("showSerialNumber") : true;
        // tableKey names the row field whose value keys the multi-valued lookup in exportReport.
        tableKey = (String) inputParams.get("tableKey");
        fos = new FileOutputStream((String)inputParams.get("filename")); 
    }
    
    
    public void initWriter(Map inputParams)
    {
    	try {
            // Set before any step that can fail, so an error during setup still stops the export
            // methods from running setup again.
            isInitialized = true;
            saxFactory = (SAXTransformerFactory )TransformerFactory.newInstance();
	    	tHandler = saxFactory.newTransformerHandler();
	        Transformer transformer = tHandler.getTransformer();
	       	transformer.setOutputProperty(OutputKeys.METHOD, "html");
	        transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
	        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
	        
			writer = new OutputStreamWriter(fos, encoding);
			streamResult = new StreamResult(writer);

			tHandler.setResult(streamResult);
			// The doctype goes straight to the same writer the transformer later writes to, so it
			// comes before the html element in the file.
			writer.write("<!DOCTYPE html>\n");
			tHandler.startDocument();
			tHandler.startElement("", "", "html", null);
			tHandler.startElement("", "", "head", null);
				AttributesImpl charsetAttr = new AttributesImpl();
				charsetAttr.addAttribute("", "", "charset", "", "UTF-8");
				// The meta charset matches the UTF-8 used for the writer when encoding keeps its
				// initial value.
				tHandler.startElement("", "", "meta", charsetAttr);
				tHandler.startElement("", "", "title", null);
				tHandler.endElement("", "", "title");
				AttributesImpl styleTypeAttr = new AttributesImpl();
				styleTypeAttr.addAttribute("", "", "type", "", "text/css");
				tHandler.startElement("", "", "style", styleTypeAttr);
				// The stylesheet is inlined so the file needs no external resources; if it can't
				// be read the style element is empty.
				String styles = loadCssFile();
				tHandler.characters(styles.toCharArray(), 0, styles.length());
				tHandler.endElement("", "", "style");
			tHandler.endElement("", "", "head");
			tHandler.startElement("", "", "body", null);
			// Body is left open here; later tables go inside it and inside the wrapper div opened
			// by addLogoAndTitle.
			addLogoAndTitle(inputParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    /**
     * 
     * @param inputParams ---- Input parameters
     * @param tableColumns ----Headers
     * @param dataList-----data
     * @param columnWidths----column Widths
     * @return int
     * @throws Exception 
     */ 
    @Override
	public int fillSummaryReport(Map inputParams, ArrayList tableColumns,ArrayList dataList, ArrayList columnWidths) throws Exception
    {
    	try {
    	// Lets a summary be the first thing written: the file is opened and the document started
    	// on first use.
    	if(!isInitialized) {
            setInputParams(inputParams);
            initWriter(inputParams);
    	}
    	// From here on exportReport returns 0 for this instance.
    	summaryReportAdded = 0;
    	summaryPage = true;
        
        // The title div is written only when there is summary data; a summary_table_header_txt key
        // in inputParams replaces the default resource key.
        if (dataList != null &&(!dataList.isEmpty())) {
        	AttributesImpl divAttr = new AttributesImpl();
            divAttr.addAttribute("", "", "class", "", "table-title");
            tHandler.startElement("", "", "div", divAttr);

            String reportSummary = rb.getString("admp.reports.common.export.report_summary");
            if(inputParams.containsKey("summary_table_header_txt")) {
            	reportSummary = rb.getString((String) inputParams.get("summary_table_header_txt"));
            }
			tHandler.characters(reportSummary.toCharArray(), 0, reportSummary.length());
			
			tHandler.endElement("", "", "div");
        }

        // dataList and tableColumns are parallel: the i-th data list is rendered with the i-th
        // column list, each as its own table with the summary-table class.
        for(int i=0;i<dataList.size();i++)
        {
        	ArrayList data= (ArrayList)dataList.get(i);
            ArrayList colDetails =(ArrayList) tableColumns.get(i);
            exportReport(inputParams, colDetails,data, null, null,"summary-table export-table");
            /* spacer table after each summary table */
            addEmptyTable();
            
            // Reset so the next summary table gets its own header row instead of inheriting the
            // cleared flag.
            shouldAddTableHeader = true;
            
        }
        summaryPage = false;
    	}
    	catch(Exception e)
    	{
    		throw e;
    	}
        // Returns 1 whenever no exception escaped; any exception is rethrown to the caller.
        return 1;
     
    }
    /**
     * Writes a one-cell table of height 100 that serves as vertical space between summary tables.
     */
    private void addEmptyTable() throws Exception
    {
    	AttributesImpl attr =  new AttributesImpl();
    	attr.addAttribute("", "", "class", "", "empty-table");
        tHandler.startElement("", "", "table", attr);
    	tHandler.startElement("", "", "tr", attr);
    	attr =  new AttributesImpl();
    	attr.addAttribute("", "", "height", "", "100");
    	tHandler.startElement("", "", "td", attr);
    	tHandler.endElement("", "", "td");
    	tHandler.endElement("", "", "tr");
    	tHandler.endElement("", "", "table");
    }
    /**
     * Function to Export Data into an html File
     * @param inputParams ---- Input parameters
     * @param columns ----------coulmn properties
     * @param list ------------data to be added to report
     * @param multipleValuesSids ---table data for that field
     * @return
     * @throws Exception
     */
    @Override
    public int exportReport(Map inputParams, ArrayList columns, ArrayList list,Hashtable multipleValuesSids,Hashtable columnWidths) throws Exception
    {
    	// Passing a null class makes the overload below use the default "export-table fixTable".
    	return exportReport(inputParams, columns, list, multipleValuesSids, columnWidths, null);
    }
    public int exportReport(Map inputParams, ArrayList columns, ArrayList list,Hashtable multipleValuesSids,Hashtable columnWidths,String tableClass) throws Exception
    {
        try{
        	if(!isInitialized) {
        		setInputParams(inputParams);
                initWriter(inputParams);
                isInitialized = true;
        	}
            if (tableClass == null) {
                tableClass = "export-table fixTable";
            }
            // serialNo lets a caller continue numbering across chunks; a value of 1, the default,
            // marks the first chunk and forces a header row.
            int serialNo = ((inputParams.get("serialNo")) != null) ? (int) inputParams.get("serialNo") : 1;
            int pageColumnWidth= (int)(inputParams.get("pageColumnWidth"));
        	int additionalCols = 0;
            float[] tableColwidths = new float[columns.size()];
            if(showSerialNo){
            	additionalCols ++;
                tableColwidths = new float[columns.size()+ additionalCols];
                // 50 units are reserved for the serial column and taken from the page width, e.g.
                // pageColumnWidth 1000 with 4 columns gives 950/4 = 237 in integer division,
                // stored as 237.0 each.
                tableColwidths[0] = 50;
                pageColumnWidth = pageColumnWidth - 50;
            }
            if(serialNo == 1) {
            	shouldAddTableHeader = true;
            }

            if (!summaryPage) {
                // header band
                addHeaderBand((Map) inputParams.get("HEADER_PARAMS"));
            }
            
            // Explicit widths are looked up by the column's ATTRIB_ID first, then by its localized
            // display name; entries are offset by additionalCols so index 0 stays the serial
            // column.
            if(columnWidths!=null){
            	for(int i=0;i<columns.size();i++)
            	{
            		HashMap col = FcJSONUtility.getMapFromObject(columns.get(i));
            		if(columnWidths.get((Integer) col.get("ATTRIB_ID")) != null){
                    	tableColwidths[i+additionalCols]= (Integer) columnWidths.get((Integer) col.get("ATTRIB_ID"));
            		}	
                        else{
                        tableColwidths[i+additionalCols]=(Integer) columnWidths.get(rb.getString((String) col.get("ATTRIB_DISP_NAME")));
            		}
            	}
            } else {
        		float colWidth = pageColumnWidth/columns.size();
        		for(int i=0;i<columns.size();i++)
        		{
                    tableColwidths[i+additionalCols]=colWidth;
                }
            }
            
            // add table
		    AttributesImpl tableAttr = new AttributesImpl();
		    tableAttr.addAttribute("", "", "class", "", tableClass);
		    tHandler.startElement("", "", "table", tableAttr);

		    /**** For Headers ********/
            // add table head
            tHandler.startElement("", "", "thead", null);
            // Header cells use th; the serial number heading comes first when serial numbers are
            // shown, then one localized display name per column.
            if(shouldAddTableHeader){
                tHandler.startElement("", "", "tr", null);
                if(showSerialNo)
                	setValueToCell(rb.getString("admp.reports.common.export.Serial_no"),"th");
				for(int i=0;i<columns.size();i++)
                {
                    HashMap col = FcJSONUtility.getMapFromObject(columns.get(i));
                	String colName = rb.getString((String) col.get("ATTRIB_DISP_NAME"));
                	setValueToCell(colName, "th");     
                }
                
                shouldAddTableHeader = false;
                tHandler.endElement("", "", "tr");
            }   
            tHandler.endElement("", "", "thead");
            /*************Adding the results ********************/

            tHandler.startElement("", "", "tbody", null);
            // A relational column whose ATTRIB_LDAP_NAME equals viewOf is read from the row itself
            // rather than from the multi-valued data; the default "default" applies when viewOf is
            // absent.
            String viewOf ="default";
	    if(inputParams.containsKey("viewOf")){
	         viewOf = (String)inputParams.get("viewOf");
	    }
        	for (int i=0;i<list.size();i++)
    		{
                tHandler.startElement("", "", "tr", null);
    			HashMap result =FcJSONUtility.getMapFromObject(list.get(i));
    			Hashtable multipleValuesHash=null;
    			// multipleValuesSids maps a row's tableKey value to that row's Hashtable of
    			// multi-valued data; tableKey is taken from inputParams if still unset.
    			if(multipleValuesSids != null && !multipleValuesSids.isEmpty()) {
    				if(tableKey == null) {
    					tableKey = (String) inputParams.get("tableKey");
    				}
					Object uniqId = result.get(tableKey);
					multipleValuesHash = (Hashtable) multipleValuesSids.get(uniqId);
    			}
				if(showSerialNo){
					String val = "";
                	// The counter is local, so a caller continuing a report must pass the next
                	// start in serialNo.
                	val = String.valueOf(serialNo++);	
                	setValueToCell(val);
                }
    			for (int j=0;j< columns.size(); j++){
    				String value = "";
                    HashMap col = FcJSONUtility.getMapFromObject(columns.get(j));
    				Integer attribId = null;
    				boolean isPhotoAttribute=false;
    				// Columns with a nonzero RELATIONAL_TYPE take their value from getValue on the
    				// row's multi-valued hash by ATTRIB_ID.
    				if((col.get("RELATIONAL_TYPE") != null && (Integer)col.get("RELATIONAL_TYPE")!=0) && (!viewOf.equalsIgnoreCase((String)col.get("ATTRIB_LDAP_NAME"))))                            
    				{
					value = getValue(multipleValuesHash,(Integer) col.get("ATTRIB_ID"));    					
    				}
                    else
    				{			  
                        Object val = null;                        
    					// Columns with an ATTRIB_ID are read by that id and passed through
    					// ExportUtil.fieldCustomization; otherwise ATTRIB_COLUMN_NAME names the
    					// row key and the raw value is used.
    					if(col.get("ATTRIB_ID") != null){
    						
							attribId =(Integer) col.get("ATTRIB_ID");
	    					Object columnName = result.get(attribId);
	    					val = columnName;
	    	                isPhotoAttribute= ExportUtil.isPhotoAttribute(col);
	    	                if(val != null)
	                        val=ExportUtil.fieldCustomization(attribId, val.toString(), rb, 1L, false);
    					} else if(col.get("ATTRIB_COLUMN_NAME") != null){
                                            String columnName = (String) col.get("ATTRIB_COLUMN_NAME");
                                            val = result.get(columnName);
                                            isPhotoAttribute= ExportUtil.isPhotoAttribute(col);
                               	}
                    			
                    	// Missing values are shown as "-" so empty cells stay visible.
                    	if(val == null) value = "-";
                    	else value = val.toString();
	                    	// A photo column writes its own td holding an img whose src is the
	                    	// value; isPhotoAttribute then skips the plain text cell below.
	                    	if(isPhotoAttribute){
	                    		tHandler.startElement("", "", "td", null);
	                    		AttributesImpl imgAttr = new AttributesImpl();
	                    		imgAttr.addAttribute("", "", "src", "", value);
	                    		imgAttr.addAttribute("", "", "class", "", "photo-column");
	                    		tHandler.startElement("", "", "img", imgAttr);
	                    		tHandler.endElement("", "", "img");
	                    		tHandler.endElement("", "", "td");
	                    	}
    				 
				}
                    if(!isPhotoAttribute){
                        setValueToCell(value);
                    }
    				
    			}
                tHandler.endElement("", "", "tr");			
    		}
        	tHandler.endElement("", "", "tbody");		
        	tHandler.endElement("", "", "table");	
        }catch(Exception e)
        {
        	e.printStackTrace();
        }
        // Returns 1 unless fillSummaryReport has run on this instance, in which case it returns 0.
        return summaryReportAdded;
    }
    
    @Override
    public void mergeFiles(ArrayList fileNameList, OutputStream outputStream,String password,String exportFileName){

        try{
            // Closing order mirrors opening: the wrapper div from addLogoAndTitle, then body, then
            // html; endDocument lets the transformer finish its output.
            tHandler.endElement("", "", "div");
            tHandler.endElement("", "", "body");
            tHandler.endElement("", "", "html");
			tHandler.endDocument();
            // Only the first file name in the list is passed on, with the output name built from
            // exportFileName and EXPORT_TYPE.
            if(outputStream != null)
                ExportUtil.saveExportedFile((String)fileNameList.get(0),password,exportFileName+"."+EXPORT_TYPE,outputStream);
            try{
            	// Closing the writer also closes the underlying FileOutputStream.
            	writer.flush();
				writer.close();
			}catch(Exception ex){
				System.out.println(ex.getMessage());
			}
			// Cleared so the next export on this instance opens a new file and starts a new
			// document.
			isInitialized = false;
	}catch(Exception e){
            e.printStackTrace();
        }
    }
    
    @Override
    protected String getSummaryFileName(String fileName){
    	// For example, "report" gives "report" followed by the localized summary text and ".html".
    	return fileName+ rb.getString("admp.reports.common.export.report_summary") + "." + EXPORT_TYPE;
    }
    
    @Override
    protected String getTempFileName(String fileName){
    	return fileName+"."+EXPORT_TYPE;
    }

    private void setValueToCell(String value) {
        setValueToCell(value, "td");
    }

    /**
     * Writes one element holding only text; with the html output method the transformer escapes
     * special characters in the text.
     */
    private void setValueToCell(String value, String element){
        try {
            tHandler.startElement("", "", element, null);
            tHandler.characters(value.toCharArray(), 0, value.length());
            tHandler.endElement("", "", element);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private String loadCssFile() {
        String styles = "";
        // product.home is preferred, with server.home as the fallback; the stylesheet is read from
        // lib/resources/export-styles.css under that directory.
        String productHome = System.getProperty("product.home");
        if (productHome == null) {
            productHome = System.getProperty("server.home");
        }
        String cssFileLocation = productHome + File.separator + "lib"+ File.separator + "resources"+ File.separator + "export-styles.css";
        try {
            // The bytes are decoded with the platform default charset; any read failure leaves
            // styles as an empty string.
            styles = new String(Files.readAllBytes(Paths.get(cssFileLocation)));
        } catch(Exception e) {
            e.printStackTrace();
        }
        return styles;
    }

}
