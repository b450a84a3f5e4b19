/*
 * Builds a PowerShell event row with the default row builder, then adjusts it by event code. For
 * code 4104 the caller name is resolved from the user SID to a SAM account name. A format message
 * is composed from the command name or path and the caller, and the stored script text is cut to a
 * configured length.
 */
package com.adventnet.sym.adsm.auditing.server.category;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.adobjectscache.AdObjectUtil;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.objects.ADAPObjectCacheAPI;
import com.adventnet.sym.adsm.common.server.paramtablecache.TableFactory;
import com.adventnet.sym.adsm.common.server.paramtablecache.TableNames;

import java.util.HashMap;

/**
 * 
 * Extracts the event log parameters from the value read from the event log
 * and builds a Row for the same.
 */
public final class PowershellListener extends DefaultCategoryListener 
{
	protected static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();
	@Override
	public Row getEventRow(final String domainName, final HashMap<String, Object> eventTbl, final Long monitorId,
			final String objectClass, final Long categoryId) throws Exception
	{
		Row row = super.getEventRow(domainName, eventTbl, monitorId, objectClass, categoryId);
		final Integer eventCode = (Integer) eventTbl.get("EventCode");
		if (eventCode == 4104) 
		{
			// The SID lookup passes the row's SOURCE and CALLER_USER_DOMAIN values when those
			// columns exist, and null otherwise.
			row.set("CALLER_USER_NAME", ADAPObjectCacheAPI.getInstance().getObjectAttrFromSID(domainName, eventTbl.get("UserSid").toString(), "SAM_ACCOUNT_NAME", "user", AdObjectUtil.isColumnPresent(row, "SOURCE") ? row.get("SOURCE").toString() : null, "false", AdObjectUtil.isColumnPresent(row, "CALLER_USER_DOMAIN") ? row.get("CALLER_USER_DOMAIN").toString() : null, row)); //No I18N
		}
		String formatMessage = "";
		// Code 4103 with a command name uses that name; otherwise a non-empty COMMAND_PATH is
		// used; with neither, the message is "-". The localized "was run by" text is joined
		// directly to the caller name.
		if(eventCode==4103 && row.get("COMMAND_NAME")!=null) {
			formatMessage = row.get("COMMAND_NAME").toString();
			formatMessage = formatMessage+" "+RB.getString("adap.powershellformatmessage.was_run_by")+row.get("CALLER_USER_NAME");
		} else if ((row.get("COMMAND_PATH")!=null) && !(row.get("COMMAND_PATH").toString().equals(""))) {
			formatMessage = row.get("COMMAND_PATH").toString();
			formatMessage = formatMessage+" "+RB.getString("adap.powershellformatmessage.was_run_by")+row.get("CALLER_USER_NAME");
		} else {
			formatMessage = "-";
		}
		// PS_SCRIPT_DATA_SIZE is read as a string from the event config cache. Longer script text
		// is truncated, so a limit of 100 keeps the first 100 of 250 characters. Shorter text is
		// unchanged.
		final Integer scriptDataSize = Integer.parseInt(TableFactory.getCache(TableNames.EVENTCONFIGPARAM).get("PS_SCRIPT_DATA_SIZE"));
		final StringBuilder scriptData = new StringBuilder(row.get("SCRIPT_DATA").toString());
		if (scriptData != null && scriptData.length() > scriptDataSize) {
            scriptData.delete(scriptDataSize, scriptData.length());
        }
		row.set("SCRIPT_DATA", scriptData);
		row.set("FORMAT_MESSAGE", formatMessage); //No I18N
		return row;
	}
}
