/*
 * Builds drill-down links for clicks on pie, category and XY charts from a cached report
 * DataObject and a shared report-context map. Each generateLink variant turns the clicked point
 * into a value and calls getLink; when setJSMethod was given a name, it wraps the result as a
 * quoted JavaScript call. getLink reads the linked report from RBBGraphOptions and URL-encodes the
 * parameters. It also reads and writes the context map, copying "series" and "value" into
 * "prevSeries" and "prevValue" on each call. getLink is not called when there is no cache.
 */
package com.adventnet.la;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.la.util.DNSResolverThread;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import de.laures.cewolf.links.LinkGenerator;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;

import org.jfree.data.category.CategoryDataset;
import org.jfree.data.general.PieDataset;
import org.jfree.data.xy.XYDataset;

public class GLinkGenerator implements LinkGenerator {

    private static final Logger LOGGER =Logger.getLogger(GLinkGenerator.class.getName());
	private String rbbname = null;
	
	private DataObject cache = null;
	
	/**
	 * Default target, replaced only when the constructor gets a non-null baseLink.
	 */
	private String baseLink = "report.do?";

	private String jsMethod = null;
	
	private Map reportCtxt = null;
	
	private String reportId = null;
	
	private String profileName=null;
	
	/**
	 * Leaves rbbname and reportCtxt null; getLink needs both, so a generator with a cache needs
	 * one of the other constructors.
	 */
	public GLinkGenerator() {

	}

	public GLinkGenerator(String rbbname, DataObject cache, String baseLink) {
		this(rbbname, cache, baseLink, new HashMap());
	}

	/**
	 * reportCtxt must not be null, because it is read at once; a missing reportId becomes the text
	 * "null".
	 */
	public GLinkGenerator(String rbbname, DataObject cache, String baseLink, Map reportCtxt) {
		this.rbbname = rbbname;
		this.cache = cache;
		if (baseLink != null) {
			this.baseLink = baseLink;
		}
		
		this.profileName=(String)reportCtxt.get("displayName");
		this.reportCtxt = reportCtxt;
		this.reportId = reportCtxt.get("reportId")+"";
		LOGGER.log(Level.FINER, "GLinkGenerator: RBBNAME IS  {0}",this.rbbname);
	}

	/**
	 * Prepends "javascript:" to the given function name so that clicking a
	 * generated link calls that JS function with the link as its argument.
	 */
	public void setJSMethod(String jsMethod) {
		if (jsMethod != null) {
			this.jsMethod = "javascript:" + jsMethod;
		}
	}

    public String generateLink(Object data, int series, Object category) {
		String link = null;
		// The series row key is cast to String, so a row key of another type throws
		// ClassCastException.
		CategoryDataset dataset = (CategoryDataset) data;

		String seriesName = (String)dataset.getRowKey(series);

		link = (cache == null) ? null : getLink(category.toString(),seriesName);
		LOGGER.log(Level.FINER, "GLG: link is *  {0}", link);
		
		return (jsMethod == null) ? link : getJSLink(link);
    }

	public String generateLink(Object data, Object cat) {
		String link = null;
		PieDataset dataset = (PieDataset) data;

		link = (cache == null) ? null : getLink(cat.toString());
		LOGGER.log(Level.FINER, "GLG: link is *  {0}",link);
				
		return (jsMethod == null) ? link : getJSLink(link);
	}
	
	public String generateLink(Object data, int series, int item) {
		String link = null;
		XYDataset dataset = (XYDataset) data;

		// The clicked X value is passed as its double text; for example, 5 becomes "5.0".
		link = (cache == null) ? null : getLink(""+dataset.getXValue(series,item));
		LOGGER.log(Level.FINER, "GLG: link is *  {0}",link);
				
		return (jsMethod == null) ? link : getJSLink(link);

	}
	private String getLink(String criteriaValue) {
	return getLink(criteriaValue,null);
	}
	
