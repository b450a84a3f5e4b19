/*
 * Implements the audit trail handler for Azure rows, reading the action from index 2 and the
 * caller from index 3 for the localized heading. The resource query matches the escaped resourceId
 * exactly on the default resource field, followed by the optional time range.
 */
package com.adventnet.sym.adsm.asa.inventory.trail;

import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;

import org.apache.lucene.queryparser.classic.QueryParserBase;
import org.json.JSONArray;
import org.json.JSONObject;

public class AzureAuditTrailHandler implements AuditTrailHandler {

    @Override
    public String getUserIdentity(JSONArray rowData) {
        return rowData.getString(3);
    }

    @Override
    public String getPerformedAction(JSONArray rowData) {
        return rowData.getString(2);
    }

    @Override
    public String getHeading(JSONArray rowData, AdventNetResourceBundle rb) {
        String headingMessage = rb.getString("adap.asa.audit_trail.message");
        String operationName = getPerformedAction(rowData);
        String caller = getUserIdentity(rowData);
        headingMessage = headingMessage.replace("%OPERATION%", operationName).replace("%USER%", caller);
        return headingMessage;
    }

    @Override
    public String getResourceQuery(JSONObject params, JSONObject additionalParams) {
        String resourceId = params.getString("resourceId");
        // getString throws if resourceId is missing; escaping makes query characters such as "/"
        // match literally.
        String resourceIdEscaped = QueryParserBase.escape(resourceId);
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("(").append(getResourceIdField()).append(":").append(resourceIdEscaped).append(")");
        addTimeGeneratedQuery(additionalParams, queryBuilder);
        return queryBuilder.toString();
    }
}
