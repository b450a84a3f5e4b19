/*
 * Expands placeholder markers in a data-engine query template into a Lucene query string.
 * parseQuery first handles paired markers of the form {{NAME:}}text{{:NAME}}, passing the enclosed
 * text to parseStartEndString, which localises it, Lucene-escapes it, or resolves object values
 * through objectReplaceString. It then replaces single markers {{:NAME:}} with values read from
 * the view in DEParams through parseValueString. The token lists are static and are filled by the
 * constructor, so parseQuery depends on an instance having been built first. parseDomain does only
 * the domain substitution as a static helper, and parseCommaToLogicalOperator joins a comma list
 * into query terms.
 */
package com.adventnet.sym.adsm.common.server.dataengine;

import com.adventnet.sym.adsm.auditing.server.reports.AuditReportParamsAPI;
import com.adventnet.sym.adsm.auditing.server.reports.ReportSchedulerUtil;
import com.adventnet.sym.adsm.auditing.server.reports.customreport.CustomReportUtil;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.calvodex.dataengine.controller.datarepository.DRGeneralQueryParser;
import com.calvodex.dataengine.controller.view.DEParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanQuery;

public class AdapDRGeneralQueryParser extends DRGeneralQueryParser{
	/**
	 * Paired-marker token names, processed by parseQuery in this order.
	 */
	private static ArrayList<String> parseStartEndTokenList;
	/**
	 * Single-marker token names whose values come from DEParams.
	 */
	private static ArrayList<String> parseValueTokenList;
    private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
	public AdapDRGeneralQueryParser(){
		// Each construction rebuilds both shared static lists, replacing the ones built by earlier
		// instances.
		initTokenMap();
	}
	
	private static void initTokenMap(){
		parseStartEndTokenList = new ArrayList<String>();
		parseStartEndTokenList.add("I18N");
		parseStartEndTokenList.add("LUC_ESCAPE");
		parseStartEndTokenList.add("OBJECT_GUID");
		parseStartEndTokenList.add("WGOBJECT_GUID");
		parseStartEndTokenList.add("SHARE");		
		parseValueTokenList = new ArrayList<String>();
		parseValueTokenList.add("TIME_GENERATED");
		parseValueTokenList.add("DOMAIN_FLAT_NAME");
		parseValueTokenList.add("DOMAIN_DNS_NAME");
		parseValueTokenList.add("OBJECT_NAMES");
		parseValueTokenList.add("OBJECT_DNS_NAMES");		
		parseValueTokenList.add("MONITOR_ID");
		parseValueTokenList.add("CLIENT_MC_NAMES");
		parseValueTokenList.add("CALLER_USER_NAMES");
		parseValueTokenList.add("OU_GUID");
		parseValueTokenList.add("OBJECT_SID");
                parseValueTokenList.add("ACCOUNT_ID");               
		}

	/**
	 * Returns the transformed enclosed text and throws for any token without a case, so the token
	 * list and this switch must stay aligned.
	 */
	private String parseStartEndString(String token, String parseStr, DEParams deParams) throws Exception {

			switch(token)
			{
				case "I18N":
						//Look up the localized text for the key
						parseStr = rb.getString(parseStr);
						break;
				case "LUC_ESCAPE":
						// Escapes Lucene special characters so the enclosed text is matched
						// literally rather than parsed as query syntax.
						parseStr = QueryParser.escape(parseStr);
						break;
				case "OBJECT_GUID":
                case "WGOBJECT_GUID":
				case "SHARE":
						// All three object tokens carry the same ;;;-delimited payload, which
						// objectReplaceString decodes.
						parseStr = objectReplaceString(parseStr);
						break;
				
				default:
					throw new Exception("EXCEPTION : DRQuery contains token '" + token + "' but does not have parsing logic!");
			}
			// A null or empty result becomes a pair of double quotes, an empty phrase, so the
			// query around the marker still parses.
			return (parseStr==null || parseStr.isEmpty()) ? "\"\"" : parseStr;
	}

