/*
 * Carries one export job through the exporter queue: template URL, fill parameters, optional
 * exporter, callback with its arguments, and a priority that orders jobs.
 */
package com.adventnet.la.Reports;

import java.net.URL;
import java.util.HashMap;
import java.util.Properties;

import net.sf.jasperreports.engine.JRExporter;

public class ReportExportData implements Comparable<ReportExportData> {

	private URL jasPertemplate = null;
	private HashMap params = null;
	private JRExporter exporter = null;
	private Long priority = (long) 0;
	/**
	 * Starts as an empty Properties, so arguments can be added without a null check unless the
	 * setter replaces it.
	 */
	private Properties callBackargs = new Properties();
	private ReportsCallback callBack = null;

	/**
	 * A smaller priority sorts first and is taken from the PriorityBlockingQueue sooner; a null
	 * priority on either side throws NullPointerException.
	 */
	public int compareTo(ReportExportData object) {
		return priority.compareTo(object.priority);
	}

	public URL getJasPertemplate() {
		return jasPertemplate;
	}

	public void setJasPertemplate(URL jasPertemplate) {
		this.jasPertemplate = jasPertemplate;
	}

	public HashMap getParams() {
		return params;
	}

	public void setParams(HashMap params) {
		this.params = params;
	}

	public JRExporter getExporter() {
		return exporter;
	}

	public void setExporter(JRExporter exporter) {
		this.exporter = exporter;
	}
	
	public Long getPriority() {
		return priority;
	}

	public void setPriority(Long priority) {
		this.priority = priority;
	}

	public ReportsCallback getCallBack() {
		return callBack;
	}

	public void setCallBack(ReportsCallback callBack) {
		this.callBack = callBack;
	}

	public Properties getCallBackargs() {
		return callBackargs;
	}

	public void setCallBackargs(Properties callBackargs) {
		this.callBackargs = callBackargs;
	}
}
