/*
 * Caps the script text in the first event's ScriptData entry at the PS_SCRIPT_DATA_SIZE
 * configuration value and stores it back as a String.
 */
package com.adventnet.sym.adsm.auditing.server.threat.listener;

import com.adventnet.sym.adsm.common.server.paramtablecache.TableFactory;
import com.adventnet.sym.adsm.common.server.paramtablecache.TableNames;
import com.adventnet.sym.adsm.common.server.util.ExceptionUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Logger;

public class PowershellThreatListener extends DefaultThreatListener
{

    private static final Logger LOGGER = Logger.getLogger(PowershellThreatListener.class.getName());

    /**
     * Read once at class initialization; a missing or non-numeric parameter makes parseInt throw
     * and initialization fail.
     */
    public static Integer scriptDataSize = Integer.parseInt(TableFactory.getCache(TableNames.EVENTCONFIGPARAM).get("PS_SCRIPT_DATA_SIZE"));

    /**
     *
     * Trims the powershell script data to the length given by the PS_SCRIPT_DATA_SIZE param if it exceeds that
     *
     */
    @Override
    public void modifyThreatDetailsRow(ArrayList<HashMap<String, Object>> threatData)
    {

        try
        {
            StringBuilder scriptData = (StringBuilder) threatData.get(0).get("ScriptData");

            if (scriptData != null && scriptData.length() > scriptDataSize)
            {
                // With a limit of 100, a 250-character script keeps characters 0 to 99; the
                // StringBuilder is cut in place before the entry is replaced.
                scriptData.delete(scriptDataSize, scriptData.length());
            }
            // A null ScriptData entry throws here, the exception is logged, and the entry stays
            // null.
            threatData.get(0).put("ScriptData", scriptData.toString());
        }
        catch (Exception e)
        {
            ExceptionUtility.traceCaller(e, LOGGER);
        }
    }
}
