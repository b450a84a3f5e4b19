/*
 * Turns MySQL connection error text into a Properties result for the caller, and turns
 * pipe-delimited query rows into HTML table rows. The error path keys on substrings of the driver
 * message and returns an availability flag, an optional help link and a user-facing message. The
 * table path writes one header row followed by a data row per entry. Both paths run raw text
 * through escapeHtml before placing it in markup, and neither keeps state between calls.
 */
package com.adventnet.appmanager.util;

import java.util.List;
import java.util.Properties;

//Maps JDBC connection errors of database monitors to availability status and error messages
public class DBMonitorConnectionUtil {
	
	/**
	 * Branches are tested in order and the first match wins, so a message containing several
	 * markers gets the earlier branch's text. Most branches set availabilityStatus to "1", and
	 * when nothing matches an empty Properties is returned. The error argument must be non-null,
	 * since indexOf is called on it directly.
	 */
	public static Properties getMySQLErrorProps(String error){//NO I18N
		Properties errorProps = new Properties();
		String errMsg = null;
		if(error.indexOf("NoRouteToHostException")!=-1){//NO I18N
			errorProps.put("availabilityStatus", "1");//NO I18N
			errMsg = FormatUtil.getString("am.webclient.mysql.serverdown.message");//NO I18N
		}
		else if(error.indexOf("ConnectException")!=-1){//NO I18N
			errorProps.put("availabilityStatus", "1");//NO I18N
			errMsg = FormatUtil.getString("am.error.mysqlserver.down");//NO I18N
		}
		else if(error.indexOf("Unknown database")!=-1){//NO I18N
			errorProps.put("availabilityStatus", "1");//NO I18N
			errMsg = FormatUtil.getString("am.mysql.databasename.wrong");//NO I18N
		}
		else if(error.indexOf("Host")!=-1 && error.indexOf("not allowed to")!=-1){//NO I18N
			errorProps.put("availabilityStatus", "1");//NO I18N
			errorProps.put("helpLink", FormatUtil.getString("am.webclient.mysql.host.notallowed.error.message"));//NO I18N
			errMsg = FormatUtil.getString("am.mysql.notaccessible");//NO I18N
		}
		else if(error.indexOf(FormatUtil.getString("am.webclient.mysql.err.unknown.character.set"))!=-1 || error.indexOf(FormatUtil.getString("am.webclient.mysql.err.invalid.auth"))!=-1){ //NO I18N
			errorProps.put("availabilityStatus", "1");//NO I18N
			errMsg = FormatUtil.getString("Unable to connect to Mysql.")+ FormatUtil.getString("am.webclient.mysql.upgrade.connector.error.message"); //NO I18N
		}
		else if((error.indexOf("Communications link failure")!=-1 &&  error.indexOf("The last packet sent successfully to the server")!=-1) || error.indexOf("Socket fail to connect to host:address")!=-1){//NO I18N
			errMsg = FormatUtil.getString("am.webclient.mysql.invalid.details");//NO I18N
		}
		else if(error.indexOf(FormatUtil.getString("am.webclient.mysql.err.javax.net.ssl.exception"))!=-1){ //NO I18N
			errorProps.put("availabilityStatus", "1");//NO I18N
			errMsg = FormatUtil.getString("Unable to connect to Mysql.")+ FormatUtil.getString("am.webclient.mysql.upgrade.connector.error.message"); //NO I18N

		}
		else if(error.indexOf("Client does not support authentication protocol requested by server; consider upgrading MySQL client")!=-1){ //NO I18N
			errorProps.put("availabilityStatus", "1");//NO I18N
			errMsg = FormatUtil.getString("Unable to connect to Mysql.")+ FormatUtil.getString("am.webclient.mysql.upgrade.client.error.message"); //NO I18N

		}
		else if(error.indexOf(FormatUtil.getString("am.webclient.mysql.err.insecure.connection.prohibited"))!=-1){ //NO I18N
			errorProps.put("availabilityStatus", "1");//NO I18N
			errMsg = FormatUtil.getString("Unable to connect to Mysql.")+ FormatUtil.getString("am.webclient.mysql.ssl.client.error.message"); //NO I18N
		}
		else if(error.indexOf(FormatUtil.getString("am.webclient.mysql.err.ssl.not.supported.server"))!=-1){ //NO I18N
			errorProps.put("availabilityStatus", "1");//NO I18N
			errMsg = FormatUtil.getString("Unable to connect to Mysql.")+ FormatUtil.getString("am.webclient.mysql.ssl.connection.error.message"); //NO I18N
		}
		else if(error.indexOf(FormatUtil.getString("am.webclient.mysql.err.notload.trustJKS.store"))!=-1){
			errorProps.put("availabilityStatus","1");//NO I18N
			errorProps.put("helpLink", FormatUtil.getString("am.webclient.mysql.import.ssl.certificates.text"));//NO I18N
			// The truststore path is appended after a space so the message names where the
			// certificates must be imported.
			errMsg = FormatUtil.getString("am.webclient.mysql.import.ssl.certificates.message")+" "+Constants.APM_TRUSTSTORE_PATH;//NO I18N
		}
		else if (error.indexOf("unable to find valid certification path to requested target") != -1){//NO I18N
			errorProps.put("availabilityStatus","1");//NO I18N
			errMsg = FormatUtil.getString("am.webclient.mariadb.import.ssl.certificates.message");//NO I18N
		}
		else if(error.indexOf("Access denied for user")!=-1){
			errorProps.put("availabilityStatus", "1");//NO I18N
			errMsg = "The MySQL Server is not accessible from the Applications Manager Server host."+ FormatUtil.getString("am.webclient.mysql.host.notallowed.error.message"); //NO I18N
		}

		else if(error.indexOf("Socket fail to connect to host:address")!=-1){//NO I18N
			errMsg = FormatUtil.getString("am.webclient.mysql.invalid.details");//NO I18N
		}


		else if(error.indexOf("org.gjt.mm.mysql.Driver")!=-1){//NO I18N
			errorProps.put("availabilityStatus","1");//NO I18N
			errMsg = FormatUtil.getString("am.webclient.hostdiscovery.mysql.addmonitor.classpath.error");//NO I18N
		}
		// errorMessage is written only when some branch matched. It is the mapped text, "<br>",
		// the label looked up for "Error Message", ":<br> " and then the escaped raw error, for
		// example "X <br>Error Message:<br> Access denied for user...".
		if(errMsg!=null){
			errorProps.put("errorMessage", errMsg+" <br>"+FormatUtil.getString("Error Message")+":<br> "+escapeHtml(error));	//NO I18N			
		}
		return errorProps;
	}

