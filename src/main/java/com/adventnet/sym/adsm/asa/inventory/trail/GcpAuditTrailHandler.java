/*
 * Implements the audit trail handler for GCP rows, reading the method name from index 2 and the
 * caller's email from index 3 for the heading. The resource query matches the default resource
 * field, with the id reshaped by table. Build triggers keep selected path segments, projects gain
 * a "projects/" prefix, and other tables use the escaped id; an optional time range follows.
 */
package com.adventnet.sym.adsm.asa.inventory.trail;

import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;

import org.apache.lucene.queryparser.classic.QueryParserBase;
import org.json.JSONArray;
import org.json.JSONObject;

public class GcpAuditTrailHandler implements AuditTrailHandler {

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
        String methodName = getPerformedAction(rowData);
        String emailId = getUserIdentity(rowData);
        headingMessage = headingMessage.replace("%OPERATION%", methodName).replace("%USER%", emailId);
        return headingMessage;
    }

    @Override
    public String getResourceQuery(JSONObject params, JSONObject additionalParams) {
        String resourceId = params.getString("resourceId");
        String tableName = params.getString("tableName");
        String resourceIdEscaped = QueryParserBase.escape(resourceId);
        StringBuilder queryBuilder = new StringBuilder();
        switch (tableName) {
            case "GcpBuildTrigger":
                queryBuilder.append("(").append(getResourceIdField()).append(":").append(getTriggerId(resourceIdEscaped)).append(")");
                break;
            case "GCPProjects":
                // The raw id is passed here because the prefix is added before escaping.
                queryBuilder.append("(").append(getResourceIdField()).append(":").append(getProjectId(resourceId)).append(")");
                break;
            default:
                queryBuilder.append("(").append(getResourceIdField()).append(":").append(resourceIdEscaped).append(")");
                break;
        }
        addTimeGeneratedQuery(additionalParams, queryBuilder);
        return queryBuilder.toString();
    }

    /* Keeps path segments 0, 1, 4 and 5 of the trigger resource id */
    private String getTriggerId(String resourceId){
        // Needs at least six segments or indexing throws. The input is already escaped, so each
        // piece keeps a trailing backslash and rejoining restores "\/"; "a/b/c/d/e/f" ends as
        // "a\/b\/e\/f".
        String[] splitStr = resourceId.split("/");
        return splitStr[0]+"/"+splitStr[1]+"/"+splitStr[4]+"/"+splitStr[5];
    }

    private String getProjectId(String resourceId) {
        // e.g. "p1" becomes "projects\/p1" once escaped.
        resourceId = "projects/"+resourceId;
        return QueryParserBase.escape(resourceId);
    }

}
