/*
 * Renders file and object permission audit columns as escaped HTML. Some columns also get a "more"
 * link that opens old or new ACL details or permission changes. The row's sibling columns
 * ATTRIBUTES_TEXT, CORRELATION_ID and UNIQUE_ID supply the link arguments. The value is first
 * normalised, then some columns have their text replaced by localized ACL labels, then it is
 * escaped, and finally a link is appended. The static htmlEscape helper is also used by other
 * transformers.
 */
package com.adventnet.sym.adsm.auditing.server.transformers;

import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.microsoft.sqlserver.jdbc.SQLServerClob;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

import net.sourceforge.jtds.jdbc.ClobImpl;

public class FimPermissionTransformer  extends DefaultColumnTransformer{
	
	private static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();

	@Override
	public Object transformColumn(HashMap columnMap, ResultSet resultSet, ArrayList columnsList, String exportType, HashMap valueMap, Boolean isEmber, HashMap inputParams) throws Exception {

		String displayName = (String) columnMap.get("COLUMNALIAS");
		Object value = resultSet.getObject(displayName);

		String attributeText = null;
		String correlationStr = null;
		// These values stay at their defaults when no branch below sets them. uniqueId defaults to
		// "#", and action defaults to 0, which marks the old ACL; 1 marks the new one.
		String uniqueId = "#";
		StringBuilder columnBuilder = new StringBuilder();
		Long action = 0L;
		
		// A null cell becomes "-", which also skips every special case below.
		if (value == null) {
			value = "-"; //No I18N
		}

		if (value != null && (!value.equals("-"))&& value.getClass().getName().equalsIgnoreCase("com.microsoft.sqlserver.jdbc.SQLServerClob")) { //No I18N
			SQLServerClob val = (SQLServerClob) resultSet.getObject(displayName);
			value = val.getSubString(1, (int) val.length());
		} else if (value != null && (!value.equals("-"))&& value.getClass().getName().equalsIgnoreCase("net.sourceforge.jtds.jdbc.ClobImpl")) { //No I18N
			ClobImpl val = (ClobImpl) resultSet.getObject(displayName);
			value = val.getSubString(1, (int) val.length());
		}

		// Special handling applies only to real values, so "-" and empty strings are escaped and
		// returned without a link.
		if ((!value.equals("-")) && (!value.equals("")) && (displayName != null)) {
			if (displayName.equalsIgnoreCase("ATTRIBUTES_OLD_VALUE")) {
				// ATTRIBUTES_TEXT is read whenever this branch runs. A non-null result steers the
				// link choice below, even when it names no security descriptor.
				attributeText = (String) resultSet.getObject("ATTRIBUTES_TEXT");
				// Only the NT and Exchange mailbox security-descriptor attributes replace the raw
				// value with the "old ACL" label and record the correlation id for the link.
				if (attributeText != null && ((attributeText.equalsIgnoreCase("NT-Security-Descriptor")) || (attributeText.equalsIgnoreCase("ms-Exch-Mailbox-Security-Descriptor")))) {
					action = 0L;
					value = RB.getString("adap.common.text.old_acl");
					correlationStr = (String) resultSet.getObject("CORRELATION_ID");
				}
			} else if (displayName.equalsIgnoreCase("ATTRIBUTES_NEW_VALUE")) {
				attributeText = (String) resultSet.getObject("ATTRIBUTES_TEXT");
				if (attributeText != null && ((attributeText.equalsIgnoreCase("NT-Security-Descriptor")) || (attributeText.equalsIgnoreCase("ms-Exch-Mailbox-Security-Descriptor")))) {
					action = 1L;
					value = RB.getString("adap.common.text.new_acl");
					correlationStr = (String) resultSet.getObject("CORRELATION_ID");
				}
			} else if (displayName.equalsIgnoreCase("REMARKS")) {
				// REMARKS keeps its text; only the correlation id for the permissions link is
				// recorded.
				attributeText = (String) resultSet.getObject("ATTRIBUTES_TEXT");
				if (attributeText != null && ((attributeText.equalsIgnoreCase("NT-Security-Descriptor")) || (attributeText.equalsIgnoreCase("ms-Exch-Mailbox-Security-Descriptor")))) {
					correlationStr = (String) resultSet.getObject("CORRELATION_ID");
				}
			} else if (displayName.equalsIgnoreCase("ACL_CHANGE")) {
				// ACL_CHANGE and the two security-descriptor columns take their link id from
				// UNIQUE_ID, which must be present.
				uniqueId = resultSet.getObject("UNIQUE_ID").toString();
				if (value != null && value.equals("")) {
					value = "-";
				}
			} else if (displayName.equalsIgnoreCase("NEW_SEC_DESC")) {
				// NEW_SEC_DESC and ORIGINAL_SEC_DESC always show the localized new or old ACL
				// label with action 1 or 0.
				uniqueId = resultSet.getObject("UNIQUE_ID").toString();
				action = 1L;
				value = RB.getString("adap.common.text.new_acl");
			} else if (displayName.equalsIgnoreCase("ORIGINAL_SEC_DESC")) {
				uniqueId = resultSet.getObject("UNIQUE_ID").toString();
				action = 0L;
				value = RB.getString("adap.common.text.old_acl");
			}
		}

		// Escaping comes before the link HTML is appended, so only the value text is escaped. The
		// link comparisons below then test the escaped text.
		value = htmlEscape(value.toString());

		columnBuilder.append(value + " ");

		// A non-null attributeText means this is an attribute or REMARKS row, so the ACL_CHANGE
		// and security-descriptor link branches are not tried.
		if ((displayName != null) && (attributeText != null)) {
			if ((displayName.equalsIgnoreCase("ATTRIBUTES_NEW_VALUE")) || (displayName.equalsIgnoreCase("ATTRIBUTES_OLD_VALUE"))) {
				if (attributeText.equalsIgnoreCase("NT-Security-Descriptor") || (attributeText.equalsIgnoreCase("ms-Exch-Mailbox-Security-Descriptor"))) {
					columnBuilder.append("<a class=\"greenlinktxt\" href=\"javascript:void(0)\" onclick=\"javascript:showOldNewValue('"); //No I18N
					columnBuilder.append(correlationStr);
					columnBuilder.append("','");//No I18N
					columnBuilder.append(action);
					columnBuilder.append("','");//No I18N
					columnBuilder.append(attributeText);
					columnBuilder.append("','object'"); //No I18N
					columnBuilder.append(")\">"); //No I18N
					columnBuilder.append(RB.getString("adap.common.text.more"));
					columnBuilder.append("</a>");//No I18N
				}
			} else if (displayName.equalsIgnoreCase("REMARKS")) {
				if (attributeText.equalsIgnoreCase("NT-Security-Descriptor") || (attributeText.equalsIgnoreCase("ms-Exch-Mailbox-Security-Descriptor"))) {
					// No permissions link is added when the remark is "User Modified" or the
					// localized "no changes on security descriptor" text.
					if (!value.equals("User Modified") && (!value.toString().equalsIgnoreCase(RB.getString("adap.ObjectAccessListener.no_changes_on_sd")))) { //No I18N
						columnBuilder.append("<a class =\"greenlinktxt\" href=\"javascript:void(0)\" onclick=\"javascript:showPermissions('");//No I18N
						columnBuilder.append(correlationStr);
						columnBuilder.append("','userAttribute'");//No I18N
						columnBuilder.append(")\">");//No I18N
						columnBuilder.append(RB.getString("adap.common.text.more"));
						columnBuilder.append("</a>");//No I18N
					}
				}
			}
		} else if ((displayName != null) && (displayName.equalsIgnoreCase("ACL_CHANGE")) && (!value.equals("-")) && (!value.toString().equalsIgnoreCase(RB.getString("adap.ObjectAccessListener.no_changes_on_sd"))) && (!value.equals(""))) { //No I18N
			// ACL changes whose text starts with "owner", in any case, get no link.
			if (!value.toString().toLowerCase().startsWith("owner")) {//No I18N
				columnBuilder.append("<a class =\"greenlinktxt\" href=\"javascript:void(0)\" onclick=\"javascript:showPermissions('");//No I18N
				columnBuilder.append(uniqueId);
				columnBuilder.append("','serverAudit'");//No I18N
				columnBuilder.append(")\">");//No I18N
				columnBuilder.append(RB.getString("adap.common.text.more"));
				columnBuilder.append("</a>");//No I18N
			}
		} else if ((displayName != null) && (!value.equals("-")) && ((displayName.equalsIgnoreCase("ORIGINAL_SEC_DESC")) || (displayName.equalsIgnoreCase("NEW_SEC_DESC")))) {
			columnBuilder.append("<a class=\"greenlinktxt\" href=\"javascript:void(0)\" onclick=\"javascript:showOldNewValue('"); //No I18N
			columnBuilder.append(uniqueId);
			columnBuilder.append("','");//No I18N
			columnBuilder.append(action);
			columnBuilder.append("','");//No I18N
			columnBuilder.append(attributeText);
			columnBuilder.append("', 'fimFolder'");//No I18N
			columnBuilder.append(")\">");//No I18N
			columnBuilder.append(RB.getString("adap.common.text.more"));
			columnBuilder.append("</a>");//No I18N
		}

		return columnBuilder.toString();

	}
	
	/**
	 * Escapes &, >, < and double quotes into entities; a null input returns null.
	 */
	public static String htmlEscape(String str) {
		if (str == null) {
			return null;
		}

		// "&" comes first so the "&" of entities made later is not escaped again; for example,
		// "a<b" becomes "a&lt;b", not "a&amp;lt;b".
		String chars[] = { "&", ">", "<", "\"" }; // No I18R
		String vals[] = { "&amp;", "&gt;", "&lt;", "&quot;" }; // No I18R
		for (int i = 0; i < chars.length; i++) {
			String s = chars[i];
			if (str != null && str.contains(s)) {
				// replaceAll treats its pattern as a regular expression, but none of these four
				// characters is special in one, so each is matched literally.
				str = str.replaceAll(s, vals[i]);
			}
		}

		return str;
	}

}
