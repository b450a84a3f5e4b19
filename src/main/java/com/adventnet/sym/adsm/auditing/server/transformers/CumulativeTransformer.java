/*
 * Turns cumulative audit report columns into display text or HTML, and for link columns it also
 * fills a metadata map that describes the link. The ResultSet entry point first copies every
 * column of the current row into a map keyed by upper-case column name, with PostgreSQL objects
 * and CLOBs turned into strings. It then hands off to a shared method that picks a formatting
 * branch by the column alias. The DEParams entry point calls the same method with an empty column
 * list, empty input parameters and Ember mode on. Any alias that matches no branch yields an empty
 * string.
 */
package com.adventnet.sym.adsm.auditing.server.transformers;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.EscapeUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;
import com.calvodex.dataengine.controller.view.DEParams;
import com.microsoft.sqlserver.jdbc.SQLServerClob;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import net.sourceforge.jtds.jdbc.ClobImpl;

import org.postgresql.util.PGobject;

/**
 * This class is used to transform Cumulative Audit Report Details
 *
 */
public class CumulativeTransformer extends DefaultColumnTransformer {
	
	/**
	 * Shared resource bundle whose localized strings are matched against cell values and used as
	 * link labels.
	 */
	private static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();

	/**
	 * Gathers the whole row, not just this column, because some branches read sibling columns such
	 * as ACCOUNT_SID, ACCOUNT_DOMAIN and FORMAT_MESSAGE from the same map.
	 */
	@Override
	public Object transformColumn(HashMap columnMap, ResultSet resultSet, ArrayList columnsList, String exportType, HashMap valueMap, Boolean isEmber, HashMap inputParams) throws Exception {

		ResultSetMetaData rsmd = resultSet.getMetaData(); // reading result set
															// meta data
		HashMap<String, Object> colValueMap = new HashMap<String, Object>();
		for (int i = 1; i <= rsmd.getColumnCount(); i++) {
			String name = rsmd.getColumnName(i);
			// Each column is read by its name from the metadata, so the map holds every column the
			// query returned.
			Object valueObj = resultSet.getObject(name);
			if (valueObj != null && valueObj instanceof PGobject) {
				// PGobject values are replaced by their string form so later branches can treat
				// them as text.
				valueObj = ((PGobject) valueObj).getValue();
			} else if (valueObj != null && valueObj instanceof SQLServerClob) {
				SQLServerClob clobVal = (SQLServerClob) valueObj;
				// A whole CLOB is read as one string, from position 1 (the first character) up to
				// its full length cast to int.
				valueObj = clobVal.getSubString(1, (int) clobVal.length());	
			} else if (valueObj != null && valueObj instanceof ClobImpl) {
				ClobImpl clobVal = (ClobImpl) valueObj;
				valueObj = clobVal.getSubString(1, (int) clobVal.length());
			}
			// Keys are upper-cased, so sibling lookups such as "ACCOUNT_SID" match whatever case
			// the driver reports.
			colValueMap.put(name.toUpperCase(), valueObj);
		}

		// The caller's valueMap becomes the metadata map, so link details written by the shared
		// method reach the caller.
		HashMap colMetaInfoMap = valueMap;
		return transformColumn(columnMap, columnsList, colValueMap, colMetaInfoMap, inputParams, isEmber);

	}

	/**
	 * Entry point with no ResultSet; it passes an empty column list, so CHANGE_ID is never found,
	 * and it forces Ember mode, so no inline anchor HTML is built.
	 */
	@Override
	public Object transformColumn(DEParams deParams, HashMap columnMap, HashMap<String, Object> colValueMap, HashMap colMetaInfoMap) throws Exception {
		return transformColumn(columnMap, new ArrayList(), colValueMap, colMetaInfoMap, new HashMap(), true);

	}