	private String parseValueString(String token, DEParams deParams) throws Exception{

		// The empty phrase is the default whenever the source value is absent.
		String parseStr = "\"\"";
			switch(token)
			{		
				case "TIME_GENERATED":	
					if(deParams.viw.from_time != null && deParams.viw.to_time !=  null)
						parseStr = "TIME_GENERATED:[" + deParams.viw.from_time + " TO " + deParams.viw.to_time + "]";
					break;			
				case "DOMAIN_FLAT_NAME":
					if(deParams.viw.domain_flat_name != null && !deParams.viw.domain_flat_name.isEmpty())
						parseStr = deParams.viw.domain_flat_name;
					break;
				case "DOMAIN_DNS_NAME":
					if(deParams.viw.domain_dns_name != null && !deParams.viw.domain_dns_name.isEmpty())
						parseStr = deParams.viw.domain_dns_name;
					break;
                case "MONITOR_ID":
                    Object monitorId = deParams.viw.extra_params.get(token);
                    parseStr = monitorId != null ? ""+monitorId : "";
                    // A missing monitor id becomes the * wildcard, matching any value, rather than
                    // the empty phrase.
                    parseStr = (parseStr==null || parseStr.isEmpty()) ? "*" : parseStr;
                    break;
				case "OBJECT_NAMES":	
				case "OBJECT_DNS_NAMES":
					String value = (String)deParams.viw.extra_params.get(token);
					if(value != null && !value.isEmpty()) {						
						// OBJECT_CLASS must be present in extra_params whenever the value is
						// non-empty; share values are used bare, and other classes are grouped in
						// parentheses.
						if(((String)deParams.viw.extra_params.get("OBJECT_CLASS")).equalsIgnoreCase("share")){
							parseStr = value;
						}else{
							parseStr = "(" + value + ")";
						}						
					}
					break;					
				case "CLIENT_MC_NAMES":
						// The entry is concatenated as-is, so a missing entry is rendered as
						// (null).
						parseStr = "(" +deParams.viw.extra_params.get(token) + ")";
						break;
                                case "CALLER_USER_NAMES":
                                        parseStr = "(" +deParams.viw.extra_params.get(token) + ")";
                                        break;
					case "OU_GUID":
						parseStr = "(" +deParams.viw.extra_params.get(token) + ")";
						break;
					case "OBJECT_SID":
						parseStr = "(" +deParams.viw.extra_params.get(token) + ")";
						break;
                                case "ACCOUNT_ID":
						parseStr = "(" +deParams.viw.extra_params.get(token) + ")";
						break;                                    
					default:
					throw new Exception("EXCEPTION : DRQuery contains token '" + token + "' but does not have parsing logic!");
				
			}
			return parseStr;
	}

	public String parseQuery(String query, DEParams deParams) throws Exception {
		
			Matcher match;

			//first replace the tokens wrapped in start and end markers
			for(String token : parseStartEndTokenList){
			// Matches the start marker, then any characters that do not begin {{:, then the end
			// marker; pairs of one token therefore cannot nest, and because . excludes line breaks
			// the enclosed text must sit on one line.
			String patternStr = "\\{\\{" + token + ":\\}\\}((?!\\{\\{:).)*\\{\\{:"+token+"\\}\\}";
			String startToken = "{{" + token + ":}}";
			String endToken = "{{:"+token+"}}";

			Pattern pattern = Pattern.compile(patternStr);
			match = pattern.matcher(query);			
			while(match.find()){
				String tokenValue = match.group();
				// Stripping both markers leaves only the enclosed text, for example key from
				// {{I18N:}}key{{:I18N}}.
				tokenValue = tokenValue.replace(startToken, "");
				tokenValue = tokenValue.replace(endToken, "");
            	// The matcher keeps scanning the query as it was before this loop, while replace()
            	// changes every copy of this marked text at once, so later matches of identical
            	// text find nothing left to replace.
            	query=query.replace(startToken + tokenValue + endToken,parseStartEndString(token, tokenValue, deParams));
			}
		}

		for(String token : parseValueTokenList){
			String patternStr = "\\{\\{:"+ token + ":\\}\\}";
			String replaceToken = "{{:" + token + ":}}";

        	Pattern pattern = Pattern.compile(patternStr);
    		match = pattern.matcher(query);
    		while(match.find()){
    			// The first find replaces every occurrence; later finds call parseValueString
    			// again but change nothing.
    			query = query.replace(replaceToken,parseValueString(token, deParams));
    		}
		}
//Pass on the configured clause limit when the query nears the boolean clause maximum
                int count = StringUtils.countMatches(query," OR ");
                // Counting " OR " estimates the clause count; for example, with a limit of 1024,
                // more than 1004 ORs triggers the lookup.
                if(count>BooleanQuery.getMaxClauseCount()-20){
                    deParams.viw.extra_params.put("max_boolean_clause_count", ADSMPersUtil.getExportParameter("max_boolean_clause_count"));
                }
                
		return query;
	}
	/**
	 * Unlike parseValueString, this inserts the given names exactly as passed, empty ones
	 * included; a null name throws from String.replace when its marker is present.
	 */
	public static  String parseDomain(String query, String domainFlatName, String domainDNSName) throws Exception{
		String domainFlatPatternStr = "\\{\\{:"+ "DOMAIN_FLAT_NAME" + ":\\}\\}";
		String domainFlatReplaceToken = "{{:" + "DOMAIN_FLAT_NAME" + ":}}";
		String domainDNSPatternStr = "\\{\\{:"+ "DOMAIN_DNS_NAME" + ":\\}\\}";
		String domainDNSReplaceToken = "{{:" + "DOMAIN_DNS_NAME" + ":}}";

		Pattern pattern = Pattern.compile(domainFlatPatternStr);
		Matcher match = pattern.matcher(query);
		while(match.find()){
			query = query.replace(domainFlatReplaceToken,domainFlatName);
		}

		pattern = Pattern.compile(domainDNSPatternStr);
		match = pattern.matcher(query);
		while(match.find()){
			query = query.replace(domainDNSReplaceToken,domainDNSName);
		}		

		return query;

	}