	/**
	 * Each entry is split into columns, and the header is written only while the buffer is still
	 * empty, that is before the first entry's data row. For "TopQueryByCPU" columns 1 to 5 are
	 * shown, so every entry needs at least six fields. Other tables use columns up to 4 and need
	 * at least five, otherwise indexing throws ArrayIndexOutOfBoundsException. An empty list
	 * returns an empty buffer.
	 */
	public static StringBuffer generateHtmlMessage(List<String> list,int attributeID,String tableName){
		StringBuffer htmlMessage = new StringBuffer();
		for(String line : list) {
			// The backslashes are required because split takes a regex, and a bare "|" would match
			// the empty string. split also drops trailing empty fields, so "a|b|c||" gives only
			// three elements.
			String[] columnValue = line.split("\\|");
			if( htmlMessage.length() == 0 ){
				htmlMessage.append("<tr>"); //NO I18N
				if("TopQueryByCPU".equals(tableName)){
					htmlMessage.append("<td width='15%' class='process-util'>").append(FormatUtil.getString("Database Name")).append("</td>");
					htmlMessage.append("<td width='15%' class='process-util'>").append(FormatUtil.getString("am.webclient.mssql.costlyquerybycpu.totalcpu")).append("</td>");
					htmlMessage.append("<td width='15%' class='process-util'>").append(FormatUtil.getString("am.postgres.performance.maxcputimeinms.text")).append("</td>");
					htmlMessage.append("<td width='15%' class='process-util'>").append(FormatUtil.getString("am.webclient.mssql.costlyquerybycpu.averagecpu")).append("</td>");
					htmlMessage.append("<td width='15%' class='process-util'>").append(FormatUtil.getString("am.webclient.postgres.session.displayname.query")).append("</td>"); // No I18N
				}else{
					htmlMessage.append("<td width='15%' class='process-util'>").append(FormatUtil.getString("Database Name")).append("</td>");
					htmlMessage.append("<td width='15%' class='process-util'>").append(FormatUtil.getString("Username")).append("</td>");
					htmlMessage.append("<td width='15%' class='process-util'>").append(FormatUtil.getString("am.postgres.performance.runtimeinmin.text")).append("</td>");
					htmlMessage.append("<td width='15%' class='process-util'>").append(FormatUtil.getString("am.webclient.postgres.session.displayname.query")).append("</td>"); // No I18N
					htmlMessage.append("<td width='15%' class='process-util'>").append(FormatUtil.getString("am.webclient.OPM.procid.text")).append("</td>");
				}
				htmlMessage.append("</tr>"); //NO I18N
			}	
			// Once the header exists the buffer is never empty, so every entry, including the
			// first, gets a data row.
			if( htmlMessage.length() > 0){
				htmlMessage.append("<tr>"); //NO I18N
				if("TopQueryByCPU".equals(tableName)){
					htmlMessage.append("<td width='15%' class='whitegrayrightalign-process'>" + escapeHtml(columnValue[1]) + "</td>");
					htmlMessage.append("<td width='15%' class='whitegrayrightalign-process'>" + escapeHtml(columnValue[2]) + "</td>");
					htmlMessage.append("<td width='15%' class='whitegrayrightalign-process'>" + escapeHtml(columnValue[3]) + "</td>");
					htmlMessage.append("<td width='15%' class='whitegrayrightalign-process'>" + escapeHtml(columnValue[4]) + "</td>");
					htmlMessage.append("<td width='15%' class='whitegrayrightalign-process'>" + escapeHtml(columnValue[5]) + "</td>");
				}else{
					// These fields are reordered to fit the header order Database Name, Username,
					// runtime, query, process id, which reads columns 2, 3, 0, 4 and 1.
					htmlMessage.append("<td width='15%' class='whitegrayrightalign-process'>" + escapeHtml(columnValue[2]) + "</td>");
					htmlMessage.append("<td width='15%' class='whitegrayrightalign-process'>" + escapeHtml(columnValue[3]) + "</td>");
					htmlMessage.append("<td width='15%' class='whitegrayrightalign-process'>" + escapeHtml(columnValue[0]) + "</td>");
					htmlMessage.append("<td width='15%' class='whitegrayrightalign-process'>" + escapeHtml(columnValue[4]) + "</td>");
					htmlMessage.append("<td width='15%' class='whitegrayrightalign-process'>" + escapeHtml(columnValue[1]) + "</td>");
				}
				htmlMessage.append("</tr>"); //NO I18N
			}
		}
		return htmlMessage;
	}

	/**
	 * Replaces &, <, >, double quote and single quote with entities, so "a<b & 'c'" becomes
	 * "a&lt;b &amp; &#39;c&#39;". A null input returns null, which string concatenation in the row
	 * builders renders as "null".
	 */
	private static String escapeHtml(String value){
		if(value == null){
			return null;
		}
		// The input length is only a starting capacity, and the builder grows as entities lengthen
		// the output.
		StringBuilder sb = new StringBuilder(value.length());
		for(int i = 0; i < value.length(); i++){
			char c = value.charAt(i);
			switch(c){
				case '&': sb.append("&amp;"); break; //NO I18N
				case '<': sb.append("&lt;"); break; //NO I18N
				case '>': sb.append("&gt;"); break; //NO I18N
				case '"': sb.append("&quot;"); break; //NO I18N
				case '\'': sb.append("&#39;"); break; //NO I18N
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
