/*
 * Builds JSON views of one policy for display: its labelled detail rows with optional remediation,
 * a per-severity alert count table, and its name. Detail rows come from the AsaPolicy row through
 * makeOptions, and remediation text is parsed from stored JSON. setHTMLTags, parseSteps and
 * setHyperLinks then rewrite its URLs as anchors in place. The alert table pairs each severity
 * with counts from a policy-filtered SQL query, and the name lookup uses its own select on
 * AsaPolicy.
 */
package com.adventnet.sym.adsm.asa.policy;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.asa.policyengine.models.PolicyCategory;
import com.adventnet.sym.adsm.asa.policyengine.models.PolicyClass;
import com.adventnet.sym.adsm.asa.policyengine.models.PolicySeverity;
import com.adventnet.sym.adsm.asa.policyengine.models.PolicyType;
import com.adventnet.sym.adsm.asa.utils.AsaDOUtil;
import com.adventnet.sym.adsm.asa.utils.CMClientUtil;
import com.adventnet.sym.adsm.asa.utils.QueryBuilderUtil;
import com.adventnet.sym.adsm.asa.utils.QueryExecutorUtil;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PolicyAPI {

    private static final Logger LOGGER = LoggerFactory.getLogger(PolicyAPI.class);

    /**
     * Result column name for the per-severity alert count, used both to request the column and to
     * read it back.
     */
    private static final String TOTAL_COUNT = "TOTAL_COUNT";

    public static JSONObject getPolicyDetails(long policyId, AdventNetResourceBundle rb) {
        JSONObject details = new JSONObject();

        // Only the first AsaPolicy row is read, so the policy's details come from that single row.
        DataObject dataObject = AsaDOUtil.getDataObject("AsaPolicy", "POLICY_ID", policyId, 0);
        try {
            JSONArray data = new JSONArray();
            // If reading the row throws DataAccessException, the catch logs it and returns details
            // without the entries not yet added.
            Row row = dataObject.getFirstRow("AsaPolicy");

            // Entries go into the array in display order, each as {name: localized label, value}.
            data.put(makeOptions("adap_asa_text_policy_name", row.getString("POLICY_NAME"), rb));
            data.put(makeOptions("adap_asa_text_policy_description", row.getString("POLICY_DESCRIPTION"), rb));
            // Type, category, class and severity are stored as ids; each is mapped through its
            // enum's get and shown by that enum's i18n string.
            data.put(makeOptions("adap.cloud.asa.common.type", PolicyType.get(row.getLong("POLICY_TYPE")).getI18NString(), rb));
            data.put(makeOptions("adap_asa_text_policy_category", PolicyCategory.get(row.getLong("POLICY_CATEGORY")).getI18NString(), rb));
            data.put(makeOptions("adap_asa_text_policy_class", PolicyClass.get(row.getLong("POLICY_CLASS")).getI18NString(), rb));
            data.put(makeOptions("adap_asa_text_policy_severity", PolicySeverity.get(row.getLong("POLICY_SEVERITY")).getI18NString(), rb));
            details.put("data", data);

            JSONObject remedy = new JSONObject();

            // When remediation is required, REMEDIATION_STEPS must hold JSON array text; new
            // JSONArray throws JSONException otherwise, which this catch does not handle.
            boolean remedyRequired = row.getBoolean("REMEDIATION_REQUIRED");
            if (remedyRequired) {
                remedy.put("available", true);
                // isHTML tells the consumer the content now contains anchor markup added by
                // setHTMLTags.
                remedy.put("isHTML", true);
                String remediationStr = (String) row.getString("REMEDIATION_STEPS");
                JSONArray remediationArr = new JSONArray(remediationStr);
                setHTMLTags(remediationArr);
                remedy.put("content", remediationArr);
            } else {
                remedy.put("available", false);
            }
            details.put("remedy", remedy);

            return details;
        } catch (DataAccessException e) {
            LOGGER.error("Failed to get policy details", e);
        }
        return details;
    }

    /**
     * Replaces URLs in remediation paras and link steps with anchor tags.
     * This is not generic one. This is for the remediations
     */
    private static void setHTMLTags(JSONArray remediationArr){
        // The array is changed in place: "section" entries have their steps rewritten, "para"
        // entries their para text, and other types are left as they are.
        for (int i = 0; i < remediationArr.length(); i++) {
            JSONObject remediationObj = remediationArr.getJSONObject(i);
            String type = remediationObj.getString("type");
            if("section".equalsIgnoreCase(type)){
                // optJSONArray gives null when "steps" is absent, so a section without steps is
                // skipped rather than failing.
                JSONArray steps = remediationObj.optJSONArray("steps");
                if(steps != null) {
                    parseSteps(steps);
                }
            } else if("para".equalsIgnoreCase(type)) {
                String noteStr = remediationObj.getString("para");
                remediationObj.put("para", setHyperLinks(noteStr));
            }
        }
    }

    /**
     * Walks steps depth first; a step whose containsChild is true must carry a "steps" array, or
     * getJSONArray throws.
     */
    private static void parseSteps(JSONArray steps) {
        for (int j = 0; j < steps.length(); j++) {
            JSONObject stepObj = steps.getJSONObject(j);
            if(stepObj.optBoolean("containsChild", false)){
                parseSteps(stepObj.getJSONArray("steps"));
            }
            // Only steps flagged isLink have their value rewritten; a step can be both a parent
            // and a link, and then its children are handled first.
            if(stepObj.optBoolean("isLink", false)) {
                String value = stepObj.getString("value");
                stepObj.put("value", setHyperLinks(value));
            }
        }
    }

    /**
     * Wraps each URL in an anchor tag that opens in a new tab.
     */
    private static String setHyperLinks(String noteStr) {
        return noteStr.replaceAll("https?://\\S+", "<a target=\"_blank\" href=\"$0\">$0</a>");
    }

    public static JSONArray getAlertsSummaryForPolicy(Long policyId) {
        JSONArray tableData = new JSONArray();

        // Creating SQL Query and executing to get alert details per severity
        String cvIdPattern = "AUDCVConfig:cv_id:700107";
        // Fetches the base SQL text stored under this pattern; the policy filter is added to it
        // below.
        String query = CMClientUtil.getSqlQuery(cvIdPattern, false);
        QueryBuilderUtil queryBuilderUtil = new QueryBuilderUtil(query);

        // The policy id is added as a bound LONG value, collected in getValuesList and passed when
        // the query runs.
        queryBuilderUtil.addWhereCondition("POLICY_ID", policyId, QueryConstants.getString(0), QueryBuilderUtil.ObjectType.LONG, 1);
        queryBuilderUtil.setColumnsValidated();

        // Each result row is a map keyed by the two listed column names.
        ArrayList<HashMap<String, Object>> queryResult = QueryExecutorUtil.executeQuery(queryBuilderUtil.buildQuery(), Arrays.asList("POLICY_SEVERITY", TOTAL_COUNT), queryBuilderUtil.getValuesList());

        // Creating the JSON data based on the above query result
        PolicySeverity[] policySeverities = PolicySeverity.values();
        // Sorting by id makes the table list severities in ascending id order, whatever their
        // declaration order in the enum.
        Arrays.sort(policySeverities, Comparator.comparingLong(PolicySeverity::id));

        for (PolicySeverity policySeverity : policySeverities) {
            // The NULL severity never gets a row in the table.
            if (!policySeverity.equals(PolicySeverity.NULL)) {
                JSONObject data = new JSONObject();

                data.put("name", policySeverity.getI18NString());

                // A severity with no matching result row keeps a count of 0, so every other
                // severity still appears.
                long alertCount = 0;

                for (HashMap<String, Object> rowMap : queryResult) {
                    // Boxed equals also compares type, so the column value must have the same
                    // boxed type as id() to match.
                    if (rowMap.get("POLICY_SEVERITY").equals(policySeverity.id())) {
                        // Parsing the string form accepts the count whatever numeric type the
                        // executor returns.
                        alertCount = Long.parseLong(rowMap.get(TOTAL_COUNT).toString());
                        break;
                    }
                }

                // For icon "red" and count 3 the value ends in "icn-circle-red ...\"></i>3": the
                // coloured circle is followed directly by the count.
                String valueWithIcon = "<i class=\"adap-inline-icon icn-circle-" + policySeverity.getIcon() + " adap-valign-middle adap-mt-m2 adap-mr-4 adap-ml-m4\"></i>" + alertCount;

                data.put("value", valueWithIcon);
                data.put("isLink", true);
                // The action name and the policy and severity ids let the table link open the
                // alerts for that policy and severity.
                data.put("actionName", "showAlertsForSeverityForPolicy");
                data.put("actionParams", new JSONObject().put("policyId", policyId).put("severityId", policySeverity.id()));



                tableData.put(data);
            }
        }

        return tableData;
    }

    private static JSONObject makeOptions(String key, Object value, AdventNetResourceBundle rb) {
        // The key is looked up in the resource bundle for the label; the value is stored as given.
        return new JSONObject().put("name", rb.getString(key)).put("value", value);
    }

    /**
     * Unlike getPolicyDetails, a failed read throws here: the DataAccessException is logged and
     * rethrown wrapped in a RuntimeException.
     */
    public static String getPolicyName(long policyId) {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AsaPolicy"));
        selectQuery.addSelectColumn(Column.getColumn("AsaPolicy", "POLICY_ID"));
        selectQuery.addSelectColumn(Column.getColumn("AsaPolicy", "POLICY_NAME"));
        // The filter matches the one row for this policy id, and only the id and name columns are
        // selected.
        selectQuery.setCriteria(new Criteria(Column.getColumn("AsaPolicy","POLICY_ID"), policyId, 0));

        DataObject dataObject = AsaDOUtil.getDataObjectByQuery(selectQuery);
        Row row;
        try {
            row = dataObject.getFirstRow("AsaPolicy");
        } catch (DataAccessException e) {
            LOGGER.error("Missing policy for policyId: {}", policyId, e);
            throw new RuntimeException("Missing policy for policyId: " + policyId, e);
        }

        return row.getString("POLICY_NAME");
    }
}
