/*
 * Prepares report scheduler data for the web client. getFormElements instantiates the UICreator
 * class named by each form-element map and renders its HTML cell, ordering cells by priority id;
 * getReportDetails feeds a report's form elements through it and files the result into a caller's
 * map grouped by category, then report id. getDIVXMLElement turns a schedule history list into
 * UTF-8 XML bytes.
 */
package com.adventnet.sym.adsm.auditing.webclient.reports.scheduler;

import com.adventnet.sym.adsm.auditing.server.reports.AuditReportAPI;
import com.adventnet.sym.adsm.auditing.server.reports.AuditReportParamsAPI;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.webclient.components.UICreator;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SchedulerBeanUtil {
	private static Logger reportLogger = Logger.getLogger("ReportLogger");
	
	/**
	 * Each map must carry UICreator (a class name), priorityId (a Long), attributeProps and
	 * new_row; the result maps priorityId to the htmlText and new_row. Any failure, such as an
	 * unknown class, ends the loop and returns the cells built so far, and a repeated priorityId
	 * keeps only the later cell.
	 */
	public static TreeMap getFormElements(ArrayList elementList) {
		TreeMap inputElement  = new TreeMap();
		try {
			Iterator iterator = elementList.iterator();
			
			while(iterator.hasNext()) {
				HashMap elementMap = (HashMap)iterator.next();
				String uiCreatorClass = (String)elementMap.get("UICreator");
				// The name is trimmed before loading, and the class needs a public no-argument
				// constructor for newInstance.
				Class classToInvoke = Class.forName(uiCreatorClass.trim());
				
				UICreator creator = (UICreator)classToInvoke.newInstance();
				
				Long priorityId = (Long)elementMap.get("priorityId");
				Properties attributeProps = (Properties)elementMap.get("attributeProps");
				String htmlText = creator.constructCell(attributeProps,null);
				HashMap tdMap = new HashMap();
				tdMap.put("htmlText",htmlText);
				tdMap.put("new_row",(Boolean)elementMap.get("new_row"));
				inputElement.put(priorityId,tdMap);
			}
			
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return inputElement;
	}
	/**
	 * Mutates categoryMap in place: categoryId maps to a map keyed by reportId holding reportName
	 * and inputParams. An existing entry for the report is reused with those two keys overwritten,
	 * so other keys already there survive; a new category gets a fresh map.
	 */
	public static void getReportDetails(HashMap categoryMap,Long reportId) throws Exception {
		HashMap reportDetailsMap = AuditReportAPI.getInstance().getReportDetailsMap(reportId);
		HashMap reportDetails = null;
		Long categoryId = (Long)reportDetailsMap.get("REPORT_CATEGORY_ID");
		String reportName = (String)reportDetailsMap.get("TITLE");
		ArrayList formElements = AuditReportParamsAPI.getReportFormElements(reportId,true);
		TreeMap inputElement = getFormElements(formElements);
		HashMap reportMap = (HashMap)categoryMap.get(categoryId);
		
		if(reportMap == null) {
			reportMap = new HashMap();
		}
		else {
			reportDetails = (HashMap)reportMap.get(reportId);
		}
		if(reportDetails == null){
			reportDetails = new HashMap();
		}
		reportDetails.put("reportName", reportName);
		reportDetails.put("inputParams",inputElement);
		reportMap.put(reportId,reportDetails);
		categoryMap.put(categoryId,reportMap);
		
	}
	public static ByteArrayOutputStream getDIVXMLElement(ArrayList historyList)throws Exception {

		DocumentBuilderFactory factory = com.adventnet.sym.adsm.common.server.util.CommonUtil.SecureDocumentFactory();
		factory.setValidating(true);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document document = builder.newDocument();
		Element data = document.createElement("data");
		document.appendChild(data);
		for(int i = 0; i < historyList.size(); i++){
			HashMap historyMap = (HashMap)historyList.get(i);
			Element child = document.createElement("child");
			// NodeId is the list position from 0; each entry needs fileStoragePath and a non-null
			// scheduleTime, whose toString is stored, so three entries give NodeIds 0, 1 and 2.
			child.setAttribute("NodeId",Integer.valueOf(i).toString());
			child.setAttribute("fileStoragePath", (String)historyMap.get("fileStoragePath"));
			child.setAttribute("scheduleTime", historyMap.get("scheduleTime").toString());
			data.appendChild(child);

		}
		DOMSource source = new DOMSource(data);
		Transformer transformer = TransformerFactory.newInstance().newTransformer(); 
		// The returned bytes are UTF-8, so callers decoding the stream should use that charset.
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		ByteArrayOutputStream outNode = new ByteArrayOutputStream();
		StreamResult result = new StreamResult(outNode);
		transformer.transform(source,result);
		return outNode;
	}
}
