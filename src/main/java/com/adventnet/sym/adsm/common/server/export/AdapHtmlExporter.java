/*
 * Streams a report export into one HTML file, or into a series of numbered HTML files when
 * splitting is on, by feeding SAX events through an identity transformer set to HTML output.
 * initWriter opens the file and writes the doctype, a head with embedded CSS, a summary block of
 * report details and an optional chart image, and leaves the layout tables open. initHeaderRow
 * opens the data table with its column headings. addRow appends one table row per record, nests
 * subreport tables through addSubReportData, and moves to a new file when the per-file row count
 * reaches the split limit. closeWriter closes the open elements and the stream, so calls run
 * initWriter, then addRow repeatedly, then closeWriter, all sharing tHandler, writer and the
 * inherited counters.
 */
package com.adventnet.sym.adsm.common.server.export;

import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.JSONUtil;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.logging.Logger;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.helpers.AttributesImpl;

/**
 *
 * Generates HTML Reports
 */
public class AdapHtmlExporter extends AdapExporterInterface{
    /**
     * Used for the transformer's encoding property and for the OutputStreamWriter, so the declared
     * and actual encodings match; the meta charset in the head is a separate literal and does not
     * follow this field.
     */
    String encoding = "UTF-8";
    /**
     * Opened once per output file in initWriter and closed with the writer in closeWriter, since
     * closing an OutputStreamWriter also closes the stream it wraps.
     */
    FileOutputStream fos = null;
    OutputStreamWriter writer = null;
    StreamResult streamResult = null;
    SAXTransformerFactory saxFactory = null;
    /**
     * Receives every element and text event; it stays bound to the current file's writer until
     * initWriter replaces it for the next split file.
     */
    TransformerHandler tHandler = null;
    /**
     * Records not yet counted in any file's "number of records" cell; with splitting on, each
     * file's header subtracts the split size from it until the remainder fits.
     */
    Integer remainingNoOfRecords = 0;
    /**
     * Constructor
     *
     * @param exportObject - parameters for export
     * @param exportTask - instance of AdapExporterBgTask which holds the context for current export operation
     */
        public AdapHtmlExporter(JSONObject exportObject,AdapExporterBgTask exportTask){
            // A failure here is only printed: the exporter and task fields already set stay set,
            // and remainingNoOfRecords keeps its initial 0.
            try {
                this.exportObject = exportObject;
                this.exportTask = exportTask;
                // org.json getInt throws when the key is missing or not numeric, which lands in
                // the catch below.
                remainingNoOfRecords = exportObject.getInt("numberOfRecords");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        @Override
        public void initWriter()  throws Exception{
            // Base-class setup runs before any file or transformer is created.
            super.initWriter();
            // Create a transformation handler which will write a document as it is generated
            saxFactory = (SAXTransformerFactory)TransformerFactory.newInstance();
            tHandler = saxFactory.newTransformerHandler();
            // Configure the transformer for very nice output
            Transformer transformer = tHandler.getTransformer();
            // The html output method makes the serializer follow HTML rules, such as writing void
            // elements like meta and img without end tags.
            transformer.setOutputProperty(OutputKeys.METHOD, "html");
           transformer.setOutputProperty(OutputKeys.ENCODING,encoding);
            transformer.setOutputProperty(OutputKeys.INDENT,"yes");
            //initialize writer
            String saveFolder   = exportObject.optString("saveFolder");
            String saveFile     = exportObject.optString("saveFileFinal");
            // With splitting off, the single file is saveFolder+saveFile+".html"; with splitting
            // on, fileNo is pre-incremented on every call, so successive files get successive
            // suffixes such as report_1.html then report_2.html. saveFolder is joined without a
            // separator, so it must already end with one.
            if (exportTask.exporter.split_files_global_switch == 0) {
                fos = new FileOutputStream(saveFolder+saveFile+".html");
                // To maintain the list of exported files
                exportedFiles.put(saveFile + ".html");
            } else {
                fos = new FileOutputStream(saveFolder+saveFile+"_"+ (++fileNo) +".html");
                // To maintain the list of exported files
                exportedFiles.put(saveFile +"_"+ fileNo +".html");
            }
            writer = new OutputStreamWriter(fos,encoding);
            // Prepare the xml transformation
            streamResult = new StreamResult(writer);
            tHandler.setResult(streamResult);
            // Stored back on every call so the caller sees the list including the file just
            // opened.
            exportObject.put("exportedFiles", exportedFiles);

            // The doctype is written straight to the writer, ahead of anything the handler
            // serializes, and flushed so it reaches the file first.
            writer.write("<!DOCTYPE html>\n");
            writer.flush();
            tHandler.startDocument();
            // The html and body elements, the outer table with its row and 800-wide cell, and the
            // info table are all still open when this method returns; addRow and closeWriter close
            // them, so start and end calls across these methods must stay balanced.
            tHandler.startElement("", "", "html", null);

            tHandler.startElement("", "", "head", null);

            // The charset value is a literal, independent of the encoding field.
            AttributesImpl atts = new AttributesImpl();
            atts.addAttribute("", "", "charset","", "UTF-8");

            tHandler.startElement("", "", "meta", atts);
            tHandler.startElement("","","title",null);
            tHandler.endElement("","","title");

            atts = new AttributesImpl();
            atts.addAttribute("", "", "type","", "text/css");
            tHandler.startElement("","","style",atts);
            // The CSS is embedded so the file renders on its own; later markup relies on its
            // classes table, table-sm, bg_1, border_1, border_2, table_type_1 and table_type_2.
            String style = "html, body, div, span, applet, object, iframe,\r\n" +
            				"h1, h2, h3, h4, h5, h6, p, blockquote, pre,\r\n" +
            				"a, abbr, acronym, address, big, cite, code,\r\n"+
            				"del, dfn, em, img, ins, kbd, q, s, samp,\r\n" +
            				"small, strike, strong, sub, sup, tt, var,\r\n" +
            				"b, u, i, center,\r\n" +
            				"dl, dt, dd, ol, ul, li,\r\n" +
            				"fieldset, form, label, legend,\r\n" +
            				"table, caption, tbody, tfoot, thead,\r\n" +
            				"article, aside, canvas, details, embed,\r\n" +
            				"figure, figcaption, footer, header, hgroup,\r\n" +
            				"menu, nav, output, ruby, section, summary,\r\n" +
            				"time, mark, audio, video {\r\n" +
            				"\tmargin: 0;\r\n" +
            				"\tpadding: 0;\r\n" +
            				"\tborder: 0;\r\n" +
            				"\tfont-size: 100%;\r\n" +
            				"\tfont: inherit;\r\n" +
            				"\tvertical-align: baseline;\r\n" +
            				"}\r\n" +
            				"tr,td,th{\r\n"+
            				"\t\tmargin: 0;\r\n" +
            				"\tpadding: 0;\r\n" +
            				"\tborder: 0;\r\n" +
            				"\tfont-size: 100%;\r\n" +
            				"\tfont: inherit;\r\n" +
            				"\r\n" +
            				"}\r\n" +
            				"/* HTML5 display-role reset for older browsers */\r\n" +
            				"article, aside, details, figcaption, figure,\r\n" +
            				"footer, header, hgroup, menu, nav, section {\r\n" +
            				"\tdisplay: block;\r\n" +
            				"}\r\n" +
            				"body {\r\n" +
            				"\tline-height: 1;\r\n" +
            				"}\r\n" +
            				"ol, ul {\r\n" +
            				"\tlist-style: none;\r\n" +
            				"}\r\n" +
            				"blockquote, q {\r\n" +
            				"\tquotes: none;\r\n" +
            				"}\r\n" +
            				"blockquote:before, blockquote:after,\r\n" +
            				"q:before, q:after {\r\n" +
            				"\tcontent: '';\r\n" +
            				"\tcontent: none;\r\n" +
            				"}\r\n" +
            				"table {\r\n" +
            				"\tborder-collapse: collapse;\r\n" +
            				"\tborder-spacing: 0;\r\n" +
            				"}\r\n" +
            				"    \r\n" +
            				"    \tbody,html{\r\n" +
            				"    \t\tfont-family: \"Verdana\",arial,sans-serif;\r\n" +
            				"    \t\tfont-size: 12px;\r\n" +
            				"    \t}\r\n" +
            				"    \ttable{\r\n" +
            				"    \t\ttext-align: left;\r\n" +
            				"    \t}\r\n" +
            				"    \t.table{width:100%;}\r\n" +
            				"    \t.table > tbody > tr > td,\r\n" +
            				"    \t.table > tbody > tr > th,\r\n" +
            				"    \t.table > thead > tr > td,\r\n" +
            				"    \t.table > thead > tr > td{\r\n" +
            				"    \t\tpadding:5px 10px;\r\n" +
            				"    \t}\r\n" +
            				"    \t.table-sm {width:100%;}\r\n" +
            				"    \t.table-sm > tbody > tr > td,\r\n" +
            				"    \t.table-sm > tbody > tr > th,\r\n" +
            				"    \t.table-sm > thead > tr > td,\r\n" +
            				"    \t.table-sm > thead > tr > td{\r\n" +
            				"    \t\tpadding:3px 0px;\r\n" +
            				"    \t}\r\n" +
            				"    \t.bg_1{background-color:#cacaca;}\r\n" +
            				"    \t.bg_2{background-color:#ccc;}\r\n" +
            				"    \t.border_1{border:1px solid #ccc;}\r\n" +
            				"    \t.border_2{border:1px solid #8a8989;}\r\n" +
            				"    \t.table_type_1{width:100%;}\r\n" +
            				"    \t.table_type_1 > tbody > tr > td,\r\n" +
            				"    \t.table_type_1 > tbody > tr > th,\r\n" +
            				"    \t.table_type_1 > thead > tr > td,\r\n" +
            				"    \t.table_type_1 > thead > tr > td{\r\n" +
            				"    \t\tpadding:6px;\r\n" +
            				"    \t\tborder: 1px solid #9e9d9d\r\n" +
            				"    \t}\r\n" +
            				"    \t.table_type_1{\r\n" +
            				"    \t\tborder: 1px solid #9e9d9d;\r\n" +
            				"    \t}\r\n" +
            				"    \t.table_type_1 > tbody > tr > th,\r\n" +
            				"    \t.table_type_1 > tr > th,\r\n" +
            				"    \t.table_type_1 > thead > tr > td,\r\n" +
            				"    \t.table_type_1 > thead > tr > th{\r\n" +
            				"    \t\tbackground-color: #cacaca;\r\n" +
            				"    \t\t;\r\n" +
            				"    \t}\r\n" +
            				"    \t.table_type_2{width:100%;}\r\n" +
            				"    \t.table_type_2 > tbody > tr > td,\r\n" +
            				"    \t.table_type_2 > tbody > tr > th,\r\n" +
            				"    \t.table_type_2 > thead > tr > td,\r\n" +
            				"    \t.table_type_2 > thead > tr > td{\r\n" +
            				"    \t\tpadding:3px;\r\n" +
            				"    \t\tborder: 1px solid #b7bba6;\r\n" +
            				"    \t}\r\n" +
            				"    \t.table_type_2{\r\n" +
            				"    \t\tborder: 1px solid #b7bba6;\r\n" +
            				"    \t}\r\n" +
            				"    \t.table_type_2 > tbody > tr > th,\r\n" +
            				"    \t.table_type_2 > tr > th,\r\n" +
            				"    \t.table_type_2 > thead > tr > td,\r\n" +
            				"    \t.table_type_2 > thead > tr > th{\r\n" +
            				"    \t\tbackground-color: #e3e6d5;\r\n" +
            				"    \t}\r\n" +
            				"    \tstrong{font-weight:bold;}" +
            				"";
            tHandler.characters(style.toCharArray(), 0, style.length());
            tHandler.endElement("","","style");
            tHandler.endElement("","","head");
            tHandler.startElement("", "", "body", null);

            // Outer layout table with one row of three cells: an empty leading cell, the 800-wide
            // bordered content cell opened below, and an empty trailing cell written in
            // closeWriter.
            atts = new AttributesImpl();
            atts.addAttribute("", "", "width", "", "100%");
            atts.addAttribute("", "", "class", "", "table");
            tHandler.startElement("","","table",atts);
            	tHandler.startElement("", "", "tr", null);
            		tHandler.startElement("", "", "td", null);
            		tHandler.endElement("", "", "td");
            		atts = new AttributesImpl();
                    atts.addAttribute("", "", "width", "", "800");
                    atts.addAttribute("", "", "class", "", "border_1");
                    tHandler.startElement("", "", "td", atts);

                    //First  Info Table
                    atts = new AttributesImpl();
                    // This info table holds the summary rows, then the chart, then the data table
                    // and subreport tables added by later methods.
                    atts.addAttribute("", "", "class", "", "info-table table");
                    tHandler.startElement("","","table",atts);
                    	// These attributes go to the cell at the next step, not to the row, giving
                    	// a zero-height spacer that spans both columns.
                    	atts = new AttributesImpl();
                    	atts.addAttribute("", "", "colspan", "", "2");
                    	atts.addAttribute("", "", "height", "", "0");

                    	tHandler.startElement("", "", "tr", null);
                    		tHandler.startElement("", "", "td", atts);
                    		tHandler.endElement("", "", "td");
                    	tHandler.endElement("", "", "tr");

                    	AttributesImpl reportHeadTr = new AttributesImpl();
                    	reportHeadTr.addAttribute("", "", "valign", "", "middle");
                    	tHandler.startElement("", "", "tr", reportHeadTr);
                    		atts = new AttributesImpl();
                    		atts.addAttribute("", "", "class", "", "bg_1");
                    		atts.addAttribute("", "", "height", "", "20");
                    		tHandler.startElement("", "", "td", atts);
                    		// get() throws if reportName is absent, which aborts initWriter;
                    		// timeString falls back to "-" through optString.
                    		tHandler.characters(exportObject.get("reportName").toString().toCharArray(), 0,exportObject.get("reportName").toString().length());
                    		tHandler.endElement("", "", "td");

                    		tHandler.startElement("", "", "td", atts);
                    		tHandler.characters(exportObject.optString("timeString", "-").toCharArray(), 0,exportObject.optString("timeString", "-").length());
                    		tHandler.endElement("", "", "td");
                    	tHandler.endElement("", "", "tr");

                    	atts = new AttributesImpl();
                    	atts.addAttribute("", "", "colspan", "", "2");
                    	atts.addAttribute("", "", "height", "", "10");
                    	tHandler.startElement("", "", "tr", null);
                    		tHandler.startElement("", "", "td", atts);
                    		tHandler.endElement("", "", "td");
                    	tHandler.endElement("", "", "tr");

                    	// One cell spanning both columns holds a nested table whose rows are each
                    	// a label cell, a narrow colon cell and a value cell.
                    	atts = new AttributesImpl();
                    	atts.addAttribute("", "", "colspan", "", "2");
                    	tHandler.startElement("", "", "tr", null);
                    		tHandler.startElement("", "", "td", atts);
                    			atts = new AttributesImpl();
                    			atts.addAttribute("", "", "class", "", "info-table-column table-sm");
                    			tHandler.startElement("", "", "table", atts);
                    				tHandler.startElement("", "", "tr", null);
                    					atts = new AttributesImpl();
                    					atts.addAttribute("", "", "width", "", "150");
                    					tHandler.startElement("", "", "td", atts);
			                    			// Label texts come from the Text_* keys and are read
			                    			// with get(), so each must be present; generatedTime
			                    			// uses optString and becomes empty when missing.
			                    			tHandler.characters(exportObject.get("Text_Domain_Name").toString().toCharArray(), 0,exportObject.get("Text_Domain_Name").toString().length());
			                    			tHandler.endElement("", "", "td");

			                    			atts = new AttributesImpl();
					                    		atts.addAttribute("", "", "width", "", "10");
					                    		tHandler.startElement("", "", "td", atts);
						                    		tHandler.characters(":".toCharArray(), 0,":".length());
						                    		tHandler.endElement("", "", "td");
                    								tHandler.startElement("", "", "td", null);
													tHandler.characters(exportObject.get("domainName").toString().toCharArray(), 0, exportObject.get("domainName").toString().length());
													tHandler.endElement("", "", "td");
                    				tHandler.endElement("", "", "tr");
                    				tHandler.startElement("", "", "tr", null);
	                    				tHandler.startElement("", "", "td", null);
	                    				tHandler.characters(exportObject.get("Text_Annotation").toString().toCharArray(), 0, exportObject.get("Text_Annotation").toString().length());
	                    				tHandler.endElement("", "", "td");

					                    atts = new AttributesImpl();
					                    atts.addAttribute("", "", "width", "", "10");
					                    tHandler.startElement("", "", "td", atts);
					                    tHandler.characters(":".toCharArray(), 0,":".length());
					                    tHandler.endElement("", "", "td");

											tHandler.startElement("", "", "td", null);
											tHandler.characters(exportObject.get("annotation").toString().toCharArray(), 0, exportObject.get("annotation").toString().length());
											tHandler.endElement("", "", "td");
                    				tHandler.endElement("", "", "tr");
                    				tHandler.startElement("", "", "tr", null);
	                    				tHandler.startElement("", "", "td", null);
	                    				tHandler.characters(exportObject.get("Text_Generated_At").toString().toCharArray(), 0, exportObject.get("Text_Generated_At").toString().length());
	                    				tHandler.endElement("", "", "td");

					                    atts = new AttributesImpl();
					                    atts.addAttribute("", "", "width", "", "10");
					                    tHandler.startElement("", "", "td", atts);
					                    tHandler.characters(":".toCharArray(), 0,":".length());
					                    tHandler.endElement("", "", "td");

											tHandler.startElement("", "", "td", null);
											tHandler.characters(exportObject.optString("generatedTime").toCharArray(), 0, exportObject.optString("generatedTime").length());
											tHandler.endElement("", "", "td");
                    				tHandler.endElement("", "", "tr");

                    				// The search query row is written only when the text is
                    				// non-empty and not "-".
                    				String searchQueryText = exportObject.optString("searchQueryText");
                    				if (!searchQueryText.isEmpty() && !searchQueryText.equalsIgnoreCase("-")) {
                    				tHandler.startElement("", "", "tr", null);
	                    				tHandler.startElement("", "", "td", null);
	                    				tHandler.characters(exportObject.get("Text_Search_Query").toString().toCharArray(), 0, exportObject.get("Text_Search_Query").toString().length());
	                    				tHandler.endElement("", "", "td");

					                    atts = new AttributesImpl();
					                    atts.addAttribute("", "", "width", "", "10");
					                    tHandler.startElement("", "", "td", atts);
					                    tHandler.characters(":".toCharArray(), 0,":".length());
					                    tHandler.endElement("", "", "td");

											tHandler.startElement("", "", "td", null);
											tHandler.characters(searchQueryText.toCharArray(), 0, searchQueryText.length());
											tHandler.endElement("", "", "td");
                    				tHandler.endElement("", "", "tr");
                    				}
                    				
                    				// Only the values "1" and "2" add a business-hour row; any
                    				// other value, including a missing one read as empty, omits
                    				// it.
                    				String businessHour = exportObject.optString("businessHour");
                                    if (businessHour.equals("1") || businessHour.equals("2")) {
                                    	// For example, businessHour "2" with bhName present yields
                                    	// the Text_Non_Business_Hour text followed by " [" +
                                    	// bhName + "]"; without bhName, nothing is appended.
                                    	String bhName = exportObject.has("bhName") ? " ["+exportObject.get("bhName")+"]" : "";
				                    	String bhKey = businessHour.equals("1") ? exportObject.optString("Text_Business_Hour_Setting") : exportObject.optString("Text_Non_Business_Hour");
				                   
				                    	tHandler.startElement("", "", "tr", null);
		                    				tHandler.startElement("", "", "td", null);
		                    				// The label cell always shows the
		                    				// Text_Business_Hour_Setting text; only the value cell
		                    				// changes with the mode.
		                    				tHandler.characters(exportObject.optString("Text_Business_Hour_Setting").toString().toCharArray(), 0, exportObject.optString("Text_Business_Hour_Setting").toString().length());
		                    				tHandler.endElement("", "", "td");
		
						                    atts = new AttributesImpl();
						                    atts.addAttribute("", "", "width", "", "10");
						                    tHandler.startElement("", "", "td", atts);
						                    tHandler.characters(":".toCharArray(), 0,":".length());
						                    tHandler.endElement("", "", "td");
		
												tHandler.startElement("", "", "td", null);
												tHandler.characters((bhKey+bhName).toCharArray(), 0, (bhKey+bhName).length());
												tHandler.endElement("", "", "td");
	                    				tHandler.endElement("", "", "tr");
                                    }

                    				atts = new AttributesImpl();
                    				atts.addAttribute("", "", "width", "", "150");
                    				tHandler.startElement("", "", "tr", null);
	                    				tHandler.startElement("", "", "td", atts);
	                    				tHandler.characters(exportObject.get("Text_Number_Of_Records").toString().toCharArray(), 0, exportObject.get("Text_Number_Of_Records").toString().length());
	                    				tHandler.endElement("", "", "td");

					                    atts = new AttributesImpl();
					                    atts.addAttribute("", "", "width", "", "10");
					                    tHandler.startElement("", "", "td", atts);
					                    tHandler.characters(":".toCharArray(), 0,":".length());
					                    tHandler.endElement("", "", "td");

											tHandler.startElement("", "", "td", null);
											// Example with 2500 records and a split size of 1000:
											// the first file shows 1000 and leaves 1500, the
											// second shows 1000 and leaves 500, and the third
											// takes the else branch and shows 500.
											if (exportTask.exporter.split_files_global_switch == 1 && remainingNoOfRecords > exportTask.exporter.html_split_file_at){
												tHandler.characters((""+exportTask.exporter.html_split_file_at).toCharArray(), 0,("" + exportTask.exporter.html_split_file_at).length());
												remainingNoOfRecords = remainingNoOfRecords - exportTask.exporter.html_split_file_at;
											}else {
												tHandler.characters(remainingNoOfRecords.toString().toCharArray(), 0,remainingNoOfRecords.toString().length());
											}
											tHandler.endElement("", "", "td");	

                    				tHandler.endElement("", "", "tr");

		                    	tHandler.endElement("", "", "table");
                    		tHandler.endElement("", "", "td");
                    	tHandler.endElement("", "", "tr");
                    	
                    	// Zero-height spacer row separating the summary from the optional chart.
                    	atts = new AttributesImpl();
                    	atts.addAttribute("", "", "colspan", "", "2");
                    	atts.addAttribute("", "", "height", "", "0");
                    	tHandler.startElement("", "", "tr", null);
                    		tHandler.startElement("", "", "td", atts);
                    		tHandler.endElement("", "", "td");
                    	tHandler.endElement("", "", "tr");
                    //Graph
                    	Hashtable<String, String> graphDetails = null;
	                	// A missing displayType reads as empty, which is not "TABLE", so
	                	// createChart is still called; only a null result from createChart skips
	                	// the chart block.
	                	String displayType = exportObject.optString("displayType");
	                 	if(!displayType.equalsIgnoreCase("TABLE")){
	                 		graphDetails = createChart();
	                 	}
	                 	if(graphDetails != null){
	                 		String imagePath = graphDetails.get("imagePath");
	                 		String graphTitle = graphDetails.get("title");
	                 		// Only the text after the last backslash is kept, so the image is
	                 		// resolved relative to the HTML file; for example "C:\out\chart.png"
	                 		// gives "chart.png", and with no backslash lastIndexOf returns -1, so
	                 		// the whole path is kept.
	                 		String src = imagePath.substring(imagePath.lastIndexOf("\\")+1, imagePath.length() );
	                 		// The full image path is stored on exportObject for whoever handles
	                 		// the exported files.
	                 		exportObject.put("imageFilePath", imagePath);

	                 		tHandler.startElement("", "", "tr", null);
	                 			atts = new AttributesImpl();
	                 			atts.addAttribute("", "", "colspan", "", "2");
	                 			atts.addAttribute("", "", "align", "", "center");
	                 			tHandler.startElement("", "", "td", atts);
	                 			atts = new AttributesImpl();
	                 			atts.addAttribute("", "", "width", "", "400");
	                 			atts.addAttribute("", "", "class", "", "border_2");
	                 			tHandler.startElement("", "", "table", atts);
	                 			// The middle-aligned row attributes from the summary header are
	                 			// reused for both chart rows.
	                 			tHandler.startElement("", "", "tr", reportHeadTr);
	                 					atts = new AttributesImpl();
	                 					atts.addAttribute("", "", "height", "", "30");
	                 					atts.addAttribute("", "", "class", "", "bg_1");
	                 					atts.addAttribute("", "", "align", "", "center");
	                 					tHandler.startElement("", "", "td", atts);
	                 						tHandler.startElement("", "", "strong", atts);
	                 							tHandler.characters(graphTitle.toCharArray(), 0, graphTitle.length());
	                 						tHandler.endElement("", "", "strong");
	                 					tHandler.endElement("", "", "td");
	                 				tHandler.endElement("", "", "tr");

	                 				tHandler.startElement("", "", "tr", reportHeadTr);
	                 					AttributesImpl graphImg = new AttributesImpl();
	                 					graphImg.addAttribute("", "", "align", "", "center");
	                 					tHandler.startElement("", "", "td", atts);
	                 						atts = new AttributesImpl();
	                 						atts.addAttribute("", "", "src", "", src);
	                 						atts.addAttribute("", "", "alt", "", "Graph Not Loaded. Make sure the graph image is in same folder as the file");
	                 						tHandler.startElement("", "", "img", atts);
	                 						tHandler.endElement("", "", "img");
	                 					tHandler.endElement("", "", "td");
	                 			tHandler.endElement("", "", "tr");
	                 			tHandler.endElement("", "", "table");
	                 		tHandler.endElement("", "", "td");
	                 		tHandler.endElement("", "", "tr");

	                 	}
        }
        /**
         * Used to add a new row to the report
         *
         * @param lineVariables
         * @throws Exception
         */
        @Override
        public int addRow(String[] lineVariables) throws Exception{
                // subReportData is a field, so it is cleared for every row to keep a previous
                // row's subreport value from carrying over.
                reportData = lineVariables; // Report values in string array
                subReportData = null;
                // split report file based on the split_file_at value
                if (exportTask.exporter.split_files_global_switch == 1 && fileRowCounter >= exportTask.exporter.html_split_file_at) {
                    // closeWriter must finish the current file before initWriter opens the next,
                    // and the counter is reset in between so the next row does not trigger another
                    // rollover.
                    closeWriter();
                    fileRowCounter = 0;
                    initWriter();
                    firstRowInFile = true;
                }

                // Column headings are written once per file and again after any subreport block
                // sets the flag.
                if (firstRowInFile) {
                    initHeaderRow();
                    firstRowInFile = false;
                }
                tHandler.startElement("", "", "tr", null);

            getFetchMode(reportData);

                // The loop runs over reportData's length but reads the value at
                // columnIndexMapping[j], so the mapping needs at least that many entries and its
                // indexes must lie within reportData; null mappings skip the column.
                for (int j = 0; j < reportData.length; j++) {
                        if (columnIndexMapping[j] != null) {
                                String value = reportData[columnIndexMapping[j]];
                                value = transformData(value,columnIndexMapping[j], exportObject.getLong("loginId"));  //Transform data from native format to user format - eg. date,string etc.
                                // When transformData returns null no cell is written at all, so
                                // that row has fewer cells than there are headings.
                                if ( value != null) {
                                    tHandler.startElement("", "", "td", null);
                                    tHandler.characters(value.toCharArray(), 0, value.length());
                                    tHandler.endElement("", "", "td");
                                }
                        }

                }
                // totalRecordCounter counts only main records, while totalRowCounter and
                // fileRowCounter also grow with subreport output, so subreport lines count toward
                // the split limit.
                this.totalRecordCounter++;
                this.totalRowCounter++;
                this.fileRowCounter++;
                // Subreport tables are nested inside the current row, after its data cells.
                if(isSubReportExport && exportTask.exporter.export_with_subreport != 0) // Add Sub-reports
                    addSubReportData();

         tHandler.endElement("", "", "tr");

            // export with subreport should end with an attached cell
                if( exportObject.getLong("cvId") !=  DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:65").longValue()
                        && (totalRecordCounter == exportObject.getInt("numberOfRecords") ||  (exportTask.exporter.split_files_global_switch == 1 && fileRowCounter == exportTask.exporter.html_split_file_at))) {
            	
            	 tHandler.endElement("", "", "table");
                 tHandler.endElement("", "", "td");
                    // With subreports enabled, an extra empty cell is added before the row is
                    // closed.
                    if(isSubReportExport && exportTask.exporter.export_with_subreport != 0) {
                    	tHandler.startElement("", "", "td", null);
                        tHandler.endElement("", "", "td");
                    }
                    tHandler.endElement("", "", "tr");
            }
            // The running total includes the rows and cells counted by addSubReportData, not just
            // main records.
            return totalRowCounter;
        }

        /**
         * Cleanup actions for writer
         *
         * @throws Exception
         */
        @Override
       void closeWriter() throws Exception{
            // For the configured cvId, the data table is closed here instead of in addRow, and
            // only when records were expected; with zero records no header table was opened, so
            // there is nothing to close.
            if( exportObject.getLong("cvId") ==  DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:65").longValue()) {
                // export with subreport should end with an attached cell
            	
            	if(exportObject.getInt("numberOfRecords") > 0) {
            		 tHandler.endElement("", "", "table");
                     tHandler.endElement("", "", "td");
                     tHandler.endElement("", "", "tr");
            	}
            }

            // In subreport mode only an empty table pair is written; otherwise this closes the
            // info table and the 800-wide content cell opened in initWriter.
            if(isSubReportExport && exportTask.exporter.export_with_subreport != 0) {
            	tHandler.startElement("","","table",null);
            	tHandler.endElement("","","table");
            }
            else{
                tHandler.endElement("", "", "table");
                tHandler.endElement("", "", "td");
            }


            // The trailing empty cell mirrors the leading one; then the outer row, table, body and
            // html are closed, endDocument ends serialization, and closing the writer also closes
            // the file stream.
            tHandler.startElement("", "", "td", null);
            tHandler.endElement("", "", "td");
            tHandler.endElement("", "", "tr");
            tHandler.endElement("", "", "table");
            tHandler.endElement("", "", "body");
            tHandler.endElement("", "", "html");
            tHandler.endDocument();

            writer.close();
        }

    /**
     * Cleanup actions of writer
     * 
     * @throws Exception
     */
    @Override
    void unInitWriter() throws Exception{}

    /**
     * Add formatted header row
     *
     * @throws Exception
     */
    @Override
    void initHeaderRow() throws Exception{
        // Base-class header setup runs before colHeaders is read.
        super.initHeaderRow();


	        // The row, its two-column cell and the table_type_1 table stay open, with header cells
	        // placed directly in the table, so that addRow can append record rows; addRow or
	        // closeWriter closes them.
	        tHandler.startElement("", "", "tr", null);
	        AttributesImpl atts = new AttributesImpl();
	        atts.addAttribute("", "", "colspan", "", "2");
	        tHandler.startElement("", "", "td", atts);
	        atts = new AttributesImpl();
	        atts.addAttribute("", "", "class", "", "table_type_1");
	        tHandler.startElement("", "", "table", atts);
	        for (int j = 0; j < colHeaders.length; j++) {
	        	tHandler.startElement("", "", "th", null);
	            tHandler.characters(colHeaders[j].toCharArray(), 0, colHeaders[j].length());
	            tHandler.endElement("", "", "th");
	        }
}

    /**
     * Generates subreport data and adds the data to current row in report
     *
     * @throws Exception
     */
    public void addSubReportData() throws Exception{
    	// Each subreport that shouldSkipSubReport does not exclude may add one nested block to the
    	// current row.
    	for (int k=0 ; k < subReport.size(); k++) {
            if (!shouldSkipSubReport(k)) {
                ArrayList<String> columnDisplayStrings = subReport.get(k).getColumnDisplayStrings();
                ArrayList<String> columnAliasStrings = subReport.get(k).getColumnAliasStrings();
                // Null becomes empty so the equals checks below cannot throw; since addRow resets
                // the field to null, a value only remains if it was set between that reset and
                // this call.
                subReportData = subReportData != null ? subReportData : "";
                Logger.getLogger(AdapHtmlExporter.class.getName()).fine("subreport"+subReportData);
                // The branch is chosen in this order: a first alias of "SCRIPT_DATA" writes the
                // raw text in one cell; otherwise text starting with "[" is parsed as JSON;
                // otherwise anything but "no_change", including "" and "-", fetches rows;
                // "no_change" writes nothing.
                if (!columnAliasStrings.isEmpty() && columnAliasStrings.get(0).equals("SCRIPT_DATA")) {
                	
                	// Each branch builds the same wrapper: a plain table, a row and a cell holding
                	// a table_type_2 table with a Details heading and a row of column display
                	// names.
                	tHandler.startElement("","","table",null);
                	tHandler.startElement("","","tr",null);
	                AttributesImpl atts = new AttributesImpl();
					atts.addAttribute("", "", "colspan", "", "2");
					tHandler.startElement("", "", "td", null);
					AttributesImpl tableAtts = new AttributesImpl();
			        tableAtts.addAttribute("", "", "class", "", "table_type_2");
			        tHandler.startElement("", "", "table", tableAtts);
			       
                    // header row
                    	tHandler.startElement("", "", "tr", null);
                        // The colspan attributes built above apply to this Details heading cell,
                        // not to the wrapper cell.
                        tHandler.startElement("", "", "th", atts);
						tHandler.characters(exportObject.optString("Text_Details").toString().toCharArray(), 0, exportObject.optString("Text_Details").toString().length());
						tHandler.endElement("", "", "th");
	                	tHandler.endElement("", "", "tr");
                       	tHandler.startElement("", "", "tr", null);
                       	for (int i = 0; i < columnDisplayStrings.size(); i++) {
                            	tHandler.startElement("", "", "th", null);
	                            tHandler.characters(columnDisplayStrings.get(i).toString().toCharArray(), 0, columnDisplayStrings.get(i).toString().length());
	                            tHandler.endElement("", "", "th");
    	                    }
                           tHandler.endElement("", "", "tr");
                          // row
                        	tHandler.startElement("", "", "tr", null);
                        	tHandler.startElement("", "", "td", null);
                        	// The whole text goes into a single cell and counts as one row toward
                        	// both counters.
                        	tHandler.characters(subReportData.toCharArray(), 0, subReportData.length());
                        	tHandler.endElement("", "", "td");
                       	 totalRowCounter++;
                        fileRowCounter++;
                        tHandler.endElement("", "", "tr");

                        tHandler.endElement("", "", "table");
                        tHandler.endElement("", "", "td");
                        tHandler.endElement("", "", "tr");
                        // Setting the flag makes the next main row repeat the column headings,
                        // since this nested block sits between main records.
                        firstRowInFile = true;
                        tHandler.endElement("","","table");
                } else if (!subReportData.equals("") && !subReportData.equals("-")  && subReportData.startsWith("[")) {
                    // The JSON parser treats a single backslash as the start of an escape;
                    // doubling it keeps it literal, so text a\b becomes a\\b and parses back to
                    // a\b.
                    subReportData = subReportData.replace("\\", "\\\\"); // append other "\" for escaping
                    JSONArray aclchangesJSON = new JSONArray(subReportData);
                    // An empty array writes no block at all.
                    if (aclchangesJSON.length() > 0) {
               	tHandler.startElement("","","table",null);
                    	tHandler.startElement("","","tr",null);
		                AttributesImpl atts = new AttributesImpl();
						atts.addAttribute("", "", "colspan", "", "2");
						tHandler.startElement("", "", "td", null);
						AttributesImpl tableAtts = new AttributesImpl();
				        tableAtts.addAttribute("", "", "class", "", "table_type_2");
				        tHandler.startElement("", "", "table", tableAtts);
			       

		            // table header row
		            	tHandler.startElement("", "", "tr", null);
                        tHandler.startElement("", "", "th", atts);
						tHandler.characters(exportObject.optString("Text_Details").toString().toCharArray(), 0, exportObject.optString("Text_Details").toString().length());
						tHandler.endElement("", "", "th");
	                	tHandler.endElement("", "", "tr");
                       	tHandler.startElement("", "", "tr", null);
                       	for (int i = 0; i < columnDisplayStrings.size(); i++) {
                            	tHandler.startElement("", "", "th", null);
	                            tHandler.characters(columnDisplayStrings.get(i).toString().toCharArray(), 0, columnDisplayStrings.get(i).toString().length());
	                            tHandler.endElement("", "", "th");
    	                    }
                           tHandler.endElement("", "", "tr");
                       	
                       	 HashMap mp = null;
                        // Each element is expected to convert to a HashMap; cells follow
                        // columnAliasStrings order, so they line up by index with the
                        // columnDisplayStrings headings.
                        for (Object obj: JSONUtil.JSONArrayToList(aclchangesJSON)){
                            tHandler.startElement("", "", "tr", null);
                            mp = (HashMap)obj;
                            for (Object object : columnAliasStrings ){

                            tHandler.startElement("", "", "td", null);

							String value = (String) mp.get(object);

                            if(value != null) {

	                            tHandler.characters(value.toCharArray(), 0, value.length());
	
                            } else {
                                // A missing key still produces an empty cell, keeping the
                                // remaining columns aligned.
                                tHandler.characters(new char[0], 0, 0);
                            }
							tHandler.endElement("", "", "td");
							// The counters grow per cell, not per row: for example, 2 elements
							// with 3 aliases add 6.
							this.totalRowCounter++;
            				this.fileRowCounter++;
                            }
                            tHandler.endElement("", "", "tr");
                        	}

                        tHandler.endElement("", "", "table");
                        tHandler.endElement("", "", "td");
                        tHandler.endElement("", "", "tr");
                        firstRowInFile = true;
                        tHandler.endElement("","","table");

                    }
                } else if(!subReportData.equals("no_change")){
                    // Rows are fetched for this record using subReportUniqueId, the current
                    // reportData and the login id; an empty list writes no block.
                    ArrayList<String[]> subReportRows = subReport.get(k).getSubReportRows(subReportUniqueId, reportData, exportObject.getLong("loginId"));
                    if (!subReportRows.isEmpty()) {
                    	
                    	tHandler.startElement("","","table",null);
                    	tHandler.startElement("","","tr",null);
		                AttributesImpl atts = new AttributesImpl();
						atts.addAttribute("", "", "colspan", "", "2");
						tHandler.startElement("", "", "td", null);
						atts = new AttributesImpl();
				        atts.addAttribute("", "", "class", "", "table_type_2");
				        tHandler.startElement("", "", "table", atts);
			       

                        // table header row
                        tHandler.startElement("", "", "tr", null);
                        tHandler.startElement("", "", "th", null);
						tHandler.characters(exportObject.optString("Text_Details").toString().toCharArray(), 0, exportObject.optString("Text_Details").toString().length());
						tHandler.endElement("", "", "th");
		                tHandler.endElement("", "", "tr");
                       	tHandler.startElement("", "", "tr", null);
                            for (int i = 0; i < columnDisplayStrings.size(); i++) {
                                tHandler.startElement("", "", "th", null);
                                tHandler.characters(columnDisplayStrings.get(i).toString().toCharArray(), 0, columnDisplayStrings.get(i).toString().length());
                                tHandler.endElement("", "", "th");
                            }
                            tHandler.endElement("", "", "tr");
                        for (int i = 0; i < subReportRows.size(); i++) {
                             String[] subReportRow = subReportRows.get(i);
                        	tHandler.startElement("", "", "tr", null);
                            for (int j = 0; j < subReportRow.length; j++) {
                                // Fetched values are written as heading cells, and each one adds
                                // to both counters.
                                tHandler.startElement("", "", "th", null);
                             tHandler.characters(subReportRow[j].toString().toCharArray(), 0, subReportRow[j].toString().length());
                            tHandler.endElement("", "", "th");
                            totalRowCounter++;
                            fileRowCounter++;
                            }
                       tHandler.endElement("", "", "tr");
                        }

                        tHandler.endElement("", "", "table");
                        tHandler.endElement("", "", "td");
                        tHandler.endElement("", "", "tr");
                        firstRowInFile = true;
                        tHandler.endElement("","","table");
                    }
                }
            }
        }
    }
}