	/**
	 * Copies the context's current series and value into prevSeries and prevValue before building,
	 * so they are appended below as the previous drill level.
	 */
	private String getLink(String criteriaValue,String seriesName) {
	if(reportCtxt.get("series") != null)
	{
	   reportCtxt.put("prevSeries",(String) reportCtxt.get("series"));
	}
	if(reportCtxt.get("value") != null)
	{
	   reportCtxt.put("prevValue",(String) reportCtxt.get("value"));
	}
	StringBuffer link = new StringBuffer(this.baseLink);
	// These two report names skip baseLink and go to the compliance tab page.
	if(rbbname.equals("Overrall Rules Report") || rbbname.equals("Config Changes Report"))
	{
		link = new StringBuffer("complianceTabReport.do?eeFwd=true&completeData=true&applyTimeCriteria=true");
		link.append("&");
		if (criteriaValue != null) {
			// quoteReplacement escapes backslashes and dollar signs in the value before the DNS
			// lookup.
			criteriaValue = Matcher.quoteReplacement(criteriaValue);
		}
		Object valueParam = DNSResolverThread.getInstance().getDNSValueSeries(criteriaValue);
		String key = valueParam.toString();
		String base = "RBBGNAME=";
		String linkrbb = "";
		Object linkingId = null;
		// For the rules report, only the keys UnUsed_Rules and Used_Rules select a linked report
		// and switch to an rbbname= parameter; any other key leaves the report name empty after
		// RBBGNAME=.
		if(rbbname.equals("Overrall Rules Report")){
			if (key.equals("UnUsed_Rules")) {
				linkrbb = "UnUsed Rules With ACEs";
				linkrbb = encodeString(linkrbb);
				base = "rbbname=";
			} else if(key.equals("Used_Rules")) {
				linkrbb = "Complete Used Rules";
				linkrbb = encodeString(linkrbb);
				base = "rbbname=";
			}
		}else {
			// A lookup failure is printed, and the report name stays empty.
			try{
				linkrbb = (String)cache.getFirstValue("RBBGraphOptions","LINKINGRBBGNAME");
				linkrbb = encodeString(linkrbb);
				base = "RBBGNAME=";
			} catch(Exception ee) {
				ee.printStackTrace();
			}
		}
		link.append(base);
		link.append(linkrbb);
		link.append("&value=");
		link.append(encodeString(key));
		link.append("&reportId=");
		link.append(encodeString(reportId));
		link.append("&RANGE=10");
		if(this.profileName != null)
		{
			link.append("&displayName=");
			link.append(encodeString(this.profileName));
		}
		return link.toString();
	}
		// With the default "report.do?", the base already holds '?', so '&' is added and the link
		// starts with "report.do?&".
		if(link.indexOf("?") < 0) {
			link.append("?");
		} else {
			link.append("&");
		}
		try {
			String base = "RBBGNAME=";
			String linkrbb =  (String) cache.getFirstValue("RBBGraphOptions","LINKINGRBBGNAME");
			// Without a group name, it falls back to the single-report name, which is replaced by
			// its ORDERID as RBBORDERID= when LINKINGRBBTable has a row for it.
			if(linkrbb == null) {
				linkrbb =  (String) cache.getFirstValue("RBBGraphOptions","LINKINGRBBNAME");
				base="RBBNAME=";
				Object linkingId = null;
				if (cache.containsTable("LINKINGRBBTable")) {
					Row linkingRow = cache.getRow("LINKINGRBBTable", new Criteria(new Column("LINKINGRBBTable","RBBNAME"),linkrbb,0));
					if (linkingRow != null) {
						linkingId = linkingRow.get("ORDERID");
					}
				}
				if(linkingId!=null) {
					linkrbb = linkingId+"";
					base = "RBBORDERID=";
				}
			}
			else {
				// A group name is replaced by its RBBGID when LINKINGRBBGTable has a matching row;
				// otherwise the name itself follows RBBGNAME=.
				Object linkingId = null;
				if (cache.containsTable("LINKINGRBBGTable")) {
					Row linkingRow = cache.getRow("LINKINGRBBGTable", new Criteria(new Column("LINKINGRBBGTable","RBBGNAME"),linkrbb,0));
					if (linkingRow != null) {
						linkingId = linkingRow.get("RBBGID");
					}
				}
				if(linkingId!=null) {
					linkrbb = linkingId+"";
					base = "RBBGID=";
				}
			}
			link.append(base);
			link.append(linkrbb);
			String criteria =  (String) cache.getFirstValue("RBBGraphOptions","CRITERIA");
			if(seriesName != null)
			{
				link.append("&series=");
				Object seriesParam = DNSResolverThread.getInstance().getDNSValueSeries(seriesName);
			 	link.append(encodeString(seriesParam.toString()));
			}		
			if (criteriaValue != null) {
				criteriaValue = Matcher.quoteReplacement(criteriaValue);
			}
			Object valueParam = DNSResolverThread.getInstance().getDNSValueSeries(criteriaValue);
			link.append("&value=");
			link.append(encodeString(valueParam.toString()));
			link.append("&reportId=");
			link.append(encodeString(reportId));
			String prevValue = (String)reportCtxt.get("prevValue");
			String prevSeries = (String)reportCtxt.get("prevSeries");
			String pGroup = (String)reportCtxt.get("pGroup");
			String bwUsageType = (String)reportCtxt.get("bwUsageType");
			if(prevValue != null)
			{
				link.append("&prevValue=");
				link.append(encodeString(prevValue));
			}
			if(prevSeries != null)
			{
				link.append("&prevSeries=");
				link.append(encodeString(prevSeries));
			}
			if(pGroup != null)
			{
				link.append("&pGroup=");
				link.append(encodeString(pGroup));
			}
			if(bwUsageType != null)
			{
				link.append("&bwUsageType=");
				link.append(encodeString(bwUsageType));
			}
			if(this.profileName != null)
			{
				link.append("&displayName=");
				link.append(encodeString(this.profileName));
			}
			// The stored criteria string is appended without encoding, and url=report is added
			// unless it already holds a url= parameter.
			if(criteria != null) {
				link.append("&"); 
				link.append(criteria);
				if(criteria.indexOf("url=") < 0) {
					link.append("&url=report");
				}
			}
			else {
				link.append("&url=report");
			}
			// baseUrl takes priority over baseurl, and at most one of them is appended.
			if(reportCtxt.get("baseUrl") != null) {
				link.append("&baseUrl="+encodeString(String.valueOf(reportCtxt.get("baseUrl")))); 
			}
			else if(reportCtxt.get("baseurl") != null) {
				link.append("&baseurl="+encodeString(String.valueOf(reportCtxt.get("baseurl")))); 
			}
		} 
		catch(DataAccessException dExp) { 
			// After a lookup failure, the partly built link is still returned.
			LOGGER.log(Level.FINER, "WARNING: Exception Occured while fetching the link components for RBB  {0}",this.rbbname);
	        dExp.printStackTrace();
		}
		return link.toString();
	}

