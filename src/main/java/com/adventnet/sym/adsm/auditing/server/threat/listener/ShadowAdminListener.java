/*
 * Rewrites threat event data in place by passing the whole threatData list to
 * AccessControlModifier, with "Dacl" as its second argument.
 */
package com.adventnet.sym.adsm.auditing.server.threat.listener;

import com.adventnet.sym.adsm.auditing.server.threat.category.permission.AccessControlModifier;

import java.util.ArrayList;
import java.util.HashMap;

public class ShadowAdminListener extends DefaultThreatListener
{

    @Override
    public void modifyThreatDetailsRow(ArrayList<HashMap<String, Object>> threatData)
    {
        AccessControlModifier.permissionModifier(threatData, "Dacl");
    }
}
