package com.adventnet.sym.adsm.auditing.webclient.ember.api.serveraudit;

import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.NativeError;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handler class to validate Workgroups
 *
 */
public class WorkgroupCommunicationHandler {

    private JSONObject jsonObj;

    public WorkgroupCommunicationHandler(final JSONObject jsonObj) {
        this.jsonObj = jsonObj;
    }

    /**
     * Entry point
     * Process the workgroups from the json string and identify the workgroups that are domain joined and safe to
     * perform user create. And the one's that aren't domain joined, have to undergo connectivty check before
     * processing audit.
     *
     * @return workgroup hashmap
     */
    public Map<Boolean, List<Machine>> processWorkgroups() {
        final JSONArray arrJson = jsonObj.getJSONArray("workgroupName");
        final String userName = jsonObj.optString("wgUserName");
        final String password = jsonObj.optString("wgPassword");

        final Map<Boolean, List<Machine>> partitionWorkgroups =
            arrJson.toList().stream().map(String.class::cast)
                .map(workgroupName -> createMachine(workgroupName, userName, password))
                .collect(Collectors.partitioningBy(Machine::isDomainJoined));

        return partitionWorkgroups;
    }

    /**
     * Create Workgroup machines user objects
     */
    private Machine createMachine(final String workgroupName, final String userName, final String password) {
        final Machine machine = new Machine(workgroupName);
        machine.setErrHdlr(new NativeError());
        machine.setDomainJoined(ADHandler.isDomainJoined(workgroupName, userName, password, machine.getErrHdlr()));

        return machine;
    }

    /**
     * Get all the machines from the map which are not members of domain
     */
    public Machine[] getWorkgroupMachines(final Map<Boolean, List<Machine>> partitionWorkgroups) {
        return partitionWorkgroups.get(false).toArray(new Machine[0]);
    }

    /**
     * Get all the machines from the map which are members of domain
     */
    public Machine[] getNonWorkgroupMachines(final Map<Boolean, List<Machine>> partitionWorkgroups) {
        return partitionWorkgroups.get(true).toArray(new Machine[0]);
    }
}