	/**
	 * Shared formatter; it returns the built string and may also add link keys to colMetaInfoMap.
	 */
	public Object transformColumn(HashMap columnMap, ArrayList columnsList, HashMap<String, Object> colValueMap, HashMap colMetaInfoMap, HashMap inputParams, Boolean isEmber) throws Exception {

		// Falls back to login id 1 when no user credential is present; the id is used only to
		// format the DAYS column.
		Long loginId = 1L;
		Credential cred = AuthUtil.getUserCredential();
		if (cred != null) {
			loginId = AuthUtil.getUserCredential().getLoginId();
		}

		// Accepts the alias under either an upper-case or a lower-case key.
		String displayName = columnMap.containsKey("COLUMNALIAS") ? (String) columnMap.get("COLUMNALIAS") : (String) columnMap.get("columnalias");

		Object value = colValueMap.get(displayName);

		StringBuilder columnBuilder = new StringBuilder();
		boolean isLink = true;
		// Only the presence of the isAggregateReport key matters, not its value; aggregate reports
		// then show plain data instead of links.
		if (inputParams.containsKey("isAggregateReport")) {
			isLink = false;
		}

		if (displayName.equalsIgnoreCase("EVENT_TYPE_STATUS")) {
			// Expects text such as "{A;;5,B;;2}": the braces are stripped, commas separate the
			// entries, and ";;" separates each label from its count.
			String tempStr = value.toString().replace("{", "").replace("}", "");
			StringTokenizer st = new StringTokenizer(tempStr, ",");

			// In plain-text mode every entry is written as "label : count".
			if ((Boolean) inputParams.get("plainText")) {
				while (st.hasMoreTokens()) {
					String object = st.nextToken();
					String stValue[] = object.split(";;");
					columnBuilder.append(stValue[0]);
					columnBuilder.append(" : ");
					columnBuilder.append(stValue[1]);
				}
			} else {
				columnBuilder.append("<table style='width:100%;'>");
				while (st.hasMoreTokens()) {
					String object = st.nextToken();
					String stValue[] = object.split(";;");
					// The success and failure labels, compared case-insensitively with their
					// localized strings, choose the colour class of the row's span.
					if (stValue[0].equalsIgnoreCase(RB.getString("adap.common.text.status_msg.success"))) {
						columnBuilder.append("<tr><td><span class=\"valueAdded primary-color\">");
					} else if (stValue[0].equalsIgnoreCase(RB.getString("adap.DefaultCategoryListener.Failure"))) {
						columnBuilder.append("<tr><td><span class=\"valueRemoved text-danger\">");
					}
					// Both the label and the count are HTML-escaped before they go into the table
					// cell.
					columnBuilder.append(FimPermissionTransformer.htmlEscape(stValue[0]));
					columnBuilder.append(" : ");
					columnBuilder.append(FimPermissionTransformer.htmlEscape(stValue[1]));
					columnBuilder.append("</span></td></tr>");
				}
				columnBuilder.append("</table>");
			}

		} else if (displayName.equalsIgnoreCase("OPERATION")) {
			// Added, deleted and modified operations each get their own span class, matched
			// case-insensitively against localized strings.
			if (value.toString().equalsIgnoreCase(RB.getString("adap.AUDSQLQuery.sql_string.Settings_Added"))) {
				columnBuilder.append("<span class=\"valueAdded\">");
			} else if (value.toString().equalsIgnoreCase(RB.getString("adap.AUDSQLQuery.sql_string.Settings_Deleted"))) {
				columnBuilder.append("<span class=\"valueRemoved\">");
			} else if (value.toString().equalsIgnoreCase(RB.getString("adap.AUDSQLQuery.sql_string.Settings_Modified"))) {
				columnBuilder.append("<span class=\"valueModified\">");
			}
			columnBuilder.append(FimPermissionTransformer.htmlEscape(value.toString()));
			columnBuilder.append("</span>");

		} else if (displayName.equalsIgnoreCase("ACCOUNT_NAME")) {
			// The account name must be present in the row, because toString is called on it
			// directly.
			String accountName = colValueMap.get(displayName).toString();

			// Only non-Ember callers get a ready-made anchor. Each argument is JavaScript-escaped
			// for the quoted onclick string and then HTML-escaped for the attribute.
			if (!isEmber) {
				columnBuilder.append("&nbsp;<a class=\"greenlinktxt\" href=\"javascript:void(0)\" onclick=\"javascript:showDetails.getObjectDetails('");
				columnBuilder.append(FimPermissionTransformer.htmlEscape(EscapeUtil.escSplCharsAsJS(colValueMap.get("ACCOUNT_SID").toString())));
				columnBuilder.append("', '");
				columnBuilder.append(FimPermissionTransformer.htmlEscape(EscapeUtil.escSplCharsAsJS(accountName)));
				if (colValueMap.containsKey("ACCOUNT_DOMAIN")) {
					columnBuilder.append("', '");
					columnBuilder.append(FimPermissionTransformer.htmlEscape(EscapeUtil.escSplCharsAsJS(colValueMap.get("ACCOUNT_DOMAIN").toString())));
				}
				columnBuilder.append("')\">");
				columnBuilder.append(FimPermissionTransformer.htmlEscape(accountName));
				columnBuilder.append("</a>");
			}

			// Link arguments in order: SID, account name, then the domain when the row has one.
			// This order matches the inline onclick call.
			ArrayList clickInput = new ArrayList();
			clickInput.add(colValueMap.get("ACCOUNT_SID").toString());
			clickInput.add(accountName);
			if (colValueMap.containsKey("ACCOUNT_DOMAIN")) {
				clickInput.add(colValueMap.get("ACCOUNT_DOMAIN").toString());
			}

			// These metadata keys describe the link to callers that render it themselves.
			// notShowColumnValue tells them not to show the raw value.
			colMetaInfoMap.put("isLink", isLink);
			colMetaInfoMap.put("actionName", "getObjectDetails");
			colMetaInfoMap.put("linkInput", clickInput);
			colMetaInfoMap.put("linkText", accountName);
			colMetaInfoMap.put("isData", !isLink);
			colMetaInfoMap.put("notShowColumnValue", true);
			// When links are off, the escaped name is returned as plain text and isData is true.
			if (!isLink) {
				columnBuilder.append(FimPermissionTransformer.htmlEscape(accountName));
			}

		}

		else if (displayName.equalsIgnoreCase("FILE_NAME")) {

			// A missing file name shows as "-"; FORMAT_MESSAGE, by contrast, must be present.
			String accountName = colValueMap.get(displayName) != null ? (String) colValueMap.get(displayName) : "-";

			if (!isEmber) {
				columnBuilder.append("&nbsp;<a class=\"greenlinktxt\" href=\"javascript:void(0)\" onclick=\"javascript:getFileDetails('");
				columnBuilder.append(FimPermissionTransformer.htmlEscape(EscapeUtil.escSplCharsAsJS((String) colValueMap.get("FORMAT_MESSAGE"))));
				columnBuilder.append("')\">");
				columnBuilder.append(FimPermissionTransformer.htmlEscape(accountName));
				columnBuilder.append("</a>");
			}

			// Link arguments: raw FORMAT_MESSAGE, file name, JavaScript-escaped FORMAT_MESSAGE,
			// then DOMAIN when the row has it.
			ArrayList clickInput = new ArrayList();
			clickInput.add(colValueMap.get("FORMAT_MESSAGE").toString());
			clickInput.add(accountName);
			clickInput.add(EscapeUtil.escSplCharsAsJS((String) colValueMap.get("FORMAT_MESSAGE")));
			if (colValueMap.containsKey("DOMAIN")) {
				clickInput.add(colValueMap.get("DOMAIN").toString());
			}

			colMetaInfoMap.put("isLink", isLink);
			colMetaInfoMap.put("actionName", "getFileDetails");
			colMetaInfoMap.put("linkInput", clickInput);
			colMetaInfoMap.put("linkText", accountName);
			colMetaInfoMap.put("isData", !isLink);
			colMetaInfoMap.put("notShowColumnValue", true);
			if (!isLink) {
				columnBuilder.append(FimPermissionTransformer.htmlEscape(accountName));
			}

		} else if (displayName.equalsIgnoreCase("TARGET0_MODIFIED_PROPERTIES")) {
			ArrayList clickInput = new ArrayList();
			if (value != null) {
				// CLOB values can still arrive here through the DEParams path, which does not
				// convert them first; they are read whole into strings.
				if (value.getClass().getName().equalsIgnoreCase("com.microsoft.sqlserver.jdbc.SQLServerClob")) {
					SQLServerClob val = (SQLServerClob) colValueMap.get(displayName);
					value = val.getSubString(1, (int) val.length());
					columnBuilder.append(value);
				} else if (value.getClass().getName().equalsIgnoreCase("net.sourceforge.jtds.jdbc.ClobImpl")) {
					ClobImpl val = (ClobImpl) colValueMap.get(displayName);
					value = val.getSubString(1, (int) val.length());
					columnBuilder.append(value);
				} else {
					columnBuilder.append(value.toString());
				}
			}
			boolean isChangeId = false;
			// The only link argument tells whether a CHANGE_ID column is in the report's column
			// list.
			isChangeId = isColumnPresent("CHANGE_ID", columnsList);
			clickInput.add(isChangeId);
			colMetaInfoMap.put("isLink", isLink);
			colMetaInfoMap.put("actionName", "showCDSPermissionChanges");
			colMetaInfoMap.put("linkInput", clickInput);
			colMetaInfoMap.put("linkText", RB.getString("adap.AzureAD.Show_details"));
			colMetaInfoMap.put("isData", !isLink);
			// The property text goes to metadata as columnValue1 and the builder is reset. The
			// returned string is then empty when a link is shown, or "-" when it is not.
			colMetaInfoMap.put("columnValue1", columnBuilder.toString());
			columnBuilder = new StringBuilder();
			if (!isLink) {
				columnBuilder.append("-");
			}

		} else if (displayName.equalsIgnoreCase("DAYS")) {
			// The value is taken as seconds. A Double is cut down to whole seconds; any other
			// value is parsed from its string form.
			Long dayLong = 0L;
			if (value.getClass().getName() == "java.lang.Double") {
				dayLong = ((Double) value).longValue();
			} else {
				dayLong = Long.parseLong(String.valueOf(value));
			}
			// The value is converted to milliseconds, for example 86400 becomes 86400000, and
			// formatted with an empty pattern for the current login.
			columnBuilder.append(TimeUtil.formatDate(dayLong * 1000, "", loginId));

		}
		return columnBuilder.toString();

	}
}
