/*
 * Listener for AdminSDHolder attacks: it keeps the default threat handling and only post-processes
 * the collected threat rows by passing them, with the label "Dacl", to the shared permission
 * modifier.
 */
package com.adventnet.sym.adsm.auditing.server.threat.listener;

import com.adventnet.sym.adsm.auditing.server.threat.category.permission.AccessControlModifier;

import java.util.ArrayList;
import java.util.HashMap;

public class AdminSDHolderAttackListener extends DefaultThreatListener
{
    @Override
    public void modifyThreatDetailsRow(ArrayList<HashMap<String, Object>> threatData)
    {
        // Works on the rows in place and returns nothing, so any change must be made inside
        // threatData itself.
        AccessControlModifier.permissionModifier(threatData, "Dacl");
    }
}
