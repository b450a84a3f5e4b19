/*
 * Listener for DCShadow threats: it keeps the default row handling and only builds the threat
 * message, taking a machine name from the first event's object DN and combining it with the
 * account, domain and formatted time from the threat row.
 */
package com.adventnet.sym.adsm.auditing.server.threat.listener;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.ExceptionUtility;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Logger;

public class DCShadowListener extends DefaultThreatListener
{
    private static final Logger LOGGER = Logger.getLogger(DCShadowListener.class.getName());
    
   @Override
    public String setThreatMessageString(String formatString, Row threatRow, ArrayList<HashMap<String, Object>> threatData)
    {
        String                  out         = "";
        AdventNetResourceBundle rb          = ResourceBundleMgr.getInstance().getBundle();

        try {
            // Reads only the first collected event; an empty list throws and the catch returns "".
            String objectDN = ((String) (threatData.get(0).get("Object DN")));
            // Takes the text between the first "=" and the first ","; for "CN=HOST1,OU=X" this
            // gives "HOST1", while a DN with no "," makes substring throw.
            String machineName = objectDN.substring(objectDN.indexOf("=") + 1, objectDN.indexOf(","));
            out = rb.handleGetObject(
                    formatString,
                    new String[] {
                            (threatRow.get("ACCOUNT_NAME") != null ? (String)threatRow.get("ACCOUNT_NAME") : "-"),
                            (!machineName.equals("") ? machineName : "-"),
                            (threatRow.get("DOMAIN_NAME")!= null ? (String)threatRow.get("DOMAIN_NAME") : "-"),
                            TimeUtil.getSimpleDateFormat(new Date((Long)(threatRow.get("TIME_GENERATED")) * 1000l))
                    });
        } catch(Exception e) {
            ExceptionUtility.traceCaller(e, LOGGER);
        }
        return out;
    }
   
}
