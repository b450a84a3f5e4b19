/*
 * Turns one account-lockout audit row into the cell for a given column. For the columns it
 * recognises it fills a caller-supplied map with link metadata: an action name, link text, and an
 * input list of machine, account, time and unique id. In HTML (non-ember) mode it also writes an
 * anchor whose onclick calls a page function, with arguments escaped by jsArg. One overload reads
 * a JDBC ResultSet; the other reads a prepared value map with DEParams and treats the UI as ember,
 * so it builds no HTML. Aggregate reports get "-" and no link metadata.
 */
package com.adventnet.sym.adsm.auditing.server.transformers;

import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.calvodex.dataengine.controller.view.DEParams;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

public class AccountLockoutTransformer extends DefaultColumnTransformer
{
	/**
	 * Bundle shared by both overloads, loaded once when the class initialises; it supplies the
	 * localised "details" and "history" link texts.
	 */
	private static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();

	private static String jsArg(Object value)
	{
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| c == ' ' || c == '-' || c == '_' || c == '.' || c == ':') {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}
	
    /**
     * Method to parse the Data returned by the Database.
     *@param columnMap	Column Object from which extra properties of the column can be obtained.
     *@param rs			ResultSet holding the current row.
     *@param viewValues Any extra values needed to display the values of this column can be added to this.
     *@param emberUI If true the ui is ember.js based, else html.
     *@param extraParams Extra report parameters; "isAggregateReport" suppresses the link.
     *@return Value that needs to be displayed in this column.
     */
    @Override
	public Object transformColumn( HashMap columnMap, ResultSet rs, ArrayList displayColumns, String type, 
			HashMap viewValues,Boolean emberUI, HashMap extraParams) throws Exception
	{
		// The alias chooses both which row columns identify the user and which link is built.
		String columnAlias = (String)columnMap.get("COLUMNALIAS");
		rs.getObject(columnAlias);
		StringBuilder displayBuffer = new StringBuilder();
		// Nulling the alias skips every branch below, so an aggregate cell shows only "-" and
		// viewValues gets no link keys.
		if(extraParams.containsKey("isAggregateReport")){
			displayBuffer.append("-");
			columnAlias = null;
		}
		
		if(columnAlias != null ){
			try{
				Object callerMachineName = null;
				Object accountName = null;
				// These two columns come from rows whose user is held in
				// USERNAME/CLIENT_HOST_NAME; all other aliases read
				// ACCOUNT_NAME/CALLER_MACHINE_NAME.
				if(columnAlias.equalsIgnoreCase("CALLER_USER_SID") || columnAlias.equalsIgnoreCase("FAILURE_THRESHOLD")){ 
					accountName = rs.getObject("USERNAME");
					callerMachineName = rs.getObject("CLIENT_HOST_NAME");
				}else{
					callerMachineName = rs.getObject("CALLER_MACHINE_NAME");
					accountName = rs.getObject("ACCOUNT_NAME");
				}
				
				// A missing column or a null TIME_GENERATED/UNIQUE_ID throws here, and the catch
				// below turns the cell into "-".
				String timeGenerated=rs.getObject("TIME_GENERATED").toString();
				String uniqueId=rs.getObject("UNIQUE_ID").toString();
				
				// Placeholders keep null out of both the JavaScript arguments and the link input
				// list.
				if( callerMachineName==null ){
					callerMachineName = "-";
				}
				if( accountName==null ){
					accountName = "-";
				}
				if( columnAlias.equalsIgnoreCase("ATTRIBUTES_NEW_VALUE") || columnAlias.equalsIgnoreCase("CALLER_USER_SID") ){
					if(!emberUI){
						displayBuffer.append("<span class=\"flLeft paddingRight10\">");
						displayBuffer.append("<a class=\"greenlinktxt\" href=\"javascript:void(0)\" onclick=\"javascript:showExaminer('");
						// showExaminer receives account before machine, then time, id and a
						// literal false; the linkInput list below puts machine first.
						displayBuffer.append(jsArg(accountName))
						.append("','")
						.append(jsArg(callerMachineName))
						.append("','")
						.append(jsArg(timeGenerated))
						.append("','")
						.append(jsArg(uniqueId))
						.append("','")
						.append(String.valueOf(false))
						.append("')\">");
						displayBuffer.append(RB.getString("adap.common.text.details")).append("</a>");
						displayBuffer.append("</span>");
						// Hidden spinner image whose id is the raw timeGenerated plus "_details",
						// e.g. T becomes "T_details"; this value is not passed through jsArg.
						displayBuffer.append("<img  height=\"16\" border=\"0\" width=\"16\" src=\"images/s_progressbar.gif\" id = \"")
						.append(timeGenerated+"_details")
						.append("\" style=\"display:none;\"/>");
					}
					// Order machine, account, time, id is the same in every branch; the consumer
					// of linkInput reads by position.
					ArrayList<Object> input = new ArrayList<Object>();
					input.add(callerMachineName);
					input.add(accountName);
					input.add(timeGenerated);
					input.add(uniqueId);
					viewValues.put("isLink", true);
					viewValues.put("actionName", "showLockoutAnalyzer");
					viewValues.put("linkInput", input);
					viewValues.put("linkText", RB.getString("adap.common.text.details"));
					viewValues.put("isData", false);
				}
				else if( columnAlias.equalsIgnoreCase("ATTRIBUTES_OLD_VALUE") ){
					if( !emberUI ){
						displayBuffer.append("<span class=\"flLeft paddingRight10\">");
						displayBuffer.append("<a class=\"greenlinktxt\" href=\"javascript:void(0)\" onclick=\"javascript:showHistory('");
						// showHistory takes only machine, account and time, while the metadata
						// list still carries the unique id.
						displayBuffer.append(jsArg(callerMachineName))
						.append("','")
						.append(jsArg(accountName))
						.append("','")
						.append(jsArg(timeGenerated))
						.append("'")
						.append(")\">");
						displayBuffer.append(RB.getString("adap.common.text.history")).append("</a>");
						displayBuffer.append("</span>");					
					}
					ArrayList<Object> input = new ArrayList<Object>();
					input.add(callerMachineName);
					input.add(accountName);
					input.add(timeGenerated);
					input.add(uniqueId);
					viewValues.put("isLink", true);
					viewValues.put("actionName", "showHistory");
					viewValues.put("linkInput", input);
					viewValues.put("linkText", RB.getString("adap.common.text.history"));
					viewValues.put("isData", false);
				}else if( columnAlias.equalsIgnoreCase("FAILURE_THRESHOLD") ){ 
					ArrayList<Object> input = new ArrayList<Object>();
					input.add(callerMachineName);
					input.add(accountName);
					input.add(timeGenerated);
					input.add(uniqueId);
					viewValues.put("isLink", true);
					viewValues.put("actionName", "showLockoutAnalyzer");
					viewValues.put("linkInput", input);
					// A null threshold throws here after isLink, actionName and linkInput were
					// already put, and those keys stay in viewValues.
					viewValues.put("linkText", rs.getObject("FAILURE_THRESHOLD").toString() );
					viewValues.put("isData", false);
				}
			} catch (Exception e ){
				// Any failure inside the try makes the cell "-"; metadata put before the failure
				// is not removed.
				displayBuffer.append("-");
			}			
		}
		
		// Empty for ember mode or an alias with no branch; "-" for aggregate reports or failures.
		return displayBuffer.toString();
	}		
	