	/**
	 * Encodes as UTF-8 URL text, so spaces become '+'; any exception is swallowed and the input is
	 * returned unchanged.
	 */
	private String encodeString(String param)
	{
		try{
			param = URLEncoder.encode(param,"UTF-8");
		}
		catch(Exception e){}
		return param;
	} 
	
	/**
	 * Appends applyTimeCriteria as given, then each of the four time keys present in the context,
	 * encoded; nothing is added when applyTimeCriteria is absent.
	 */
	private void appendTimeCriteria(StringBuffer link) {
		String applyTimeCriteria = (String) reportCtxt.get("applyTimeCriteria");
		if(applyTimeCriteria == null) {
			return;
		}
		link.append("&applyTimeCriteria=").append(applyTimeCriteria);
		String[] array = new String[]{"timeFrame", "DateRange", "startDate", "endDate"};
		for(int i = 0 ; i < array.length ; i++) {
			String key = array[i];
			String value = (String) reportCtxt.get(key);
			if(value != null) {
				link.append("&").append(key).append("=").append(encodeString(value));
			}
		}
	}

	/**
	 * With jsMethod "javascript:drill" and the link a.do?x=1&y=2, the result is
	 * javascript:drill('a.do?x=1\x26y=2').
	 */
	private String getJSLink(String link) {
		StringBuffer jsLink = new StringBuffer(jsMethod);
		jsLink.append("(").append("'");
		jsLink.append(escapeJSString(link));
		jsLink.append("'").append(")");

		return jsLink.toString();
	}

	/**
	 * Escapes backslash and single quote so the value stays inside a single-quoted literal. Double
	 * quote, <, > and & are written as hex escapes, so none of them appear raw in the surrounding
	 * markup, and line breaks become \n and \r.
	 */
	private String escapeJSString(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\x22"); break;
				case '<': sb.append("\\x3C"); break;
				case '>': sb.append("\\x3E"); break;
				case '&': sb.append("\\x26"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
