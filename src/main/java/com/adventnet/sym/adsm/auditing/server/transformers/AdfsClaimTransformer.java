/*
 * Prepares ADFS audit cells as "details" links instead of plain text. For CORRELATION_ID the link
 * opens extranet lockout details with source, correlation id, time and domain. For other columns
 * the link carries a "Value" object of the form {"Array":[{rowKey,rowValue},...]} built from the
 * cell text. Event numbers 1201, 1202, 1203 and 1210 hold XML, flattened by formJson; other events
 * hold key=value$ text, split by parsetojson. Both helpers first unwrap a SQL Server or jTDS CLOB
 * into a string. The method returns null when there is nothing to show, else an empty string with
 * the metadata set.
 */
package com.adventnet.sym.adsm.auditing.server.transformers;

import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.XML;

public class AdfsClaimTransformer extends DefaultColumnTransformer 
{	
 	/**
 	 * Used only to record split failures in parsetojson.
 	 */
 	protected static final Logger REPORT_LOGGER = Logger.getLogger("ReportLogger");
 	private static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();
	
   @Override
public Object transformColumn( HashMap columnMap, ResultSet rs, ArrayList displayColumns, String type, 
			HashMap viewValues,Boolean emberUI, HashMap extraParams) throws Exception
	{
		
		String columnAlias = (String)columnMap.get("COLUMNALIAS");
		Object columnValue = rs.getObject(columnAlias);	
		// Link input order is source, correlation id, time, domain. Returning null leaves no cell
		// text, only the link metadata.
		if(columnAlias.equals("CORRELATION_ID")){
			String actionName = "showExtranetLockoutDetails";
			viewValues.put("isLink", true);
	  		viewValues.put("actionName", actionName);
			viewValues.put("linkText", RB.getString("adap.common.text.details"));
			viewValues.put("isData", false);
			Object correlationid = rs.getObject("CORRELATION_ID");	
			Object domain = rs.getObject("DOMAIN");	
			Object source = rs.getObject("source");	
			Object time_generated = rs.getObject("TIME_GENERATED");	
			ArrayList<Object>  linkInput = new ArrayList<Object>();
			linkInput.add(source);
			linkInput.add(correlationid);
			linkInput.add(time_generated);	
			linkInput.add(domain);	
			viewValues.put("linkInput", linkInput);
			return null;
		}
		// Reached only for other columns; an empty or null value sets no link keys.
		if ((columnValue == null) || (columnValue.equals(""))) {
			return null;
		}
		StringBuilder displayBuffer = new StringBuilder();
		if(columnAlias != null ){
			viewValues.put("isLink", true);
			// The configured display name key, not the alias, picks the action: issued claims use
			// showClaims, all others showCalleridentity.
			if(columnMap.get("DISPLAYNAME").equals("adap.AUDColumnConfiguration.displayname.Issued_Claims")){	
  		        	viewValues.put("actionName", "showClaims");
			}else{
				viewValues.put("actionName", "showCalleridentity");
			}
			viewValues.put("linkText", RB.getString("adap.common.text.details"));
		        viewValues.put("isData", false);
		        // No catch here, so a null EVENT_NUMBER propagates a NullPointerException to the
		        // caller.
		        String eventIdValue = rs.getString("EVENT_NUMBER");

		        // Events other than 1201, 1202, 1203 and 1210 carry "key=value$" text; those carry XML
		        if(!eventIdValue.equals("1202") && !eventIdValue.equals("1203")  && !eventIdValue.equals("1201") && !eventIdValue.equals("1210") && columnValue!= null ){ 	
	  			viewValues.put("Value", parsetojson(columnValue));
	  		}else{
				// The driver's CLOB type is detected by runtime class name. Its text is read with
				// JDBC's 1-based getSubString over the full length; the int cast limits this to
				// CLOBs shorter than 2^31 chars.
				if (columnValue != null 
								&& columnValue.getClass().getName().equalsIgnoreCase("com.microsoft.sqlserver.jdbc.SQLServerClob")) {					//No I18N
					com.microsoft.sqlserver.jdbc.SQLServerClob subSql = (com.microsoft.sqlserver.jdbc.SQLServerClob)columnValue;  
						String subString = subSql.getSubString(1, (int) subSql.length());
						if (columnValue != null && !columnValue.toString().equals("-") && !subString.equals("-")) {
				 			viewValues.put("Value", formJson(columnValue));
						} else {
							// A "-" placeholder clears the link text and returns null, though
							// isLink and actionName are already set.
							viewValues.put("linkText", "");
							return null;
						}
				}	else if (columnValue != null 
								&& columnValue.getClass().getName().equalsIgnoreCase("net.sourceforge.jtds.jdbc.ClobImpl")) {					//No I18N
					net.sourceforge.jtds.jdbc.ClobImpl subSql = (net.sourceforge.jtds.jdbc.ClobImpl) columnValue;
						String subString = subSql.getSubString(1, (int) subSql.length());
						if (columnValue != null && !columnValue.toString().equals("-") && !subString.equals("-")) {
				 			viewValues.put("Value", formJson(columnValue));
						} else {
							viewValues.put("linkText", "");
							return null;
						}
				}else{
			   		if (columnValue != null && !columnValue.toString().equals("-")) {
			 					viewValues.put("Value", formJson(columnValue));
						} else {
							viewValues.put("linkText", "");
							return null;
						}
		  		}
			 }
		}//END - IF COLUMNALIAS
		return displayBuffer.toString();
	}
	/**
	 * Flattens XML into rowKey/rowValue pairs by walking object levels below each root key. Each
	 * field of a second-level object becomes a row. For an array field, every field of each
	 * element object becomes a row. Top-level values that are not objects are skipped. Example:
	 * <R><C><Claim><T>a</T></Claim><Claim><T>b</T></Claim></C></R> parses to
	 * R:{C:{Claim:[{T:a},{T:b}]}} and yields rows (T,a),(T,b). Row order follows JSONObject key
	 * iteration.
	 */
	private Object formJson(Object columnValue) throws Exception{
		String str = null;
		if (columnValue != null && !columnValue.equals("-")
						&& columnValue.getClass().getName().equalsIgnoreCase("com.microsoft.sqlserver.jdbc.SQLServerClob")) { 		//No I18N

			com.microsoft.sqlserver.jdbc.SQLServerClob subSql = (com.microsoft.sqlserver.jdbc.SQLServerClob) columnValue;
			str = subSql.getSubString(1,(int) subSql.length());
		} else if (columnValue != null && !columnValue.equals("-")
						&& columnValue.getClass().getName().equalsIgnoreCase("net.sourceforge.jtds.jdbc.ClobImpl")) {  	//No I18N
			net.sourceforge.jtds.jdbc.ClobImpl subSql = (net.sourceforge.jtds.jdbc.ClobImpl) columnValue;   
			str = subSql.getSubString(1,(int) subSql.length());
		} else {
			// Callers check for null first, so toString here always has a value.
			str = columnValue.toString();
		}
		JSONArray jsonArr = new JSONArray();
		JSONObject json =XML.toJSONObject(str.trim());
		Iterator<?> keys = json.keys();
		while(keys.hasNext() ){
			String key = (String)keys.next();
			if( json.get(key) instanceof JSONObject ) {
				JSONObject json2=json.getJSONObject(key);
				Iterator<?> keys1 = json2.keys();
				while(keys1.hasNext() ){
					String innerkey = keys1.next().toString();						
					if( json2.get(innerkey) instanceof JSONObject ) {
						JSONObject json3=json2.getJSONObject(innerkey);
						Iterator<?> keys2 = json3.keys();
						    while(keys2.hasNext() ){
							String innerkey1 = keys2.next().toString();
							if(json3.get(innerkey1) instanceof JSONArray){
								JSONArray arr4 = json3.getJSONArray(innerkey1);
								for(int i=0;i<arr4.length();i++){
									// An array element that is not an object, such as repeated
									// text-only elements, makes getJSONObject throw; that
									// exception leaves transformColumn uncaught.
									JSONObject json4 = arr4.getJSONObject(i);
									Iterator<String> iter = json4.keys();
									while(iter.hasNext()){
										String rowkey = (String)iter.next();
										JSONObject jso = new JSONObject();
										jso.put("rowKey",rowkey);    
										jso.put("rowValue",json4.get(rowkey));  
										jsonArr.put(jso);
									}
								}
							}else{ 
								JSONObject jso = new JSONObject();
		    						jso.put("rowKey",innerkey1);
		  						jso.put("rowValue",json3.get(innerkey1)); //No I18N
		 						jsonArr.put(jso);
		 					}
						}
	    				}else{
						// A plain value one level under the root becomes its own row.
						JSONObject jso = new JSONObject();
				    		jso.put("rowKey",innerkey);
				    		jso.put("rowValue",json2.get(innerkey)); //No I18N
				    		jsonArr.put(jso);
		    			}
	    			}
			}
		}
		JSONObject jarr = new JSONObject();
		jarr.put("Array",jsonArr);
		return jarr;
	}
	private JSONObject parsetojson(Object columnValue) throws Exception{
		String str = null;
		if (columnValue != null && !columnValue.equals("-")
						&& columnValue.getClass().getName().equalsIgnoreCase("com.microsoft.sqlserver.jdbc.SQLServerClob")) { 		//No I18N

			com.microsoft.sqlserver.jdbc.SQLServerClob subSql = (com.microsoft.sqlserver.jdbc.SQLServerClob) columnValue;
			str = subSql.getSubString(1,(int) subSql.length());
		} else if (columnValue != null && !columnValue.equals("-")
						&& columnValue.getClass().getName().equalsIgnoreCase("net.sourceforge.jtds.jdbc.ClobImpl")) {  	//No I18N
			net.sourceforge.jtds.jdbc.ClobImpl subSql = (net.sourceforge.jtds.jdbc.ClobImpl) columnValue;   
			str = subSql.getSubString(1,(int) subSql.length());
		} else {
			str = columnValue.toString();
		}
		String delims = "[=$]";
		String[] tokens = str.split(delims);
		JSONArray jsonArr = new JSONArray();
		JSONObject jarr = new JSONObject();
		try{
			for(int i=0;i < tokens.length ;i++){
				JSONObject jso = new JSONObject();
				jso.put("rowKey",tokens[i]);
				// Advancing i inside the loop makes each pass consume one key/value pair.
				i++;
				jso.put("rowValue",tokens[i]); //No I18N
	 			jsonArr.put(jso);
			}
			jarr.put("Array",jsonArr);
		}catch(Exception e){
			// With an odd token count the last value index is out of range. The failure is logged,
			// and jarr is returned without an "Array" key, so the rows already built are lost.
			REPORT_LOGGER.log(Level.WARNING,"error while parsetojson" +e);
		}
		return jarr;
	}
}