    /**
     * Same rules as the ResultSet overload, but values come from colValueMap, the aggregate flag
     * from deParams.viw.extra_params, and metadata goes into colMetaInfoMap.
     */
    @Override
    public Object transformColumn( DEParams deParams, HashMap columnMap, HashMap<String, Object> colValueMap ,HashMap colMetaInfoMap) throws Exception
    {
        String columnAlias = (String)columnMap.get("COLUMNALIAS");
        StringBuilder displayBuffer = new StringBuilder();
        // Fixed to true, so neither HTML block below is built and the result is "" or "-".
        boolean emberUI = true;
        if(deParams.viw.extra_params.containsKey("isAggregateReport")){
			displayBuffer.append("-");
			columnAlias = null;
		}
        if(columnAlias != null ){
            try{
				Object callerMachineName = null;
				Object accountName = null;
				// Only CALLER_USER_SID reads USERNAME/CLIENT_HOST_NAME here; FAILURE_THRESHOLD has
				// no branch in this overload and returns "" with no metadata.
				if(columnAlias.equalsIgnoreCase("CALLER_USER_SID") ){
					callerMachineName = colValueMap.get("CLIENT_HOST_NAME");
					accountName = colValueMap.get("USERNAME");
				}else{
					callerMachineName = colValueMap.get("CALLER_MACHINE_NAME");
					accountName = colValueMap.get("ACCOUNT_NAME");
				}
				
				// A null TIME_GENERATED or UNIQUE_ID throws a NullPointerException, which the
				// catch turns into "-".
				String timeGenerated=colValueMap.get("TIME_GENERATED").toString();
				String uniqueId=colValueMap.get("UNIQUE_ID").toString();
				
				if( callerMachineName==null ){
					callerMachineName = "-";
				}
				if( accountName==null ){
					accountName = "-";
				}
				if( columnAlias.equalsIgnoreCase("ATTRIBUTES_NEW_VALUE") || columnAlias.equalsIgnoreCase("CALLER_USER_SID") ){
					if(!emberUI){
						displayBuffer.append("<span class=\"flLeft paddingRight10\">");
						displayBuffer.append("<a class=\"greenlinktxt\" href=\"javascript:void(0)\" onclick=\"javascript:showExaminer('");
						displayBuffer.append(jsArg(accountName))
						.append("','")
						.append(jsArg(callerMachineName))
						.append("','")
						.append(jsArg(timeGenerated))
						.append("','")
						.append(jsArg(uniqueId))
						.append("','")
						.append(String.valueOf(false))
						.append("')\">");
						displayBuffer.append(RB.getString("adap.common.text.details")).append("</a>");
						displayBuffer.append("</span>");
						displayBuffer.append("<img  height=\"16\" border=\"0\" width=\"16\" src=\"images/s_progressbar.gif\" id = \"")
						.append(timeGenerated+"_details")
						.append("\" style=\"display:none;\"/>");
					}
					ArrayList<Object> input = new ArrayList<Object>();
					input.add(callerMachineName);
					input.add(accountName);
					input.add(timeGenerated);
					input.add(uniqueId);
					colMetaInfoMap.put("isLink", true);
					colMetaInfoMap.put("actionName", "showLockoutAnalyzer");
					colMetaInfoMap.put("linkInput", input);
					colMetaInfoMap.put("linkText", RB.getString("adap.common.text.details"));
					colMetaInfoMap.put("isData", false);
				}
				else if( columnAlias.equalsIgnoreCase("ATTRIBUTES_OLD_VALUE") ){
					if( !emberUI ){
						displayBuffer.append("<span class=\"flLeft paddingRight10\">");
						displayBuffer.append("<a class=\"greenlinktxt\" href=\"javascript:void(0)\" onclick=\"javascript:showHistory('");
						displayBuffer.append(jsArg(callerMachineName))
						.append("','")
						.append(jsArg(accountName))
						.append("','")
						.append(jsArg(timeGenerated))
						.append("'")
						.append(")\">");
						displayBuffer.append(RB.getString("adap.common.text.history")).append("</a>");
						displayBuffer.append("</span>");					
					}
					ArrayList<Object> input = new ArrayList<Object>();
					input.add(callerMachineName);
					input.add(accountName);
					input.add(timeGenerated);
					input.add(uniqueId);
					colMetaInfoMap.put("isLink", true);
					colMetaInfoMap.put("actionName", "showHistory");
					colMetaInfoMap.put("linkInput", input);
					colMetaInfoMap.put("linkText", RB.getString("adap.common.text.history"));
					colMetaInfoMap.put("isData", false);
				}
            }catch (Exception e){
                // Metadata put before the exception stays in colMetaInfoMap.
                displayBuffer.append("-");
            }
        }
        return displayBuffer.toString();
    }
}
