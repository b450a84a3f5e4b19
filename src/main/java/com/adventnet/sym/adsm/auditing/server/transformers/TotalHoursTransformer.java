/*
 * Formats the columns of an active-time report read straight from the ResultSet. WHEN1 is turned
 * into a day value by TimeUtil. TOTAL_HOURS becomes a showActiveTimeDuration link whose input is
 * the day, user, machine and domain. HOURS and IDLE_TIME only get a CSS class in valueMap. Every
 * column except WHEN1 and TOTAL_HOURS returns its raw value.
 */
package com.adventnet.sym.adsm.auditing.server.transformers;

import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

public class TotalHoursTransformer extends DefaultColumnTransformer{
    
    private static final AdventNetResourceBundle RB =  ResourceBundleMgr.getInstance().getBundle();

    @Override
    public Object transformColumn(HashMap columnMap, ResultSet resultSet, ArrayList columnsList, String exportType, HashMap valueMap, Boolean isEmber, HashMap inputParams) throws Exception {
            
            
            // Only the upper-case COLUMNALIAS key is read here, and the alias also serves as the
            // ResultSet column label.
            String displayName=(String)columnMap.get("COLUMNALIAS");
            Object value=resultSet.getObject(displayName);

            if (displayName.equalsIgnoreCase("WHEN1")) {
               // The WHEN1 value must be non-null here.
               return TimeUtil.getDayValue(value.toString());
            } else if (displayName.equalsIgnoreCase("TOTAL_HOURS")) {
                // USER_NAME in the row and domainDNSName in inputParams must both be non-null.
                String userName = resultSet.getObject("USER_NAME").toString();
                String domainName=inputParams.get("domainDNSName").toString();
                Object dayString = resultSet.getObject("WHEN1");
                Object sourceName = resultSet.getObject("MACHINE_NAME");
                ArrayList clickInput = new ArrayList();
                // The input order is day, user, machine, domain; the raw WHEN1 value is passed,
                // not its formatted day.
                clickInput.add(dayString);
                clickInput.add(userName);
                clickInput.add(sourceName);
                clickInput.add(domainName);
                valueMap.put("isLink", true);
                valueMap.put("actionName", "showActiveTimeDuration");
                valueMap.put("linkInput", clickInput);
                valueMap.put("linkText", value.toString());
                valueMap.put("isData", false);
                // The hours appear as the link text, so the cell value itself is empty.
                return "";
            }
            else if (displayName.equalsIgnoreCase("HOURS")) {
                // Only the style changes; the value is still returned unchanged below.
                valueMap.put("colClass", "text-primary");
            }
             else if (displayName.equalsIgnoreCase("IDLE_TIME")) {
                 valueMap.put("colClass", "text-danger");
            }
            return value;
    }
}
