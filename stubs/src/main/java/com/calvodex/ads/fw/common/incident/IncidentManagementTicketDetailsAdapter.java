// Stands in for the directory products' help desk hook (com.calvodex.ads.fw.common.incident.IncidentManagementTicketDetailsAdapter):
// what a product tells the help desk integration (who may act, the stored tool configuration, where tickets are kept).
package com.calvodex.ads.fw.common.incident;

import com.adventnet.persistence.DataObject;

import org.json.JSONObject;

public interface IncidentManagementTicketDetailsAdapter {

    boolean hasAccessforDefaultAction(Long userId);

    boolean hasAccess(Long userId, String action);

    boolean hasAccess(Long userId, String action, JSONObject requestBody);

    boolean getIsAccessTokenNeededToBeInCache();

    String getAuthentication();

    void setAuthentication(String authentication);

    /** The stored tool configuration (ADSIncidentToolConfiguration, ADSIncidentToolVsConfig, ADSIncidentManagementCenter, headers). */
    DataObject getUserTicketConfigData(Long toolId) throws Exception;

    boolean addTicketDetails(JSONObject ticketDetails, JSONObject requestBody);

    boolean updateTicketDetails(JSONObject ticketDetails, JSONObject requestBody);

    JSONObject getTicketDetails(String alertId);
}
