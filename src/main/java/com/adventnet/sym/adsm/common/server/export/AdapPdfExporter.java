/*
 * Writes a report export as one or more PDF files with iText. The constructor builds fonts and
 * template cells. initWriter opens a file and writes the summary block and an optional chart.
 * addRow appends each record to a growing table, plus any enabled sub-report tables beneath it,
 * and closeWriter flushes and closes everything. Rows are buffered in dataTable and written every
 * pdf_flush_rows_at rows; at pdf_split_file_at rows the file is closed and initWriter opens the
 * next. firstRowInFile makes the next addRow rebuild the column header table, both after a split
 * and after each sub-report.
 */
package com.adventnet.sym.adsm.common.server.export;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.JSONUtil;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdapPdfExporter extends AdapExporterInterface {
	Document document = null;
	PdfWriter writer = null;

	FileOutputStream fos = null;
	PdfPTable dataTable = null;
	/**
	 * Reusable cell templates: each addCell call copies the cell as it is at that moment, so the
	 * code can change the phrase, padding or colspan and add the same object again without
	 * altering cells already added.
	 */
	PdfPCell headerCell = null, subReportHeaderCell = null, dataCell = null;
	/**
	 * These fonts and colours are static, so every exporter instance shares them and each new
	 * constructor call replaces them; the footer event reads them when each page ends.
	 */
	static BaseFont baseFont = null;
	static Font reportNameFont = null, timeStringFont = null, productNameFont1 = null, productNameFont2 = null, pageNumberFont = null, headerFont = null, boldFont = null, tableHeaderFont = null;
	static Color headerBackgroundColor = null;
	static Font tableTextFont = null;
	static Color borderColor = null;

	public AdapPdfExporter(JSONObject exportObject, AdapExporterBgTask exportTask) {
		try {
			this.exportObject = exportObject;
			this.exportTask = exportTask;

			// A non-blank configured font file wins; otherwise the font and encoding follow the
			// language of the user's locale.
			if (!exportTask.exporter.pdf_font_file.trim().equals("")) {
				baseFont = BaseFont.createFont(exportTask.exporter.pdf_font_file, exportTask.exporter.pdf_font_encoding, true);
			} else {
				Locale locale = ResourceBundleMgr.getLocale(ResourceBundleMgr.getUserLocaleId((Long) exportObject.get("loginId")));
				String language = locale.getLanguage();
				String pdfEncoding = "CP1252";
				String pdfFont = "Helvetica";
				// ja and zh switch to CJK fonts with their matching UCS2 encodings, de keeps
				// Helvetica but uses CP1250, and every other language gets Helvetica with CP1252.
				if (("ja").equals(language)) {
					pdfFont = "KozMinPro-Regular";
					pdfEncoding = "UniJIS-UCS2-H";
				} else if (("zh").equals(language)) {
					pdfFont = "STSong-Light";
					pdfEncoding = "UniGB-UCS2-H";
				} else if (("de").equals(language)) {
					pdfEncoding = "CP1250";
				}
				baseFont = BaseFont.createFont(pdfFont, pdfEncoding, true);
			}
			// Page-level fonts use the configured size plus one, while table fonts use the size as
			// is; with pdf_font_size 8, titles and footer text come out at 9 and table cells at 8.
			reportNameFont = new Font(baseFont, exportTask.exporter.pdf_font_size + 1, Font.NORMAL, new Color(228, 34, 34));
			timeStringFont = new Font(baseFont, exportTask.exporter.pdf_font_size + 1, Font.NORMAL, Color.BLACK);
			productNameFont1 = new Font(baseFont, exportTask.exporter.pdf_font_size + 1, Font.NORMAL, new Color(0, 204, 0));
			productNameFont2 = new Font(baseFont, exportTask.exporter.pdf_font_size + 1, Font.NORMAL, Color.BLACK);
			pageNumberFont = new Font(baseFont, exportTask.exporter.pdf_font_size + 1, Font.NORMAL, Color.BLACK);
			headerFont = new Font(baseFont, exportTask.exporter.pdf_font_size + 1, Font.NORMAL, Color.BLACK);
			boldFont = new Font(baseFont, exportTask.exporter.pdf_font_size + 1, Font.BOLD, Color.BLACK);
			tableHeaderFont = new Font(baseFont, exportTask.exporter.pdf_font_size, Font.NORMAL, Color.BLACK);
			borderColor = new Color(155, 166, 109);
			headerBackgroundColor = new Color(192, 192, 192);
			tableTextFont = new Font(baseFont, exportTask.exporter.pdf_font_size, Font.NORMAL, Color.BLACK);
			dataCell = new PdfPCell();
			dataCell.setBorderColor(borderColor);
			dataCell.setPadding(4);
			setRunDir(dataCell);
			headerCell = new PdfPCell();
			headerCell.setBorderColor(borderColor);
			headerCell.setPaddingTop(10);
			headerCell.setPaddingBottom(10);
			headerCell.setBackgroundColor(headerBackgroundColor);
			subReportHeaderCell = new PdfPCell();
			subReportHeaderCell.setPadding(4);
			subReportHeaderCell.setBorderColor(borderColor);
			subReportHeaderCell.setBackgroundColor(new Color(239, 239, 229));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only the value 1 switches the cell to right-to-left; any other value keeps the default
	 * direction.
	 */
	private void setRunDir(PdfPCell cell) {
		if (exportTask.exporter.pdf_rundir_rtl == 1) {
			cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
		}
	}

	/**
	 * Opens a new output file and writes everything that comes before the data rows. addRow also
	 * calls it again for each split, so every split file gets its own summary block and chart.
	 */
	public void initWriter() throws Exception {
		super.initWriter();
		String saveFolder = exportObject.optString("saveFolder");
		String saveFile = exportObject.optString("saveFileFinal");
		// getPageSize reads colCount, so it has to run after super.initWriter.
		document = new Document(getPageSize());
		String password = exportObject.optString("password");
		// With splitting off the name is saveFile.pdf; with it on fileNo is incremented first, so
		// a counter at 0 produces saveFile_1.pdf, then _2 and so on. Each name is appended to
		// exportedFiles and the array is stored back on exportObject.
		if (exportTask.exporter.split_files_global_switch == 0) {
			fos = new FileOutputStream((saveFolder + saveFile) + ".pdf");
			exportedFiles.put((saveFile) + ".pdf");
		}
		else {
			fos = new FileOutputStream((saveFolder + saveFile) + "_" + (++fileNo) + ".pdf");
			exportedFiles.put((saveFile) + "_" + fileNo + ".pdf");
		}
		exportObject.put("exportedFiles", exportedFiles);

		writer = PdfWriter.getInstance(document, fos);
		// The same password serves as user and owner password, and readers get only printing
		// rights under AES-128; the writer needs this before document.open.
		if (password.length() > 0)
		{  
			writer.setEncryption(password.getBytes(), password.getBytes(), PdfWriter.ALLOW_PRINTING | 
				PdfWriter.ALLOW_DEGRADED_PRINTING, PdfWriter.ENCRYPTION_AES_128);
		}

		// The page event is registered before open so that the first page also gets the header and
		// footer text.
		PdfFooter event = new PdfFooter(exportObject);
		writer.setPageEvent(event);
		document.open();
		Paragraph p = null;

		Criteria criteria1 = new Criteria(Column.getColumn("Rebranding","ID"),22,0);
		DataObject dataObject1 = CommonUtil.getPersistence().get("Rebranding",criteria1);
		Row row1 = dataObject1.getRow("Rebranding");
		// When this Rebranding row is missing, neither layout runs and the file starts straight
		// with the chart or the data.
		if(row1 != null)
		{
			String isShowPdfcoverlogo = (String) row1.get("VALUE");
			if(isShowPdfcoverlogo.equals("true"))
			{

				String currentPath = System.getProperty("user.dir");
				// Drops the last three characters of the working directory (for example X\bin
				// becomes X\) before appending the image path.
				currentPath = currentPath.substring(0,currentPath.length()-3);

				Criteria criteria = new Criteria(Column.getColumn("Rebranding","NAME"),"ChangeImage3",0);
				DataObject dataObject = CommonUtil.getPersistence().get("Rebranding",criteria);
				Row row = dataObject.getRow("Rebranding");
				String rebrandImgPath = (String) row.get("VALUE");
				// A stored value ending in the default image name uses the bundled image.
				// Otherwise the customer image is used, with the extension taken from the stored
				// value's suffix; any suffix other than .png or .jpeg falls back to .jpg.
				if(rebrandImgPath.endsWith("pdf-adap.jpg")) {
					currentPath += "webapps\\adap\\assets\\images\\pdf-adap.jpg";
				}else {
					String imgExtension=".jpg";
					if(rebrandImgPath.endsWith(".jpg"))
					{
						imgExtension=".jpg";
					}
					else if(rebrandImgPath.endsWith(".png"))
					{
						imgExtension=".png";
					}
					else if (rebrandImgPath.endsWith(".jpeg"))
					{
						imgExtension=".jpeg";
					}
					currentPath += "webapps\\adap\\assets\\images\\customerimages\\rebrandImage3" + imgExtension;
				}

				Image img = Image.getInstance(currentPath);

				float width = document.getPageSize().getWidth();
				float height = document.getPageSize().getHeight();
				// With default 36-unit margins on A3 (842 by 1191), the image is scaled to 770 by
				// 1083 and drawn at (36, 60) on the under-content layer, so the summary text
				// prints on top of it.
				float documentWidth = width - document.leftMargin() - document.rightMargin();
				float documentHeight = height - 2 * document.topMargin() - document.bottomMargin();

				img.scaleAbsolute(documentWidth, documentHeight);
				img.setAbsolutePosition(36.0f, 60f);
				writer.getDirectContentUnder().addImage(img);

				document.addTitle(exportObject.optString("reportName"));
				document.addSubject(exportObject.optString("annotation","-"));
				document.addKeywords("CalvoDex ADAuditPlus");
				document.addAuthor("CalvoDex ADAuditPlus");
				document.addCreator("CalvoDex ADAuditPlus");

				//add an empty line
				p = new Paragraph("\n");
				document.add(p);

				//add space for the cover image (one line per 50 units of page height)
				int noOfLinesGap = (int) Math.ceil(height/50);
				for(int i=0;i<noOfLinesGap;i++)
				{
					document.add(new Paragraph("\n"));
				}

				// The cover layout indents each label cell by a third of the page width (about 281
				// units on A3) and resets the padding to 0 for its value cell, so the block sits
				// right of centre.
				float paddingLeftValue = width/3;
				PdfPTable docHeaderTable = new PdfPTable(2);
				docHeaderTable.setSplitRows(false);
				docHeaderTable.setWidthPercentage(100);
				docHeaderTable.setWidths(new float[]{1.5f, 1.0f});
				docHeaderTable.setSpacingAfter(30.0f);
				PdfPCell cell = new PdfPCell();
				cell.setBorder(0);
				cell.setPaddingTop(10);
				cell.setPaddingLeft(paddingLeftValue);
				cell.setPhrase(new Phrase(exportObject.optString("Text_Domain_Name"),boldFont));
				docHeaderTable.addCell(cell);
				cell.setPhrase(new Phrase(": "+exportObject.optString("domainName","-"),headerFont));
				cell.setPaddingLeft(0);
				setRunDir(cell);
				docHeaderTable.addCell(cell);

				cell = new PdfPCell();
				cell.setBorder(0);
				cell.setPaddingLeft(paddingLeftValue);
				cell.setPhrase(new Phrase(exportObject.optString("Text_Annotation"),boldFont));
				docHeaderTable.addCell(cell);
				cell.setPhrase(new Phrase(": "+exportObject.optString("annotation","-"),headerFont));
				cell.setPaddingLeft(0);
				docHeaderTable.addCell(cell);

				cell = new PdfPCell();
				cell.setBorder(0);
				cell.setPaddingLeft(paddingLeftValue);
				cell.setPhrase(new Phrase(exportObject.optString("Text_Number_Of_Records"),boldFont));
				docHeaderTable.addCell(cell);
				cell.setPaddingLeft(0);
				cell.setPhrase(new Phrase(": "+exportObject.get("numberOfRecords"),headerFont));
				setRunDir(cell);
				docHeaderTable.addCell(cell);

				// The object row appears unless requireObjectName is explicitly false, and even
				// then only when objectName is non-empty.
				if(exportObject.optBoolean("requireObjectName",true))
				{
					String objectName = exportObject.optString("objectName");
					if(objectName != null && !objectName.equals(""))
					{
						cell = new PdfPCell();
						cell.setBorder(0);
						cell.setPaddingLeft(paddingLeftValue);
						cell.setPhrase(new Phrase(exportObject.optString("Text_Object_Names"),boldFont));
						docHeaderTable.addCell(cell);
						cell.setPaddingLeft(0);
						cell.setPhrase(new Phrase(": "+objectName,headerFont));
						setRunDir(cell);
						docHeaderTable.addCell(cell);
					}
				}
				if(exportObject.optBoolean("requireBusinessHour",true))
				{
					String businessHour = exportObject.optString("businessHour");
					// When bhName is present it is appended in brackets, e.g. " [Night]"; a
					// businessHour other than 1 or 2 adds no row at all.
					String bhName = exportObject.has("bhName") ? " [" + exportObject.get("bhName") + "]" : "";
					if(businessHour.equals("1"))
					{					
						cell = new PdfPCell();
						cell.setBorder(0);
						cell.setPaddingLeft(paddingLeftValue);
						cell.setPhrase(new Phrase(exportObject.optString("Text_Business_Hour_Setting"),boldFont));
						docHeaderTable.addCell(cell);
						cell.setPaddingLeft(0);
						cell.setPhrase(new Phrase(": "+exportObject.optString("Text_Business_Hour") + bhName,headerFont));
						setRunDir(cell);
						docHeaderTable.addCell(cell);
					}
					else if(businessHour.equals("2"))
					{					
						cell = new PdfPCell();
						cell.setBorder(0);
						cell.setPaddingLeft(paddingLeftValue);
						cell.setPhrase(new Phrase(exportObject.optString("Text_Business_Hour_Setting"),boldFont));
						docHeaderTable.addCell(cell);
						cell.setPaddingLeft(0);
						cell.setPhrase(new Phrase(": "+exportObject.optString("Text_Non_Business_Hour") + bhName,headerFont));
						setRunDir(cell);
						docHeaderTable.addCell(cell);
					}
				}

				String filterValue = exportObject.optString("filterValue");
				// Both an empty filter and the placeholder "-" suppress the filter row; the search
				// query below follows the same rule.
				if(filterValue != null && !filterValue.equals("") && !filterValue.equals("-"))
				{
					cell = new PdfPCell();
					cell.setBorder(0);
					cell.setPaddingLeft(paddingLeftValue);
					cell.setPhrase(new Phrase(exportObject.optString("Text_Filter"),boldFont));
					docHeaderTable.addCell(cell);
					cell.setPaddingLeft(0);
					cell.setPhrase(new Phrase(": "+filterValue,headerFont));
					setRunDir(cell);
					docHeaderTable.addCell(cell);
				}

				String searchQueryText = exportObject.optString("searchQueryText");

				if(!searchQueryText.isEmpty() && !searchQueryText.equals("-"))
				{
					cell = new PdfPCell();
					cell.setBorder(0);
					cell.setPaddingLeft(paddingLeftValue);
					cell.setPhrase(new Phrase(exportObject.optString("Text_Search_Query"),boldFont));
					docHeaderTable.addCell(cell);
					cell.setPaddingLeft(0);
					cell.setPhrase(new Phrase(": "+searchQueryText,headerFont));
					setRunDir(cell);
					docHeaderTable.addCell(cell);
				}
				cell = new PdfPCell();
				cell.setBorder(0);
				cell.setPaddingBottom(10);
				cell.setPaddingLeft(paddingLeftValue);
				cell.setPhrase(new Phrase(exportObject.optString("Text_Generated_At"),boldFont));
				docHeaderTable.addCell(cell);
				cell.setPaddingLeft(0);
				cell.setPhrase(new Phrase(": " + exportObject.optString("generatedTime"),headerFont));
				setRunDir(cell);
				docHeaderTable.addCell(cell);

				document.add(docHeaderTable);
				// Starts a new page so the chart and data table begin after the cover page.
				document.newPage();

			}
			else
			{
				//to add title, annotation, number of records, object names
				document.addTitle(exportObject.optString("reportName"));
				document.addSubject(exportObject.optString("annotation","-"));
				document.addKeywords("CalvoDex ADAuditPlus");
				document.addAuthor("CalvoDex ADAuditPlus");
				document.addCreator("CalvoDex ADAuditPlus");

				//add an empty line
				p = new Paragraph("\n");
				document.add(p);

				PdfPTable docHeaderTable = new PdfPTable(2);
				docHeaderTable.setSplitRows(false);
				docHeaderTable.setWidthPercentage(100);
				// The plain layout uses a 1:4 label-to-value split. Its first row has a top border
				// and its last row a bottom border (2), which frames the summary between two
				// rules.
				docHeaderTable.setWidths(new float[]{1f, 4f});
				docHeaderTable.setSpacingAfter(30.0f);

				PdfPCell cell = new PdfPCell();
				cell.setBorder(Rectangle.TOP);
				cell.setPaddingTop(10);
				cell.setPhrase(new Phrase(exportObject.optString("Text_Domain_Name"),headerFont));
				docHeaderTable.addCell(cell);
				cell.setPhrase(new Phrase(" : "+exportObject.optString("domainName","-"),headerFont));
				setRunDir(cell);
				docHeaderTable.addCell(cell);

				cell = new PdfPCell();
				cell.setBorder(0);
				cell.setPhrase(new Phrase(exportObject.optString("Text_Annotation"),headerFont));
				docHeaderTable.addCell(cell);
				cell.setPhrase(new Phrase(" : "+exportObject.optString("annotation","-"),headerFont));
				docHeaderTable.addCell(cell);

				cell = new PdfPCell();
				cell.setBorder(0);
				cell.setPhrase(new Phrase(exportObject.optString("Text_Number_Of_Records"),headerFont));
				docHeaderTable.addCell(cell);
				cell.setPhrase(new Phrase(" : "+exportObject.get("numberOfRecords"),headerFont));
				setRunDir(cell);
				docHeaderTable.addCell(cell);

				String objectName = exportObject.optString("objectName");
				if(objectName != null && !objectName.equals(""))
				{
					cell = new PdfPCell();
					cell.setBorder(0);
					cell.setPhrase(new Phrase(exportObject.optString("Text_Object_Names"),headerFont));
					docHeaderTable.addCell(cell);
					cell.setPhrase(new Phrase(" : "+objectName,headerFont));
					setRunDir(cell);
					docHeaderTable.addCell(cell);
				}
				String businessHour = exportObject.optString("businessHour");
				String bhName = exportObject.has("bhName") ? " [" + exportObject.get("bhName") + "]" : "";
				if(businessHour.equals("1"))
				{					
					cell = new PdfPCell();
					cell.setBorder(0);
					cell.setPhrase(new Phrase(exportObject.optString("Text_Business_Hour_Setting"),headerFont));
					docHeaderTable.addCell(cell);
					cell.setPhrase(new Phrase(" : "+exportObject.optString("Text_Business_Hour") + bhName,headerFont));
					setRunDir(cell);
					docHeaderTable.addCell(cell);
				}
				else if(businessHour.equals("2"))
				{					
					cell = new PdfPCell();
					cell.setBorder(0);
					cell.setPhrase(new Phrase(exportObject.optString("Text_Business_Hour_Setting"),headerFont));
					docHeaderTable.addCell(cell);
					cell.setPhrase(new Phrase(" : "+exportObject.optString("Text_Non_Business_Hour") + bhName,headerFont));
					setRunDir(cell);
					docHeaderTable.addCell(cell);
				}

				String filterValue = exportObject.optString("filterValue");
				if(filterValue != null && !filterValue.equals("") && !filterValue.equals("-"))
				{
					cell = new PdfPCell();
					cell.setBorder(0);
					cell.setPhrase(new Phrase(exportObject.optString("Text_Filter"),headerFont));
					docHeaderTable.addCell(cell);
					cell.setPhrase(new Phrase(" : "+filterValue,headerFont));
					setRunDir(cell);
					docHeaderTable.addCell(cell);
				}

				cell = new PdfPCell();
				cell.setBorder(2);
				cell.setPaddingBottom(10);
				cell.setPhrase(new Phrase(exportObject.optString("Text_Generated_At"),headerFont));
				docHeaderTable.addCell(cell);
				cell.setPhrase(new Phrase(" : " + exportObject.optString("generatedTime"),headerFont));
				setRunDir(cell);
				docHeaderTable.addCell(cell);

				document.add(docHeaderTable);
			}
		}

		//Insert graph
		String displayType = exportObject.optString("displayType");
		Hashtable<String, String> graphDetails = null;
		// Any display type other than TABLE (compared case-insensitively) asks createChart for an
		// image; a null result means no chart is drawn.
		if (!displayType.equalsIgnoreCase("TABLE"))
		{				
			graphDetails = createChart();
		}
		if(graphDetails!=null)
		{
			String imagePath = graphDetails.get("imagePath");
			String graphTitle = graphDetails.get("title");
			// The chart sits in a centred table at half the page width, with a grey title cell
			// above the image cell; the empty paragraph after it adds 20 units of space before the
			// data table.
			PdfPTable graphTable = new PdfPTable(1);
			graphTable.setWidthPercentage(50);
			graphTable.setHorizontalAlignment(Element.ALIGN_CENTER);
			PdfPCell graphCell1 = new PdfPCell();
			graphCell1.setBorder(Rectangle.BOX);
			graphCell1.setPadding(5);
			graphCell1.setPaddingTop(10);
			graphCell1.setPaddingBottom(10);
			graphCell1.setBackgroundColor(headerBackgroundColor);
			graphCell1.setPhrase(new Phrase(graphTitle,headerFont));
			graphCell1.setHorizontalAlignment(Element.ALIGN_CENTER);
			graphTable.addCell(graphCell1);
			PdfPCell graphCell2 = new PdfPCell();
			graphCell2.setBorder(Rectangle.BOX);
			graphCell2.setPadding(5);
			graphCell2.setHorizontalAlignment(Element.ALIGN_CENTER);	   
			com.lowagie.text.Image image = com.lowagie.text.Image.getInstance(imagePath);
			graphCell2.addElement(image);
			graphTable.addCell(graphCell2);
	
			document.add(graphTable);
			p = new Paragraph("");
			p.setSpacingBefore(20);
			document.add(p);
		}
	}

	public int addRow(String[] lineVariables) throws Exception {
		reportData = lineVariables;
		subReportData = null;
		// Once the file holds exactly pdf_split_file_at rows, the table is marked complete and a
		// right-aligned continued note is added. The document is closed and initWriter opens the
		// next file, and the counters reset so the incoming row starts a fresh header table there.
		if (fileRowCounter == exportTask.exporter.pdf_split_file_at) {
			dataTable.setComplete(true);
			Paragraph p = new Paragraph(exportObject.optString("Text_Continued"), pageNumberFont);
			p.setSpacingBefore(10);
			p.setAlignment(Element.ALIGN_RIGHT);
			document.add(p);
			document.close();
			initWriter();
			firstRowInFile = true;
			fileRowCounter = 0;
		}
		// Set after a split, after a sub-report, and at the start, so the column header table is
		// rebuilt before this row's cells are added.
		if (firstRowInFile) {
			initHeaderRow();
			firstRowInFile = false;
		}
		totalRowCounter++;
		fileRowCounter++;
		String value;

		// The loop uses columnIndexMapping as it stands after this call. A null mapping entry
		// drops that column, and a null from transformData drops the cell, so no empty cell is
		// added in either case.
		getFetchMode(reportData);		
		for (int j=0; j<reportData.length; j++)
		{
			if (columnIndexMapping[j] == null)
				continue;
			value = reportData[columnIndexMapping[j]];
			value = transformData(value, columnIndexMapping[j], exportObject.getLong("loginId"));

			if (value == null)
				continue;

			dataCell.setPhrase(new Phrase(value, tableTextFont));
			dataTable.addCell(dataCell);
		}

		// Sub-reports are written only when this export has them and the global setting is
		// non-zero.
		if(isSubReportExport && exportTask.exporter.export_with_subreport != 0)
		{
			addSubReportData();
		}

		// The table is handed to the document only every pdf_flush_rows_at rows, so this setting
		// must be non-zero or the modulo throws ArithmeticException; rows added since the last
		// flush are written by closeWriter or a sub-report.
		if (totalRowCounter % exportTask.exporter.pdf_flush_rows_at == 0) 
		{
			document.add(dataTable);
		}

		return totalRowCounter;
	}

	/**
	 * Writes out the rows buffered so far and closes the main table. It then starts a table as
	 * wide as the sub-report, with a grey title cell spanning all its columns followed by one
	 * light cell per column name.
	 */
	public void initSubHeader(ArrayList<String> columnDisplayStrings, String columnDisplayName) throws Exception
	{
		document.add(dataTable);
		dataTable.setComplete(true);

		dataTable = new PdfPTable(columnDisplayStrings.size());
		dataTable.setWidthPercentage(100);
		dataTable.setComplete(false);

		subReportHeaderCell.setBackgroundColor(headerBackgroundColor);
		subReportHeaderCell.setPhrase(new Phrase(columnDisplayName, tableHeaderFont));
		subReportHeaderCell.setColspan(columnDisplayStrings.size());
		dataTable.addCell(subReportHeaderCell);

		// The colspan and colour are reset after the title cell is copied into the table, so the
		// template is ready for the single-column name cells.
		subReportHeaderCell.setColspan(1);
		subReportHeaderCell.setBackgroundColor(new Color(239, 239, 229));

		//subReport Header
		for (int i=0; i<columnDisplayStrings.size(); i++) 
		{
			subReportHeaderCell.setPhrase(new Phrase(columnDisplayStrings.get(i	), tableTextFont));
			dataTable.addCell(subReportHeaderCell);
		}
	}

	/**
	 * For each sub-report not skipped, picks one of three data sources. SCRIPT_DATA writes the raw
	 * text as one cell, text starting with "[" is parsed as a JSON array of objects, and anything
	 * else except "no_change" is fetched through getSubReportRows. Empty results add nothing.
	 */
	public void addSubReportData() throws Exception
	{
		ArrayList<String[]> subReportRows = null;
		for (int k = 0; k < subReport.size(); k++) 
		{
			if(shouldSkipSubReport(k))
			{
				continue;
			}

			ArrayList<String> columnDisplayStrings = subReport.get(k).getColumnDisplayStrings();
			ArrayList<String> columnAliasStrings = subReport.get(k).getColumnAliasStrings(); 

			// Treats a null value as empty text, so the string checks below cannot fail on null
			// and an empty value falls through to the row fetch.
			subReportData = (subReportData != null) ? subReportData : "" ;

			if(!columnAliasStrings.isEmpty() && columnAliasStrings.get(0).equals("SCRIPT_DATA"))
			{				
				initSubHeader(columnDisplayStrings, subReport.get(k).getSubreportColumnName());

				String value	= subReportData;
				dataCell.setPhrase(new Phrase(value, tableTextFont));
				dataTable.addCell(dataCell);

				completeSubReport();
			}
			else if(subReportData.startsWith("[")) 
			{
				// Backslashes are doubled before parsing so they survive JSON unescaping as
				// literal characters; for example C:\dir is read back as C:\dir.
				subReportData = subReportData.replace("\\","\\\\");			//escape backslashes before parsing
				JSONArray aclchangesJSON = new JSONArray(subReportData);	//converting string to JSONArray
				if(aclchangesJSON.length() > 0) 
				{
					initSubHeader(columnDisplayStrings, subReport.get(k).getSubreportColumnName());
				}
				else
				{
					continue;
				}
				// Each array element becomes one row, with one cell per column alias in alias
				// order, so the cell count matches the header built from columnDisplayStrings.
				for(Object obj : JSONUtil.JSONArrayToList(aclchangesJSON)) 
				{
					for(Object object : columnAliasStrings) 
					{
						String value	= (String) (((HashMap)obj).get(object));
						dataCell.setPhrase(new Phrase(value, tableTextFont));
						dataTable.addCell(dataCell);
					}
				}
				completeSubReport();
			}
			else
			{
				if(!(subReportData.equals("no_change")) )
				{
					subReportRows = subReport.get(k).getSubReportRows(subReportUniqueId, reportData, exportObject.getLong("loginId"));
					if (!subReportRows.isEmpty())
					{
						initSubHeader(columnDisplayStrings, subReport.get(k).getSubreportColumnName());
					}
					else
					{
						continue;
					}	
					//subReport Data
					for(int i=0; i<subReportRows.size(); i++) 
					{
						String[] subReportRow = subReportRows.get(i);
						for(int j=0; j<subReportRow.length; j++) 
						{
							dataCell.setPhrase(new Phrase(subReportRow[j], tableTextFont));
							dataTable.addCell(dataCell);
						}
					}
					completeSubReport();
				}
			}
		}   
	}

	/**
	 * Writes and closes the sub-report table and adds a blank line. Setting firstRowInFile makes
	 * the next addRow start a new main table with its column header, because dataTable now holds
	 * the finished sub-report.
	 */
	private void completeSubReport() throws Exception
	{
		document.add(dataTable);
		dataTable.setComplete(true);
		Paragraph p = new Paragraph("\n");
		document.add(p);
		firstRowInFile = true;
	}

	public void closeWriter() throws Exception {
		//dataTable == null if no row was added
		if(dataTable != null){
			if(dataTable.size() != 0) {
				document.add(dataTable);
			}
			dataTable.setComplete(true);
		}
		// With no rows at all, a centred no-data line is written so the PDF still has body
		// content.
		if (totalRowCounter == 0)//No Data Available
		{
			Paragraph p = new Paragraph(exportObject.optString("Text_No_Data_Available"));
			p.setAlignment(Element.ALIGN_CENTER);
			document.add(p);
		}
		// The document is closed before the writer and stream, then exportedFiles is stored again
		// so the caller sees every split file name.
		document.close();
		writer.close();
		fos.close();
		exportObject.put("exportedFiles", exportedFiles);
	} 

	/**
	 * Each close has its own try block, so a failure closing one resource still lets the others be
	 * attempted.
	 */
	public void unInitWriter() { 
		try {
			if(document != null) {
				document.close();
			}  
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if(fos != null) {
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if(writer != null) {
				writer.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * pdf_paper_size takes the form size or size:landscape, e.g. A4:landscape gives a rotated A4.
	 * auto chooses by column count: more than 15 gives A1, 9 to 15 gives A2, and 8 or fewer gives
	 * A3, so 10 columns land on A2.
	 */
	private Rectangle getPageSize() throws Exception {
		String[] pageSizeArr = exportTask.exporter.pdf_paper_size.split(":");
		String pageSizeStr = pageSizeArr[0].trim();
		Rectangle pageSizeValue = null;
		if (pageSizeStr.equals("auto")) {
			if (colCount > 15)
				pageSizeValue = PageSize.getRectangle("A1");
			else if (colCount > 8)
				pageSizeValue = PageSize.getRectangle("A2");
			else
				pageSizeValue = PageSize.getRectangle("A3");
		}
		else {
			pageSizeValue = PageSize.getRectangle(pageSizeStr);
		}
		Boolean isLandscape = false;
		if ((pageSizeArr.length == 2) && pageSizeArr[1].trim().equalsIgnoreCase("landscape")) {
			isLandscape = true;
		}

		if (isLandscape) {
			return pageSizeValue.rotate();
		} else {
			return pageSizeValue;
		}
	}

	/**
	 * Builds a fresh main table with one column per colCount, repeating its header row on each
	 * page; colHeaders must supply exactly colCount labels for the header to fill one row.
	 */
	void initHeaderRow() throws Exception {
		super.initHeaderRow();
		dataTable = new PdfPTable(colCount);
		dataTable.setWidthPercentage(100);
		dataTable.setComplete(false);
		dataTable.setHeaderRows(1);//repeats the header row on every page
		for (int j = 0; j < colHeaders.length; j++) {
			headerCell.setPhrase(new Phrase(colHeaders[j], tableHeaderFont));
			dataTable.addCell(headerCell);
		}
	}

	/**
	 * Draws the running header and footer on each page. The report name sits at top left and the
	 * optional timeString at top right, 10 units above the top margin. The product label sits at
	 * bottom left and the page number at bottom right, 10 units below the bottom margin.
	 */
	class PdfFooter extends PdfPageEventHelper {
		JSONObject exportObject = null;
		PdfFooter(JSONObject obj) {
			exportObject = obj;
		}

		public void onEndPage(PdfWriter writer, Document document) {
			try {
				PdfContentByte cb = writer.getDirectContent();
				Phrase repName = new Phrase(String.valueOf(exportObject.get("reportName")), reportNameFont);
				Phrase period = null;
				if(exportObject.has("timeString")) {
					period = new Phrase(String.valueOf(exportObject.get("timeString")), timeStringFont);
				}
				Chunk prod1 = new Chunk(exportObject.optString("Text_CalvoDex") + " ", productNameFont1);
				Chunk prod2 = new Chunk(exportObject.optString("Text_ADAuditPlus"), productNameFont2);
				Phrase prod = new Phrase();
				prod.add(prod1);
				prod.add(prod2);
				// pageNumber is incremented before it is printed, so a counter starting at 0
				// labels the first page 1.
				Phrase page = new Phrase(exportObject.optString("Text_Page") + " : " + ++pageNumber, pageNumberFont);
				ColumnText.showTextAligned(cb, Element.ALIGN_LEFT, repName, document.left(), document.top() + 10, 0);
				if(period != null) {
					ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, period, document.right(), document.top() + 10, 0);
				}
				ColumnText.showTextAligned(cb, Element.ALIGN_LEFT, prod, document.left(), document.bottom() - 10, 0);
				ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, page, document.right(), document.bottom() - 10, 0);	
			} catch (Exception e) {
				e.printStackTrace(); 
			}
		}
	} 
}
