/*
 * Builds the Lucene audit query for one AWS asset and turns event rows into a user name, action
 * and heading. getResourceQuery loads the asset's owner, region, type and identifiers from its
 * table joined to AsaResources. It then chains the account, the region, an optional filter on
 * event source and name for the resource type, a match on ARN, name or id, and an optional time
 * range. Each builder step ends its clause with AND so the next can follow, which fixes their
 * order.
 */
package com.adventnet.sym.adsm.asa.inventory.trail;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.asa.utils.AsaDOUtil;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.lucene.queryparser.classic.QueryParserBase;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AwsAuditTrailHandler implements AuditTrailHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(AwsAuditTrailHandler.class);

    private static final String OWNER_ID = "OWNER_ID";

    private static final String REGION_CODE = "REGION_CODE";

    private static final String RESOURCE_ID = "RESOURCE_ID";
    private static final String RESOURCE_NAME = "RESOURCE_NAME";
    private static final String RESOURCE_ARN = "RESOURCE_ARN";
    private static final String RESOURCE_TYPE_ID = "RESOURCE_TYPE_ID";

    /**
     * Chooses the display name from the identity type, ignoring case. Root yields "Root" when
     * index 4 is non-empty and the empty string otherwise. Role and federated types use the ARN at
     * index 5. Service and account types return their word alone, or followed by a space and the
     * value at index 6 or 7. Any other type returns index 4 unchanged.
     */
    private static String getAwsUserNameByType(JSONArray data, String identityType) {
        if (identityType.equalsIgnoreCase("Root")) {
            String userName = data.getString(4);
            if (!userName.isEmpty()) {
                userName = "Root";
            }
            return userName;
        } else if (identityType.equalsIgnoreCase("AssumedRole") || identityType.equalsIgnoreCase("Role") || identityType.equalsIgnoreCase("FederatedUser")) {
            /* The user name is the last path segment of the ARN */
            String userName = "";
            String arn = data.getString(5);
            // With no "/" the empty string is returned; e.g. "x/y/alice" gives "alice".
            int idx = arn.lastIndexOf("/");
            if (idx == -1) {
                return userName;
            }
            userName = arn.substring(idx + 1);
            return userName;
        } else if (identityType.equalsIgnoreCase("AWSService")) {
            String userName = "service";
            String serviceName = data.getString(6);
            if (!serviceName.isEmpty()) {
                userName = userName + " " + serviceName;
            }
            return userName;
        } else if (identityType.equalsIgnoreCase("AWSAccount")) {
            String userName = "account";
            String accountId = data.getString(7);
            if (!accountId.isEmpty()) {
                userName = userName + " " + accountId;
            }
            return userName;
        }
        return data.getString(4);
    }

    /**
     * Appends an OR of groups, one per event source, each requiring that source and any of its
     * event names, then a trailing AND for the resource clause. For source "src" with names A and
     * B it appends "(((EVENT_SOURCE:src)AND((OPERATION:A)OR(OPERATION:B))))AND". When no events
     * map to the resource type nothing is appended, so no event filter applies.
     */
    private static void buildEventNameQuery(Map<String, Object> detailsMap, StringBuilder queryBuilder) {
        // The stored type id is cast to Long and unboxed, so a missing value fails with a
        // NullPointerException.
        Map<String, List<String>> eventSourceNameMap = getEventSourceAndName((Long) detailsMap.get(AwsAuditTrailHandler.RESOURCE_TYPE_ID));
        if (!eventSourceNameMap.isEmpty()) {
            queryBuilder.append("(");
            for (Iterator<Map.Entry<String, List<String>>> iterator = eventSourceNameMap.entrySet().iterator(); iterator.hasNext();) {
                Map.Entry<String, List<String>> entry = iterator.next();
                queryBuilder.append("(");
                /* adding event source part of query */
                String eventSource = entry.getKey();
                String eventSourceQuery = AwsAuditTrailHandler.getAsSimpleQuery("EVENT_SOURCE", eventSource);
                List<String> eventNames = entry.getValue();
                queryBuilder.append(eventSourceQuery);
                // A source with no names is matched on the source alone.
                if (!eventNames.isEmpty()) {
                    queryBuilder.append("AND");
                    queryBuilder.append("(");
                    int len = eventNames.size();
                    for (int i = 0; i < len; i++) {
                        String eventName = eventNames.get(i);
                        String eventNameQuery = AwsAuditTrailHandler.getAsSimpleQuery("OPERATION", eventName);
                        queryBuilder.append(eventNameQuery);
                        // OR goes only between names, never after the last one.
                        if (i != len - 1) {
                            queryBuilder.append("OR");
                        }
                    }
                    queryBuilder.append(")");
                }
                queryBuilder.append(")");
                // The same rule separates source groups.
                if (iterator.hasNext()) {
                        queryBuilder.append("OR");
                }
            }
            queryBuilder.append(")");
            queryBuilder.append("AND");
        }
    }

    /**
     * Maps each event source URL to the event names linked to the resource type, joining event
     * names to the type mapping and to their source.
     */
    private static Map<String, List<String>> getEventSourceAndName(long resourceTypeId) {
        Map<String, List<String>> resultMap = new HashMap<>();
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AwsEventName"));
        selectQuery.addSelectColumn(Column.getColumn(null, "*"));
        selectQuery.addJoin(new Join("AwsEventName", "AwsEventResourceTypeMapping", new String[] {"EVENT_ID"}, new String[] {"EVENT_ID"}, 2));
        selectQuery.addJoin(new Join("AwsEventName", "AwsEventSource", new String[] {"SOURCE_ID"}, new String[] {"SOURCE_ID"}, 2));
        selectQuery.setCriteria(new Criteria(new Column("AwsEventResourceTypeMapping", "RESOURCE_TYPE_ID"), resourceTypeId, 0));

        try {
            DataObject dataObject = AsaDOUtil.getDataObjectByQuery(selectQuery);
            // A null result escapes as an unchecked exception, whereas a DataAccessException is
            // only logged and yields an empty map.
            if (dataObject == null) {
                throw new RuntimeException("Failed to get aws events from DB");
            }
            Iterator<?> eventSourceRowIterator = dataObject.getRows("AwsEventSource");
            Iterator<?> eventNameRowIterator = dataObject.getRows("AwsEventName");
            /* source id vs source map */
            Map<Integer, String> sourceMap = new HashMap<>();
            // Source rows are indexed first so each event row can look up its URL by SOURCE_ID.
            while (eventSourceRowIterator.hasNext()) {
                Row row = (Row) eventSourceRowIterator.next();
                sourceMap.put(row.getInt("SOURCE_ID"), row.getString("SOURCE_URL"));
            }
            while (eventNameRowIterator.hasNext()) {
                Row row = (Row) eventNameRowIterator.next();
                Integer sourceId = row.getInt("SOURCE_ID");
                String sourceUrl = sourceMap.get(sourceId);
                // Events sharing a source collect in one list, in row order.
                resultMap.computeIfAbsent(sourceUrl, k -> new ArrayList<>()).add(row.getString("EVENT_NAME"));
            }
        } catch (DataAccessException e) {
            LOGGER.warn("Empty rows returned for event name or source for resource_type_id: {}", resourceTypeId, e);
        }
        // An empty map is also logged when the query succeeds but matches nothing, and the caller
        // then skips the event filter.
        if (resultMap.isEmpty()) {
            LOGGER.warn("Empty rows returned for event name or source for resource_type_id: {}", resourceTypeId);
        }
        return resultMap;
    }

    /**
     * Appends an OR of wildcard matches on TARGET_OBJECT_NAME for the ARN, the id and, if
     * different, the name. All values are escaped first, so the comparison below is between
     * escaped strings.
     */
    private static void buildResourceQuery(Map<String, Object> detailsMap, StringBuilder queryBuilder) {
        String resourceId = QueryParserBase.escape(detailsMap.get(AwsAuditTrailHandler.RESOURCE_ID).toString());
        String resourceIdQuery = constructQueryForResource(resourceId);

        String resourceArn = QueryParserBase.escape(detailsMap.get(AwsAuditTrailHandler.RESOURCE_ARN).toString());
        String resourceArnQuery = constructQueryForResource(resourceArn);

        String resourceName = QueryParserBase.escape(detailsMap.get(AwsAuditTrailHandler.RESOURCE_NAME).toString());

        // An equal name would only duplicate the id clause.
        if (resourceId.equals(resourceName)) {
            queryBuilder.append("(").append(resourceArnQuery).append("OR").append(resourceIdQuery).append(")");
        } else {
            /* If resource name is different, then only add it */
            String resourceNameQuery = constructQueryForResource(resourceName);
            queryBuilder.append("(").append(resourceArnQuery).append("OR").append(resourceNameQuery).append("OR").append(resourceIdQuery).append(")");
        }
    }

    private static String constructQueryForResource(String resource) {
        // Stars on both sides give a contains match; e.g. "abc" becomes
        // "((TARGET_OBJECT_NAME:*abc*))".
        String resourcesParamQuery = AwsAuditTrailHandler.getAsSimpleQuery("TARGET_OBJECT_NAME", "*" + resource + "*");
        return "(" + resourcesParamQuery + ")";
    }

    private static String getAsSimpleQuery(String name, String value) {
        // Forms "(name:value)" without escaping, so callers escape values where needed.
        return "(" + name + ":" + value + ")";
    }

    /**
     * Reads one asset by UNIQUE_ID from the given table joined to AsaResources and takes the first
     * row of each. It collects the owner, region, type id and three identifiers, where
     * RESOURCE_ARN comes from GEN_ID. A DataAccessException is rethrown unchecked, carrying the
     * id.
     */
    private static Map<String, Object> getAssetDetails(long uniqueId, String tableName) {
        Map<String, Object> detailsMap = new HashMap<>();
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable(tableName));
        selectQuery.addSelectColumn(Column.getColumn(null, "*"));
        selectQuery.setCriteria(new Criteria(new Column(tableName, "UNIQUE_ID"), uniqueId, 0));
        /* Common join */
        selectQuery.addJoin(new Join(tableName, "AsaResources", new String[] {"UNIQUE_ID"}, new String[] {"UNIQUE_ID"}, 2));

        Row assetTableRow;
        Row commonTableRow;
        try {
            DataObject dataObject = AsaDOUtil.getDataObjectByQuery(selectQuery);
            if (dataObject == null) {
                throw new RuntimeException("Failed to get asset detail from DB");
            }
            assetTableRow = dataObject.getFirstRow(tableName);
            commonTableRow = dataObject.getFirstRow("AsaResources");
        } catch (DataAccessException e) {
            throw new RuntimeException("Cannot find asset details for given id, UNIQUE_ID: " + uniqueId, e);
        }
        detailsMap.put(AwsAuditTrailHandler.OWNER_ID, assetTableRow.getString("OWNER_ID"));
        // The global region is queried as us-east-1
        String regionCode = commonTableRow.getString("REGION_CODE").equals("aws-global") ? "us-east-1" : commonTableRow.getString("REGION_CODE");
        detailsMap.put(AwsAuditTrailHandler.REGION_CODE, regionCode);
        detailsMap.put(AwsAuditTrailHandler.RESOURCE_TYPE_ID, commonTableRow.getLong("RESOURCE_TYPE_ID"));
        detailsMap.put(AwsAuditTrailHandler.RESOURCE_ID, assetTableRow.getString("RESOURCE_ID"));
        detailsMap.put(AwsAuditTrailHandler.RESOURCE_NAME, assetTableRow.getString("RESOURCE_NAME"));
        detailsMap.put(AwsAuditTrailHandler.RESOURCE_ARN, assetTableRow.getString("GEN_ID"));
        return detailsMap;
    }

    @Override
    public String getUserIdentity(JSONArray rowData) {
        // The identity type at index 3 selects how the user name is built.
        String identityType = rowData.getString(3);
        return getAwsUserNameByType(rowData, identityType);
    }

    @Override
    public String getPerformedAction(JSONArray rowData) {
        return rowData.getString(2);
    }

    @Override
    public String getHeading(JSONArray rowData, AdventNetResourceBundle rb) {
        // The bundle message's %OPERATION% and %USER% placeholders receive the action and the
        // resolved user name.
        String headingMessage = rb.getString("adap.asa.audit_trail.message");
        String eventName = getPerformedAction(rowData);
        String userName = getUserIdentity(rowData);
        headingMessage = headingMessage.replace("%OPERATION%", eventName).replace("%USER%", userName);
        return headingMessage;
    }

    @Override
    public String getResourceQuery(JSONObject params, JSONObject additionalParams) {
        // Both keys are required, since org.json getters throw when a key is missing.
        long resourceUniqueId = params.getLong("uniqueId");
        String tableName = params.getString("tableName");
        Map<String, Object> detailsMap = getAssetDetails(resourceUniqueId, tableName);
        StringBuilder queryBuilder = new StringBuilder();
        String accountId = QueryParserBase.escape(detailsMap.get(AwsAuditTrailHandler.OWNER_ID).toString());
        // The asset's OWNER_ID is matched against the ACCOUNT_NAME field.
        String accountQuery = getAsSimpleQuery("ACCOUNT_NAME", accountId);
        queryBuilder.append(accountQuery).append("AND");
        String region = QueryParserBase.escape(detailsMap.get(AwsAuditTrailHandler.REGION_CODE).toString());
        String regionQuery = getAsSimpleQuery("REGION_CODE", region);
        queryBuilder.append(regionQuery).append("AND");
        // These calls must stay in this order. The event clause ends in AND only when it writes
        // something, and the resource clause ends without one so the time range's leading AND can
        // follow.
        buildEventNameQuery(detailsMap, queryBuilder);
        buildResourceQuery(detailsMap, queryBuilder);
        addTimeGeneratedQuery(additionalParams, queryBuilder);
        return queryBuilder.toString();
    }
}