		//Parse the csv string into logical query
	@Override
	public String parseCommaToLogicalOperator(final String parseStr,final String logicalOper, boolean replaceSingleQuote, boolean escape){
		String retStr = "";
		String value;
		
		if(parseStr == null || parseStr.trim().isEmpty()){
			return retStr; 
		}
		// Example: "'a b', OR ,c" with operator OR and quote stripping on gives a\ b OR \OR OR c.
		String[] values = parseStr.split(",");
		int len = values.length;

		for(int i=0; i<len; i++){
			// Blank entries are skipped, so "a,,b" yields two terms.
			if(values[i]==null || values[i].trim().isEmpty()){
				continue;
			}
			value = values[i].trim();
			if(replaceSingleQuote && value.startsWith("'") &&  value.endsWith("'")){
				value = value.substring(1,value.length()-1);
			}
			value = escape ? QueryParser.escape(value) : value;

			// Each space becomes a backslash and a space, so a multi-word value stays a single
			// Lucene term.
			value = value.contains(" ") ? value.replaceAll(" ", "\\\\ ") : value;
			
			// Bare operator words are backslash-escaped so Lucene reads them as terms.
			if(value.equals("AND") || value.equals("OR") || value.equals("NOT")){
				value = "\\" + value;
			}			
			
			if(retStr.equals("")){
				retStr = value;
				continue;
			}
			retStr += " " + logicalOper + " " + value;
		}		
		return retStr;
	}
	/**
	 * The payload splits on ;;; into column name, integer operator, object class, a value passed
	 * to formInputParamsMap, comma-separated map keys, ;-separated GUIDs or {none}, and an
	 * optional seventh part of custom values; fewer than six parts or a non-integer operator
	 * throw.
	 */
	private String objectReplaceString(String parseStr) throws Exception {
		
		String[] inputs = parseStr.split(";;;");			
		HashMap<String, Object> inputParams = new HashMap<String, Object>();
		String columnName = inputs[0];
		Integer relOper = Integer.parseInt(inputs[1]);
		String objectClass = inputs[2];
		inputParams.put("objectClass", objectClass);
		String objectGuidStr = inputs[5];
		String value = "";
		HashMap<String, Object> inputParamsMap=new HashMap<String, Object>(); 
		String[] inputStr = inputs[4].split(",");		
		// With {none} no lookup runs and the value starts empty.
		if(!objectGuidStr.equalsIgnoreCase("{none}")) {
            ArrayList<String> objectGuidList = new ArrayList<String>( Arrays.asList(objectGuidStr.split(";"))); 						
			inputParams.put("object_guid", objectGuidList);
			inputParams.put("deEnabled", true);
			AuditReportParamsAPI.getObjectValues(0L, inputParams,  inputParamsMap);
			inputParamsMap = ReportSchedulerUtil.formInputParamsMap(inputs[3], inputParams,  inputParamsMap);
			for(int i=0;i<inputStr.length;i++){
				// Every key in inputs[4] must be present in the map; its comma list is trimmed,
				// stripped of single quotes, and joined with ';', for example 'x', 'y' becoming
				// x;y.
				String[] objVals = ((String)inputParamsMap.get(inputStr[i])).split(",");				
				for(int objValsIndex=0;objValsIndex<objVals.length;objValsIndex++){
					String objVal = objVals[objValsIndex].trim();
					if(objVal.startsWith("'") &&  objVal.endsWith("'")){
						objVal = objVal.substring(1,objVal.length()-1);
					}					
					value = (i==0 && objValsIndex == 0) ? objVal : value + ";" + objVal;
				}				
			}
			
		}	
		if(inputs.length == 7) {
			String customVal = inputs[6];
            // When the object class equals inputs[3], ignoring case, the custom values are
            // appended unchanged; otherwise they are looked up as names.
            if(inputs[2].equalsIgnoreCase(inputs[3])) {
                if(!value.isEmpty()) {
                    value = value + ";";
                }
                value = value + customVal;
            } else {
                inputParamsMap.put("checkForName", true);
				inputParams.put("object_guid", new ArrayList<String>( Arrays.asList(customVal.split(";"))));
				
                inputParamsMap = ReportSchedulerUtil.formInputParamsMap(inputs[3], inputParams,  inputParamsMap);
                if(!value.isEmpty()) {
                    value = value + ";";
                }
                for(int i=0;i<inputStr.length;i++){
					String[] objVals = ((String)inputParamsMap.get(inputStr[i])).split(",");	
					for(int objValsIndex=0;objValsIndex<objVals.length;objValsIndex++){
						String objVal = objVals[objValsIndex].trim();
						if(objVal.startsWith("'") &&  objVal.endsWith("'")){
							objVal = objVal.substring(1,objVal.length()-1);
						}
						value = (i==0 && objValsIndex == 0) ? objVal : value + ";" + objVal;
					}				
				}
            }
        }
		
		value = CustomReportUtil.formDEStringValues(relOper, value, columnName);		
		// The operator and the ;-joined values are turned into a query clause for the column,
		// which is parenthesised for every class except share.
		if(!objectClass.equalsIgnoreCase("share")){
			value="("+value+")";
		}
		return value;
	}
}
