package com.adventnet.sym.adsm.auditing.webclient.ember.api.fileaudit;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.agent.AgentUtil;
import com.adventnet.sym.adsm.auditing.server.agent.install.AgentInstallTaskUtil;
import com.adventnet.sym.adsm.auditing.server.agent.manageagent.ManageAgentConfig;
import com.adventnet.sym.adsm.auditing.server.agent.sync.AgentSyncTaskUtil;
import com.adventnet.sym.adsm.auditing.server.config.ServerEventFetch;
import com.adventnet.sym.adsm.auditing.server.eventcollection.EventDataHandler;
import com.adventnet.sym.adsm.auditing.server.fileaudit.FileServerHandler;
import com.adventnet.sym.adsm.auditing.server.fileaudit.cluster.ClusterHandler;
import com.adventnet.sym.adsm.auditing.server.fileaudit.cluster.ClusterMonitorCriteria;
import com.adventnet.sym.adsm.auditing.server.fileaudit.sacl.SaclUtil;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.authorization.AuthorizationHandler;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.common.EmberTableConfig;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.fileaudit.nas.isilon.IsilonConfigHandler;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.serveraudit.ServerConfigHandler;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.APIUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADAPAuthObject;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDConstants;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.ntfs.FileSystemAPI;
import com.adventnet.sym.adsm.common.server.ntfs.cluster.ClusterConfigAPI;
import com.adventnet.sym.adsm.common.server.ntfs.nas.isilon.IsilonConfigAPI;
import com.adventnet.sym.adsm.common.server.syslog.parser.IsilonDataHandler;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileClusterConfigHandler {
    /**
     * Created lazily by getInstance. It is volatile so that a thread reading a non-null reference
     * also sees a fully constructed object, which the unlocked first check in getInstance depends
     * on.
     */
    private static volatile FileClusterConfigHandler instance = null;
    /**
     * Table names used by getConfiguredClusters. The configuration table is inner-joined to the
     * details table on CLUSTER_ID, and the CAP and node configuration tables are read by
     * CLUSTER_ID.
     */
    public final static String CLUSTER_TABLE_NAME = "AUDClusterDetails";
    public final static String CLUSTER_NODE_TABLE_NAME = "AUDClusterNodeDetails";
    public final static String CLUSTER_CAP_TABLE_NAME = "AUDClusterCAPDetails";
    public final static String CLUSTER_CONFIG_TABLE_NAME = "AUDClusterConfiguration";
    public final static String CLUSTER_CAP_CONFIG_TABLE_NAME = "AUDClusterCAPConfiguration";
    public final static String CLUSTER_NODE_CONFIG_TABLE_NAME = "AUDClusterNodeConfiguration";
    private static Logger logger = Logger.getLogger(FileClusterConfigHandler.class.getName());

    /**
     * Double-checked locking. The unlocked check skips the monitor once the instance exists. The
     * second check inside the lock stops two threads that both saw null from each constructing an
     * object.
     */
    public static FileClusterConfigHandler getInstance() {
        if (instance == null) {
            synchronized (FileClusterConfigHandler.class) {
                if (instance == null) {
                    instance = new FileClusterConfigHandler();
                }
            }
        }
        return instance;
    }

    /**
     * Private, so objects come only from getInstance. The class has no instance fields, so the
     * single object only carries the handler methods.
     */
    private FileClusterConfigHandler() {

    }

    /**
     * Validates the cluster named in inputParams and echoes inputParams back with clusterId,
     * clusterName, message and a type of "success" or "failure". Any exception inside the try
     * turns into a failure reply that carries its message, so the client always gets an answer
     * once the request JSON has parsed.
     */
    public void validateCluster(HttpServletRequest request, HttpServletResponse response) throws Exception {
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        // The success text stays only if no branch below replaces it. A failure always overwrites
        // it through the catch at the end.
        String message = rb.getString("adap.ClusterAction.cluster_validation_successful"); //default message

        // Parsed outside the try: a missing or malformed JSONString, or a missing inputParams
        // object, throws out of the method before any reply is written.
        JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
        JSONObject clusterInputParams = null;
        Boolean type = false;
        clusterInputParams = reportReqData.getJSONObject("inputParams");

        String domainName = reportReqData.optString("domainName");
        try {
            // optString returns the string form of the value, so both a JSON number and a JSON
            // string equal to 16777216 select this branch.
            if (clusterInputParams.optString("machineType").equals("16777216")) {
                String clusterName = clusterInputParams.optString("clusterName");
                String clusterDnsName = clusterInputParams.optString("clusterDNSName");
                // Credentials must be present and not empty. For example, a request with userName
                // "x" and no password throws the missing-data text, which the outer catch turns
                // into a failure reply without any connection attempt.
                if (!clusterInputParams.has("userName") || "".equals(clusterInputParams.get("userName")) || !clusterInputParams.has("password") || "".equals(clusterInputParams.get("password"))) {
                    throw new Exception(rb.getString("adap.ClusterAction.Error_occured_missing_data"
                    ));
                }
                String userName = clusterInputParams.optString("userName");
                String password = clusterInputParams.optString("password");
                String action = clusterInputParams.optString("action");
                Long clusterId = null;
                // The cluster name is tried first and the DNS name only after it fails. If the DNS
                // attempt succeeds, message still holds the first attempt's failure text, and that
                // text is returned alongside type "success".
                try {
                    clusterId = IsilonConfigAPI.validateIsilon(clusterName, domainName, userName, password, action);
                } catch (Exception e) {
                    // An exception without a message gets a generic "unable to communicate"
                    // sentence, so the reply always names the host that failed.
                    if (e.getMessage() != null) {
                        message = "Connecting to " + clusterName + " failed because " + e.getMessage();
                    } else {
                        message = "Connecting to " + clusterName + " failed because " + clusterName + " is unable to communicate from this server";
                    }
                    // Second attempt with the DNS name. Its failure text is joined to the first
                    // with "<br>", so the client shows one line per host tried.
                    try {
                        clusterId = IsilonConfigAPI.validateIsilon(clusterDnsName, domainName, userName, password, action);
                    } catch (Exception dnsException) {
                        if (dnsException.getMessage() != null) {
                            message = message.concat("<br>Connecting to " + clusterDnsName + " failed because " + dnsException.getMessage());
                        } else {
                            message = message.concat("<br>Connecting to " + clusterDnsName + " failed because " + clusterDnsName + " is unable to communicate from this server");
                        }
                        // Both hosts failed. The combined text is logged and rethrown, and the
                        // outer catch copies it into message, so the reply shows both reasons with
                        // type "failure".
                        logger.log(Level.SEVERE, message);
                        clusterInputParams.put("clusterId", clusterId);
                        throw new Exception(message);
                    }

                }
                // A validation call that returns no id is treated as a failure rather than storing
                // an empty clusterId.
                if (clusterId == null || clusterId.equals("")) {
                    throw new Exception(rb.getString("adap.ClusterAction.Error_occured_ClusterID_could_not_be_null"));
                }
                clusterInputParams.put("clusterId", clusterId);
                clusterInputParams.put("clusterName", clusterName);
                // type becomes true only after the id has been stored, so a "success" reply always
                // carries a clusterId.
                type = true;

            } else {
                String CLUSTER_NAME = clusterInputParams.optString("clusterName");
                // Drops any clusterId left from an earlier call. If validateClusterName throws,
                // the failure reply then carries no stale id.
                clusterInputParams.remove("clusterId");
                // Unlike the branch above, this path takes no credentials and makes a single
                // attempt with the cluster name.
                Long clusterId = ClusterConfigAPI.validateClusterName(CLUSTER_NAME, domainName);

                if (clusterId == null || clusterId.equals("")) {
                    throw new Exception(rb.getString("adap.ClusterAction.Error_occured_ClusterID_could_not_be_null"));
                }

                clusterInputParams.put("clusterId", clusterId);
                clusterInputParams.put("clusterName", CLUSTER_NAME);
                type = true;
            }
        } catch (Exception ex) {
            // Catches the validation exceptions and any thrown earlier in the try. Only the
            // exception text reaches the client, and type stays false.
            ex.printStackTrace();
            message = ex.getMessage();
        }

        HashMap<String, Object> returnListMap = new HashMap<String, Object>();
        // Result fields are written into the same inputParams object the client sent, so every
        // other key it sent comes back unchanged.
        clusterInputParams.put("message", message);
        clusterInputParams.put("type", type ? "success" : "failure");
        returnListMap.put("inputParams", clusterInputParams);
        JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<Object, Object>(returnListMap)));

    }

    /**
     * Builds the node table of the add wizard for the cluster in clusterConfigInputParams. It
     * replies with the node rows, the column list and both parameter objects, the node parameters
     * carrying totals, search state and empty-table text.
     */
    public void getClusterNodes(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String message = null;
        JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
        JSONObject clusterNodeInputParams = null;
        // Both parameter objects are read with getJSONObject outside the try, so a request without
        // either throws out of the method with no reply.
        clusterNodeInputParams = reportReqData.getJSONObject("clusterNodeConfigInputParams");
        String domainName = (String) reportReqData.optString("domainName");

        JSONObject clusterConfigInputParams = reportReqData.getJSONObject("clusterConfigInputParams");
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        try {

            String clusterName = (String) clusterConfigInputParams.optString("clusterName");
            Long clusterId = clusterConfigInputParams.getLong("clusterId");
            // Passed on to getClusterNodeInfo and reset to false below, so one refresh request
            // triggers exactly one refresh.
            String refresh = (String) clusterNodeInputParams.optString("refresh");
            ArrayList<Row> nodeList = new ArrayList<Row>();

            // Base column Details
            String uvhString = "AUDCVConfig:cv_id:15018";

            // Resolves the table view for cv_id 15018. Its AUDTableViewConfig row supplies
            // TABLE_VIEW_ID and the EMPTY_TABLE_MESSAGE key used below.
            Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", uvhString);
            Criteria crit = new Criteria(Column.getColumn("AUDTableViewConfig", "CV_ID"), cvId, QueryConstants.EQUAL);
            DataObject dob = CommonUtil.getPersistence().get("AUDTableViewConfig", crit);
            HashMap<String, String> tableDetails = new HashMap<String, String>();
            // Copies every column of the view row into a string map. String.valueOf turns a null
            // column value into the text "null".
            if (!dob.isEmpty()) {
                Row r = dob.getFirstRow("AUDTableViewConfig");
                List al = r.getColumns();
                for (int i = 0; i < al.size(); i++) {
                    String key = String.valueOf(al.get(i));
                    String value = String.valueOf(r.get((String) al.get(i)));
                    tableDetails.put(key, value);
                }

            }
            // With no view row, the map has no TABLE_VIEW_ID and parseLong throws. The catch at
            // the end only logs it, and this method writes no reply.
            Long tableId = Long.parseLong(tableDetails.get("TABLE_VIEW_ID"));

            // The same column list goes to getSearchCriteria, which writes searchValue into it,
            // then to the table builder and back to the client.
            ArrayList<HashMap<String, Object>> tableAllColumnList = ServerConfigHandler.getInstance().getVisibleColumnList(cvId, true, true, true, null, null, rb);

            Boolean isSearch = false;
            // Any non-empty search box makes this a search. That changes the empty-table link text
            // below.
            String searchTxt = getSearchCriteria(clusterNodeInputParams, tableAllColumnList, false);
            if (searchTxt != null) {
                isSearch = true;
            }

            //Getting the cluster page input params           

            if (clusterConfigInputParams.opt("pageList") == null) {
                // The wizard page list is built only when the client has not sent one. Once built,
                // it travels in clusterConfigInputParams and is echoed on later calls.
                getClusterConfigPageInputParams(clusterConfigInputParams, domainName, rb);
            }

            // Names of the client actions for paging, refresh and the empty-table link. They are
            // set on every call so the client's table keeps calling back into this handler.
            clusterNodeInputParams.put("changeAction", "getClusterNodes");
            clusterNodeInputParams.put("refreshAction", "refreshClusterNodes");
            clusterNodeInputParams.put("emptyTableAction", "clusterNodesEmpty");
            clusterNodeInputParams.put("hideTopDivider", true);
            clusterNodeInputParams.put("hideBorder", true);

            // The returned Hashtable holds the node rows under "Nodes" and an optional note under
            // "message". The node list is not paged, so every matching node is returned.
            Hashtable<String, Object> nodeTable = ClusterConfigAPI.getInstance().getClusterNodeInfo(domainName, clusterName, clusterId, searchTxt, refresh);
            nodeList = (ArrayList<Row>) nodeTable.get("Nodes");
            int nodeCount = nodeList.size();
            message = (String) nodeTable.get("message");

            // Cleared after the fetch so the echoed parameters do not ask for another refresh on
            // the next call.
            clusterNodeInputParams.put("refresh", false);
            // A note from the node lookup is shown above the table whenever it exists, even when
            // rows were found.
            if (message != null) {
                clusterNodeInputParams.put("filterText", message);
                clusterNodeInputParams.put("showFilterText", true);
            }
            // With no rows, the lookup note wins over the view's configured empty-table text. The
            // configured text is a resource key looked up in the bundle.
            if (nodeCount == 0) {
                if (message != null) {
                    clusterNodeInputParams.put("emptyTableMessage", message);
                } else {
                    clusterNodeInputParams.put("emptyTableMessage", rb.getString(tableDetails.get("EMPTY_TABLE_MESSAGE")));
                }
                // Both branches set the same action and differ only in the link text: a search
                // gets the generic link text, a plain listing gets the refresh text.
                if (isSearch) {
                    clusterNodeInputParams.put("emptyTableAction", "emptyTableAction");
                    clusterNodeInputParams.put("emptyTableMessage2", rb.getString("adap.common.text.policy_update_link.click_here"));
                } else {
                    clusterNodeInputParams.put("emptyTableAction", "emptyTableAction");
                    clusterNodeInputParams.put("emptyTableMessage2", rb.getString("adap_ServerConfig.click_here_to_refresh"));
                }
            }

            // Equals the full number of nodes, because this list is not paged.
            clusterNodeInputParams.put("totalCount", nodeList.size());
            clusterNodeInputParams.put("isSearch", isSearch);
            clusterNodeInputParams.put("tableName", "clusterNodeTable");
            clusterNodeInputParams.put("selObjNameIndex", "1");
            HashMap<String, Object> returnListMap = new HashMap<String, Object>();
            // Turns the rows into table JSON using the view id and visible columns. Only
            // tableData.tableDataList is taken from the result.
            JSONObject resultObj = EmberTableConfig.getInstance().getEmberTableData1(tableId, nodeList, tableAllColumnList, clusterNodeInputParams, rb);

            JSONObject tableData = (JSONObject) resultObj.getJSONObject("tableData");
            returnListMap.put("clusterNodeData", (JSONArray) tableData.get("tableDataList"));
            returnListMap.put("clusterNodeColumnList", tableAllColumnList);
            returnListMap.put("clusterNodeConfigInputParams", clusterNodeInputParams);
            returnListMap.put("clusterConfigInputParams", clusterConfigInputParams);
            JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<Object, Object>(returnListMap)));

        } catch (Exception ex) {
            // Logs only. The client gets no reply from this method in this case, and the message
            // set here is not read afterwards.
            ex.printStackTrace();
            message = ex.getMessage();
        }
    }

    /**
     * Builds the access point table of the add wizard. It follows the node handler but pages the
     * results with startValue and rangeValue, using cv_id 15019.
     */
    public void getClusterCAPS(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String message = null;

        JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
        JSONObject clusterCAPInputParams = null;
        clusterCAPInputParams = reportReqData.getJSONObject("clusterCAPConfigInputParams");

        JSONObject clusterConfigInputParams = reportReqData.getJSONObject("clusterConfigInputParams");
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);

        try {

            String domainName = (String) reportReqData.optString("domainName");
            String clusterName = (String) clusterConfigInputParams.optString("clusterName");
            Long clusterId = clusterConfigInputParams.getLong("clusterId");
            // Used only by the first fetch below. The second, paged fetch always passes "false".
            String refresh = (String) clusterCAPInputParams.optString("refresh");

            // Base column Details
            String uvhString = "AUDCVConfig:cv_id:15019";

            Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", uvhString);
            Criteria crit = new Criteria(Column.getColumn("AUDTableViewConfig", "CV_ID"), cvId, QueryConstants.EQUAL);
            DataObject dob = CommonUtil.getPersistence().get("AUDTableViewConfig", crit);
            HashMap<String, String> tableDetails = new HashMap<String, String>();
            if (!dob.isEmpty()) {
                Row r = dob.getFirstRow("AUDTableViewConfig");
                List al = r.getColumns();
                for (int i = 0; i < al.size(); i++) {
                    String key = String.valueOf(al.get(i));
                    String value = String.valueOf(r.get((String) al.get(i)));
                    tableDetails.put(key, value);
                }

            }
            // Throws when the view row for cv_id 15019 is missing. The catch at the end only logs
            // it, and no reply is written.
            Long tableId = Long.parseLong(tableDetails.get("TABLE_VIEW_ID"));
            ArrayList<HashMap<String, Object>> tableAllColumnList = ServerConfigHandler.getInstance().getVisibleColumnList(cvId, true, true, true, null, null, rb);

            Boolean isSearch = false;
            String searchTxt = getSearchCriteria(clusterCAPInputParams, tableAllColumnList, false);
            if (searchTxt != null) {
                isSearch = true;
            }

            if (clusterConfigInputParams.opt("pageList") == null) {
                // As in getClusterNodes, the wizard pages are built only when the client has not
                // sent them yet.
                getClusterConfigPageInputParams(clusterConfigInputParams, domainName, rb);
            }

            clusterCAPInputParams.put("changeAction", "getClusterCAPS");
            clusterCAPInputParams.put("refreshAction", "refreshClusterCAPS");
            clusterCAPInputParams.put("emptyTableAction", "clusterCAPSEmpty");
            clusterCAPInputParams.put("hideTopDivider", true);
            clusterCAPInputParams.put("hideBorder", true);

            // Fills the paging fields of clusterCAPInputParams. startValue and rangeValue are read
            // below with getInt, which throws if they are absent.
            ServerConfigHandler.getInstance().getRangeList(clusterCAPInputParams);

            ArrayList capList = new ArrayList();
            // First fetch has no range and honours the client's refresh flag. Its list size
            // decides whether a paged fetch is worth making, and its note is kept for display.
            Hashtable<String, Object> capTable = ClusterConfigAPI.getInstance().getClusterResourceInfo(domainName, clusterName, clusterId, searchTxt, null, null, refresh);

            capList = (ArrayList) capTable.get("Caps");
            int count = capList.size();
            message = (String) capTable.get("message");

            // Rows exist, so they are fetched again for just the requested page, with refresh off
            // so the server is not asked to refresh twice.
            if (count > 0) {
                refresh = "false";
                capTable = ClusterConfigAPI.getInstance().getClusterResourceInfo(domainName, clusterName, clusterId, searchTxt, (int) clusterCAPInputParams.getInt("startValue"), (int) clusterCAPInputParams.getInt("rangeValue"), refresh);

                capList = (ArrayList) capTable.get("Caps");
            }
            clusterCAPInputParams.put("refresh", false);
            // From here count and totalCount describe the paged list, not the full list returned
            // by the first fetch.
            count = capList.size();

            // The note comes from the first fetch, since the second fetch's message is never read.
            if (message != null) {
                clusterCAPInputParams.put("filterText", message);
                clusterCAPInputParams.put("showFilterText", true);

            }
            // Same empty-table rules as the node table, with the configured text looked up through
            // the EMPTY_TABLE_MESSAGE key.
            if (count == 0) {
                if (message != null) {
                    clusterCAPInputParams.put("emptyTableMessage", message);
                } else {
                    clusterCAPInputParams.put("emptyTableMessage", rb.getString(tableDetails.get("EMPTY_TABLE_MESSAGE")));
                }
                if (isSearch) {
                    clusterCAPInputParams.put("emptyTableAction", "emptyTableAction");
                    // This table uses the key emptyTableActionText for the link text, where the
                    // node and share tables use emptyTableMessage2.
                    clusterCAPInputParams.put("emptyTableActionText", rb.getString("adap.common.text.policy_update_link.click_here"));
                } else {
                    clusterCAPInputParams.put("emptyTableAction", "emptyTableAction");
                    clusterCAPInputParams.put("emptyTableActionText", rb.getString("adap_ServerConfig.click_here_to_refresh"));
                }
            }
            // Size of the paged list. For example, 25 rows fetched with a page of 10 report at
            // most 10 here.
            clusterCAPInputParams.put("totalCount", capList.size());
            clusterCAPInputParams.put("isSearch", isSearch);
            clusterCAPInputParams.put("tableName", "clusterCAPTable");
            clusterCAPInputParams.put("selObjNameIndex", "1");
            HashMap<String, Object> returnListMap = new HashMap<String, Object>();
            JSONObject resultObj = EmberTableConfig.getInstance().getEmberTableData1(tableId, capList, tableAllColumnList, clusterCAPInputParams, rb);
            JSONObject tableData = (JSONObject) resultObj.getJSONObject("tableData");
            returnListMap.put("clusterCAPData", (JSONArray) tableData.get("tableDataList"));
            returnListMap.put("clusterCAPColumnList", tableAllColumnList);
            returnListMap.put("clusterCAPConfigInputParams", clusterCAPInputParams);
            returnListMap.put("clusterConfigInputParams", clusterConfigInputParams);
            JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<Object, Object>(returnListMap)));

        } catch (Exception ex) {
            // Only logs. No reply is written, and message is left as set.
            ex.printStackTrace();

        }
    }

    /**
     * Builds the share table of the add wizard for the access point the client selected, using
     * cv_id 15020. It replies with share rows, columns and both parameter objects.
     */
    public void getClusterShares(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String message = null;
        JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
        JSONObject clusterShareConfigInputParams = null;
        clusterShareConfigInputParams = reportReqData.getJSONObject("clusterShareConfigInputParams");

        JSONObject clusterConfigInputParams = reportReqData.getJSONObject("clusterConfigInputParams");
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);

        try {
            // The access point chosen on the previous wizard page becomes the host whose shares
            // are listed.
            String hostName = (String) clusterShareConfigInputParams.optString("selectedCAP");
            String domainName = reportReqData.optString("domainName");
            String refresh = (String) clusterShareConfigInputParams.optString("refresh");
            String operation = (String) clusterConfigInputParams.optString("operation");

            String shareAction = "";

            // Adding a new cluster or access point asks for "ALL" shares, and adding shares to an
            // existing access point asks for "ADD". Any other operation sends an empty action.
            if (operation.equals("addcap") || operation.equals("addnew")) {
                shareAction = "ALL";
            } else if (operation.equals("addshare")) {
                shareAction = "ADD";
            }
            // Keys read by getSharesForServer. The server argument itself is passed as null, so
            // everything it needs comes through this map.
            HashMap<String, Object> shareMap = new HashMap<String, Object>();
            shareMap.put("HOST_NAME", hostName);
            shareMap.put("REFRESH", refresh);
            shareMap.put("DOMAIN_NAME", domainName);
            shareMap.put("SHARE_ACTION", shareAction);

            // Base column Details
            String uvhString = "AUDCVConfig:cv_id:15020";

            // Same table view lookup as the other list handlers. A missing view makes parseLong
            // throw below, and the catch only logs it.
            Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", uvhString);
            Criteria crit = new Criteria(Column.getColumn("AUDTableViewConfig", "CV_ID"), cvId, QueryConstants.EQUAL);
            DataObject dob = CommonUtil.getPersistence().get("AUDTableViewConfig", crit);
            HashMap<String, String> tableDetails = new HashMap<String, String>();
            if (!dob.isEmpty()) {
                Row r = dob.getFirstRow("AUDTableViewConfig");
                List al = r.getColumns();
                for (int i = 0; i < al.size(); i++) {
                    String key = String.valueOf(al.get(i));
                    String value = String.valueOf(r.get((String) al.get(i)));
                    tableDetails.put(key, value);
                }

            }
            Long tableId = Long.parseLong(tableDetails.get("TABLE_VIEW_ID"));

            ArrayList<HashMap<String, Object>> tableAllColumnList = ServerConfigHandler.getInstance().getVisibleColumnList(cvId, true, true, true, null, null, rb);

            Boolean isSearch = false;
            // Marks the search state for the empty-table text and writes each column's search box
            // value into the column list.
            String searchTxt = getSearchCriteria(clusterShareConfigInputParams, tableAllColumnList, false);
            if (searchTxt != null) {
                isSearch = true;
            }

            if (clusterConfigInputParams.opt("pageList") == null) {
                // Builds the wizard pages only on the first request that lacks them.
                getClusterConfigPageInputParams(clusterConfigInputParams, domainName, rb);
            }

            clusterShareConfigInputParams.put("changeAction", "getClusterShares");
            clusterShareConfigInputParams.put("refreshAction", "refreshClusterShares");
            clusterShareConfigInputParams.put("emptyTableAction", "clusterSharesEmpty");
            clusterShareConfigInputParams.put("hideTopDivider", true);
            clusterShareConfigInputParams.put("hideBorder", true);

            // Returns rows under "Shares" and an optional note under "message". The final 0 is
            // passed through unchanged.
            Hashtable<String, Object> shareTable = FileSystemAPI.getInstance().getSharesForServer(null, shareMap, searchTxt, 0);

            ArrayList shareList = (ArrayList) shareTable.get("Shares");
            int shareCount = shareList.size();
            message = (String) shareTable.get("message");

            clusterShareConfigInputParams.put("refresh", false);
            // Unlike the node and access point tables, the note is shown above the table only when
            // shares exist. With none, it becomes the empty-table message instead.
            if ((message != null) && (shareCount != 0)) {
                clusterShareConfigInputParams.put("filterText", message);
                clusterShareConfigInputParams.put("showFilterText", true);
            }
            // No shares: use the note, or else the view's configured text, plus search or refresh
            // link text under emptyTableMessage2.
            if (shareCount == 0) {
                if (message != null) {
                    clusterShareConfigInputParams.put("emptyTableMessage", message);
                } else {
                    clusterShareConfigInputParams.put("emptyTableMessage", rb.getString(tableDetails.get("EMPTY_TABLE_MESSAGE")));
                }
                if (isSearch) {
                    clusterShareConfigInputParams.put("emptyTableAction", "emptyTableAction");
                    clusterShareConfigInputParams.put("emptyTableMessage2", rb.getString("adap.common.text.policy_update_link.click_here"));
                } else {
                    clusterShareConfigInputParams.put("emptyTableAction", "emptyTableAction");
                    clusterShareConfigInputParams.put("emptyTableMessage2", rb.getString("adap_ServerConfig.click_here_to_refresh"));
                }

            }
            // The full share count, since this list is not paged here.
            clusterShareConfigInputParams.put("totalCount", shareList.size());
            clusterShareConfigInputParams.put("isSearch", isSearch);
            clusterShareConfigInputParams.put("tableName", "clusterShareTable");
            clusterShareConfigInputParams.put("selObjNameIndex", "1");
            HashMap<String, Object> returnListMap = new HashMap<String, Object>();
            JSONObject resultObj = EmberTableConfig.getInstance().getEmberTableData1(tableId, shareList, tableAllColumnList, clusterShareConfigInputParams, rb);

            JSONObject tableData = (JSONObject) resultObj.getJSONObject("tableData");
            returnListMap.put("clusterShareData", (JSONArray) tableData.get("tableDataList"));
            returnListMap.put("clusterShareColumnList", tableAllColumnList);
            returnListMap.put("clusterShareConfigInputParams", clusterShareConfigInputParams);
            returnListMap.put("clusterConfigInputParams", clusterConfigInputParams);
            JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<Object, Object>(returnListMap)));

        } catch (Exception ex) {
            // Logs only. No reply is written from this method on failure.
            ex.printStackTrace();
            message = ex.getMessage();

        }
    }

    /**
     * Entry point for the cluster page. It sends the request to a separate listing for machine
     * type 16777216 and otherwise to getConfiguredClusters, passing no message so the page shows
     * none.
     */
    public void getClusters(HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            JSONObject jsonString = new JSONObject(request.getParameter("JSONString"));
            JSONObject clusterDataInputParams = jsonString.getJSONObject("clusterDataInputParams");
            // get returns the stored value and equals compares it with a string, so this branch is
            // taken only when machineType arrives as the JSON string "16777216". A missing key
            // throws and is only logged.
            if (clusterDataInputParams.get("machineType").equals("16777216")) {
                IsilonConfigHandler.getconfiguredIsilon(request, response, null, null);
            } else {
                getConfiguredClusters(request, response, null, null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Saves the wizard selections for a cluster. What is saved depends on operation: nodes for
     * addnode, an access point and its shares for addcap and addshare, all of them for addnew. It
     * then replies with the resulting message under msgTxt.
     */
    public void addCluster(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String message = "";
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        try {
            JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
            JSONObject clusterConfigInputParams = reportReqData.getJSONObject("clusterConfigInputParams");
            // Optional objects: either may be absent depending on the operation, and the has
            // checks below decide whether they are read.
            JSONObject clusterNodeConfigInputParams = (JSONObject) reportReqData.optJSONObject("clusterNodeConfigInputParams");
            JSONObject clusterShareConfigInputParams = (JSONObject) reportReqData.optJSONObject("clusterShareConfigInputParams");
            ArrayList<Object> clusterNodeDataList = null;
            // The node rows the client was shown, used below to confirm each selected id against a
            // displayed row.
            if (reportReqData.has("clusterNodeData")) {
                clusterNodeDataList = (ArrayList<Object>) JSONUtil.JSONArrayToList(reportReqData.optJSONArray("clusterNodeData"));
            }
            String operation = (String) clusterConfigInputParams.optString("operation");
            String clusterName = (String) clusterConfigInputParams.optString("clusterName");
            String domainName = (String) reportReqData.optString("domainName");
            // getLong throws when clusterId is missing or not numeric. The catch then replies with
            // the generic update error.
            Long clusterId = clusterConfigInputParams.getLong("clusterId");

            ArrayList<Object> clusterNodeIdList = null;
            ArrayList<Object> clusterNodeNameList = null;

            ArrayList<Hashtable<String, Object>> clusterNodeDetails = new ArrayList<Hashtable<String, Object>>();

            // Node selection matters only for addnode and addnew. The id and name lists are
            // parallel, so index i of one belongs with index i of the other.
            if ((operation.equals("addnode") || operation.equals("addnew")) && reportReqData.has("clusterNodeConfigInputParams")) {
                clusterNodeIdList = (ArrayList<Object>) JSONUtil.JSONArrayToList(clusterNodeConfigInputParams.optJSONArray("selectedObjectIdList"));
                clusterNodeNameList = (ArrayList<Object>) JSONUtil.JSONArrayToList(clusterNodeConfigInputParams.optJSONArray("selectedObjectNameList"));

                // Each selected id is matched against the displayed node rows by OBJECT_GUID. With
                // clusterNodeData absent but ids selected, the inner loop throws and the generic
                // error is returned.
                for (int i = 0; i < clusterNodeIdList.size(); i++) {
                    Hashtable<String, Object> obj = new Hashtable();
                    for (int j = 0; j < clusterNodeDataList.size(); j++) {
                        HashMap<String, Object> clusterNodeObj = (HashMap) clusterNodeDataList.get(j);
                        // On a match the name comes from the selection list at the same index, not
                        // from the row. If two rows share a GUID, the same entry is added twice.
                        if ((clusterNodeObj.get("OBJECT_GUID")).equals(clusterNodeIdList.get(i))) {
                            obj.put("OBJECT_GUID", clusterNodeObj.get("OBJECT_GUID").toString());
                            obj.put("NODE_NAME", clusterNodeNameList.get(i).toString());
                            clusterNodeDetails.add(obj);
                        }

                    }
                }
            }

            String clusterResourceName = null;
            ArrayList clusterShareList = null;
            // Access point and share selection matter for addshare, addcap and addnew. selectedCAP
            // names the access point whose shares were picked.
            if ((operation.equals("addshare") || operation.equals("addcap") || operation.equals("addnew")) && reportReqData.has("clusterShareConfigInputParams")) {
                clusterResourceName = (String) clusterShareConfigInputParams.optString("selectedCAP");
                clusterShareList = (ArrayList) JSONUtil.JSONArrayToList(clusterShareConfigInputParams.optJSONArray("selectedObjectIdList"));
            }
            ArrayList<String> shareUNCNameList = new ArrayList<String>();
            String isSacl = (String) clusterConfigInputParams.optString("isSACL");
            String isGpo = (String) clusterConfigInputParams.optString("isGPO");


            // Removes repeated share names and keeps first-seen order. For example, s1, s1, s2
            // becomes s1, s2.
            if (clusterShareList != null) {
                for (int k = 0; k < clusterShareList.size(); k++) {
                    String shareUNCName = (String) clusterShareList.get(k);
                    if (!shareUNCNameList.contains(shareUNCName)) {
                        shareUNCNameList.add(shareUNCName);
                    }
                }
            }

            // addnew passes nodes, access point, shares and both flags. The branches below pass
            // null for the parts their operation does not change.
            if (operation.equals("addnew")) {
                message = ClusterHandler.addClusterConfig(domainName, clusterName, clusterId, clusterNodeDetails, clusterResourceName, shareUNCNameList, operation, isSacl, isGpo);
            } else if (operation.equals("addnode")) {
                // Node-only update: no access point, shares or SACL flag, but the GPO flag is
                // kept.
                message = ClusterHandler.addClusterConfig(domainName, clusterName, clusterId, clusterNodeDetails, null, null, operation, null, isGpo);
            } else if (operation.equals("addcap")) {
                // addcap and addshare pass identical arguments and are told apart only by the
                // operation string. Neither passes the GPO flag.
                message = ClusterHandler.addClusterConfig(domainName, clusterName, clusterId, null, clusterResourceName, shareUNCNameList, operation, isSacl, null);
            } else if (operation.equals("addshare")) {
                message = ClusterHandler.addClusterConfig(domainName, clusterName, clusterId, null, clusterResourceName, shareUNCNameList, operation, isSacl, null);
            }

            // Runs for every operation, including ones that matched no branch above, after the
            // configuration call has returned.
            ArrayList<String> clusterNodeList = AgentSyncTaskUtil.getClusterNodeList(clusterId);
            ArrayList<String> serverNameListFinal = clusterNodeList;
            String domainNameFinal = domainName;
            // Updates share names for the cluster's nodes in a new thread, so the reply does not
            // wait. Copies held in final locals are what the anonymous Runnable captures.
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    AgentSyncTaskUtil.updateFileShareFinalName(serverNameListFinal, domainNameFinal);
                }
            });
            thread.start();

        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure, from parsing to the save call, is reported with one generic localized
            // text. The exception text is only printed.
            message = rb.getString("adap_ServerConfig.error_while_updating_cluster_resources");
        }

        HashMap<String, Object> returnListMap = new HashMap<String, Object>();
        returnListMap.put("msgTxt", message);
        JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<Object, Object>(returnListMap)));
    }

    /**
     * Applies an action from nodeAction (enable, disable, time period change or other) to the
     * selected configured nodes, pushes new configuration to nodes that have an agent, then
     * rebuilds the cluster page with the outcome.
     */
    public void updateClusterNodes(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String message = "";
        String msgType = "success";
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        try {
            JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
            JSONObject clusterInputParams = null;
            clusterInputParams = reportReqData.getJSONObject("clusterInputParams");
            JSONObject clusterNodeInputParams = reportReqData.getJSONObject("clusterNodeInputParams");
            Long clusterId = null;
            ArrayList<Object> objectGuidList = null;
            objectGuidList = (ArrayList<Object>) JSONUtil.JSONArrayToList(clusterNodeInputParams.optJSONArray("selectedObjectIdList"));
            String domainName = (String) reportReqData.optString("domainName");
            String clusterName = (String) clusterInputParams.optString("clusterName");
            String fetchMode = (String) clusterInputParams.optString("selectedMode");
            // Defaults to "15" when the client sends no time period.
            String timePeriod = (String) clusterNodeInputParams.optString("timePeriod", "15");
            String action = (String) clusterNodeInputParams.optString("nodeAction");
            clusterId = clusterInputParams.getLong("clusterId");
            ArrayList<Long> nodeList = new ArrayList<Long>();
            // Ids are converted through toString, so both numeric and string JSON values parse. A
            // non-numeric id throws to the outer catch, which only logs it and writes no reply.
            for (int i = 0; i < objectGuidList.size(); i++) {
                Long id = Long.parseLong((String) objectGuidList.get(i).toString());
                nodeList.add(id);
            }
            try {
                // Errors from here on are caught by the inner catch, so the page is still rebuilt
                // and carries the error text.
                message = ClusterHandler.updateClusterNodes(domainName, clusterName, clusterId, nodeList, action, timePeriod, fetchMode);
                // The handler can return a bundle key instead of text. That key is replaced by its
                // localized form with the minimum fetch time filled in, and shown as "info".
                if (message.contains("adap.MSHandler.agentless_servers_fetch_interval_changed_install_agent")) {
                    Long minTime = ServerEventFetch.getMinTime(64L, false);
                    message = rb.handleGetObject("adap.MSHandler.agentless_servers_fetch_interval_changed_install_agent", new String[]{minTime.toString()});
                    msgType = "info";
                }
                // Keeps only those selected nodes that have an agent installed. Agentless nodes
                // need no configuration push.
                ArrayList<Long> agentComputerIdList = AgentInstallTaskUtil.checkAgentInstalled(nodeList, false, false, true);
                if (!agentComputerIdList.isEmpty()) {
                    // Default config kind. An action other than the three named below keeps it but
                    // skips the timestamp update, and is still synced below.
                    Long configId = ManageAgentConfig.GENERAL_CONF;

                    // Enable and disable touch the general configuration; their timestamp is set
                    // first so the sync below sees it as changed.
                    if (action.equalsIgnoreCase("Enable") || action.equalsIgnoreCase("Disable")) {
                        AgentUtil.updateAgentConfigTimeServerBased(agentComputerIdList, false, false, ManageAgentConfig.GENERAL_CONF, System.currentTimeMillis());
                        configId = ManageAgentConfig.GENERAL_CONF;
                    } else if (action.equalsIgnoreCase("timePeriodChange")) {
                        AgentUtil.updateAgentConfigTimeServerBased(agentComputerIdList, false, false, ManageAgentConfig.SCHEDULE_TIME_CONF, System.currentTimeMillis());
                        configId = ManageAgentConfig.SCHEDULE_TIME_CONF;
                    }

                    Long configIdFinal = configId;
                    ArrayList<Long> agentComputerIdListFinal = agentComputerIdList;
                    // Sends the chosen configuration to the agents in a new thread, so the reply
                    // does not wait. The final locals are what the Runnable captures.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            AgentSyncTaskUtil.syncAgentConfiguration(agentComputerIdListFinal, false, false, configIdFinal);
                        }
                    });               
                    thread.start();

                }
            } catch (Exception ex) {
                // A failed update or agent step is shown to the user as a failure with the
                // exception text, on the rebuilt page.
                ex.printStackTrace();
                msgType = "failure";
                message = ex.getMessage();
            }

            // Writes the reply: the cluster page rebuilt from stored configuration with this
            // message and type.
            getConfiguredClusters(request, response, message, msgType);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Applies capAction to the selected configured access points and rebuilds the cluster page
     * with the outcome. A reply is attempted even when the request could not be parsed.
     */
    public void updateClusterCAPS(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String message = "";
        String msgType = "success";
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);

        try {
            JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
            JSONObject clusterInputParams = null;
            clusterInputParams = reportReqData.getJSONObject("clusterInputParams");
            JSONObject clusterCAPInputParams = reportReqData.getJSONObject("clusterCAPInputParams");

            String domainName = (String) reportReqData.optString("domainName");
            String clusterName = (String) clusterInputParams.optString("clusterName");
            String action = (String) clusterCAPInputParams.optString("capAction");
            ArrayList<Object> objectGuidList = null;
            objectGuidList = (ArrayList<Object>) JSONUtil.JSONArrayToList(clusterCAPInputParams.optJSONArray("selectedObjectIdList"));

            ArrayList<Long> capList = new ArrayList<Long>();
            // Converts each selected id through toString, as in updateClusterNodes. A non-numeric
            // id ends in the outer catch and its generic error text.
            for (int i = 0; i < objectGuidList.size(); i++) {
                Long id = Long.parseLong((String) objectGuidList.get(i).toString());

                capList.add(id);
            }

            try {
                // Unlike updateClusterNodes, no cluster id is passed, only domain, cluster name,
                // ids and action.
                message = ClusterHandler.updateClusterResources(domainName, clusterName, capList, action);
            } catch (Exception ex) {
                ex.printStackTrace();
                msgType = "failure";
                message = ex.getMessage();
            }

        } catch (Exception ex) {
            // Parse failures are reported with a generic localized text. Failures of the update
            // call itself keep their own message.
            ex.printStackTrace();
            msgType = "failure";
            message = rb.getString("adap_ServerConfig.error_while_updating_cluster_resources");
        }

        // Outside the try, so a reply is always attempted. getConfiguredClusters parses the same
        // JSONString again and handles its own errors.
        getConfiguredClusters(request, response, message, msgType);
    }

    /**
     * Builds the cluster page for the request's domain: a list of configured cluster names and,
     * for one selected cluster, its access point and node tables with their input parameters, plus
     * any message and type from the caller. Static, so other handlers can end with it after an
     * update. Errors are only logged.
     */
    public static void getConfiguredClusters(HttpServletRequest request, HttpServletResponse response, String message, String msgType) throws Exception {
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);

        try {
            JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
            JSONObject clusterDataInputParams = reportReqData.getJSONObject("clusterDataInputParams");
            String domainName = (String) reportReqData.optString("domainName");

            // Selects all columns of the configuration table inner-joined to the details table.
            // Only clusters with a configuration row appear, filtered by the details table's
            // DOMAIN_NAME.
            SelectQuery query = new SelectQueryImpl(Table.getTable(CLUSTER_CONFIG_TABLE_NAME));
            query.addSelectColumn(Column.getColumn(null, "*"));
            Join clusterConfigJoin = new Join(CLUSTER_CONFIG_TABLE_NAME, CLUSTER_TABLE_NAME, new String[]{"CLUSTER_ID"}, new String[]{"CLUSTER_ID"}, Join.INNER_JOIN);
            query.addJoin(clusterConfigJoin);
            Criteria cri = new Criteria(Column.getColumn("AUDClusterDetails", "DOMAIN_NAME"), domainName, QueryConstants.EQUAL);
            query.setCriteria(cri);
            DataObject dataObject = CommonUtil.getPersistence().get(query);

            // Rows are taken from the details table of the joined result, one per cluster returned
            // by the query.
            Iterator it = dataObject.getRows(CLUSTER_TABLE_NAME);
            JSONArray clusterNamesList = new JSONArray();

            // Null when the client names no cluster, in which case the first row returned is
            // selected.
            String selectedClusterName = reportReqData.optString("selectedClusterName", null);
            Row selectedClusterRow = null;

            while (it.hasNext()) {
                Row r = (Row) it.next();
                String clusterName = (String) r.get("CLUSTER_NAME");

                // With no name given, only the first row is kept. With a name, a case-insensitive
                // match selects the row, and if several match, the last one wins. No match leaves
                // the selection empty and only the name list is sent.
                if (selectedClusterName == null) {
                    if (selectedClusterRow == null) {
                        selectedClusterRow = r;
                    }
                } else if (clusterName.equalsIgnoreCase(selectedClusterName)) {
                    selectedClusterRow = r;
                }
                // Every cluster goes into the dropdown list with its name as both label and value.
                JSONObject clusterNameObject = new JSONObject();
                clusterNameObject.put("name", clusterName);
                clusterNameObject.put("value", clusterName);
                clusterNamesList.put(clusterNameObject);
            }
            Properties clusterProps = new Properties();
            // The two calls differ only in the boolean argument. The first pair of hour and minute
            // lists goes to both parameter objects, the agent pair only to the node parameters.
            Properties timePeriod = ServerEventFetch.getTime(64L, false);
            JSONArray ho = new JSONArray((String) timePeriod.get("hours"));
            JSONArray mi = new JSONArray((String) timePeriod.get("minutes"));

            timePeriod = ServerEventFetch.getTime(64L, true);
            JSONArray agentHo = new JSONArray((String) timePeriod.get("hours"));
            JSONArray agentMi = new JSONArray((String) timePeriod.get("minutes"));

            // Only the selected cluster gets detail tables. Without one, selectedCluster in the
            // reply is an empty object.
            if (selectedClusterRow != null) {
                String clusterName = (String) selectedClusterRow.get("CLUSTER_NAME");
                String domainNameCluster = (String) selectedClusterRow.get("DOMAIN_NAME");
                Long clusterId = (Long) selectedClusterRow.get("CLUSTER_ID");

                HashMap<String, Object> selectedCluster = new HashMap<String, Object>();
                HashMap<String, Object> clusterInputParams = new HashMap<String, Object>();

                clusterProps.put("CLUSTER_NAME", clusterName);
                clusterProps.put("DOMAIN_NAME", domainNameCluster);
                clusterProps.put("CLUSTER_ID", clusterId);
                clusterProps.put("MESSAGE", "Success");

                clusterInputParams.put("clusterId", clusterId);
                clusterInputParams.put("clusterName", clusterName);
                clusterInputParams.put("domainName", domainNameCluster);
                // Tab keys derive from the cluster id. For example, id 42 gives "tabName_42" and
                // "tabId_42", and the access point and node tables below use the same tabId.
                clusterInputParams.put("tabName", "tabName_" + clusterId);
                clusterInputParams.put("tabId", "tabId_" + clusterId);
                clusterInputParams.put("tabDisplayName", clusterName);           
                clusterInputParams.put("serverType", "fc");
                selectedCluster.put("clusterName", clusterName);
                selectedCluster.put("clusterId", clusterId);

                clusterProps.put("selectedCluster", selectedCluster);
                clusterProps.put("clusterInputParams", clusterInputParams);

                // One row per configured access point of the selected cluster.
                Criteria capCriteria = new Criteria(Column.getColumn(CLUSTER_CAP_CONFIG_TABLE_NAME, "CLUSTER_ID"), clusterId, QueryConstants.EQUAL);

                ArrayList<HashMap> clusterCaps = new ArrayList<HashMap>();
                JSONObject clusterCAPInputParams = new JSONObject();
                DataObject capDataObj = CommonUtil.getPersistence().get(CLUSTER_CAP_CONFIG_TABLE_NAME, capCriteria);
                Iterator capIterator = capDataObj.getRows(CLUSTER_CAP_CONFIG_TABLE_NAME, capCriteria);
                while (capIterator.hasNext()) {
                    Row r = (Row) capIterator.next();
                    Long clusterConfigId = (Long) r.get("CLUSTER_CAP_CONFIG_ID");
                    String clusterCapName = (String) r.get("CLUSTER_CAP_NAME");

                    HashMap capProps = new HashMap();

                    capProps.put("CLUSTER_CAP_CONFIG_ID", clusterConfigId);
                    capProps.put("CLUSTER_CAP_NAME", clusterCapName);
                    capProps.put("NAME", clusterCapName);
                    capProps.put("DOMAIN_NAME", domainName);
                    // COMPUTER_ID is filled with the access point configuration id, and
                    // DOMAIN_NAME with the request's domain rather than the row's.
                    capProps.put("COMPUTER_ID", clusterConfigId);
                    JSONObject params = new JSONObject();
                    // Asks for the first page of 10 shares. The count call returns the total,
                    // which is stored separately as totalCount.
                    params.put("startValue", 1);
                    params.put("rangeValue", 10);
                    ArrayList<String> shareList = FileServerHandler.getConfiguredShares(clusterCapName, domainName, params);
                    int sharesCount = FileServerHandler.getConfiguredSharesCount(clusterCapName, domainName, params);
                    capProps.put("totalCount", sharesCount);
                    // The SACL helper returns the map to use, and it replaces capProps before the
                    // map is stored.
                    capProps = SaclUtil.getShareSACLFilterBox(capProps, clusterCapName, domainName, shareList);

                    clusterCaps.add(capProps);
                }
                clusterCAPInputParams.put("totalCount", clusterCaps.size());
                clusterCAPInputParams.put("tableName", "clusterCAPTable");
                clusterCAPInputParams.put("tabId", "tabId_" + clusterId);
                // clusterCAPInputParams is created empty above, so the key is never present here
                // and the selection lists always start empty.
                if (!clusterCAPInputParams.has("selectedObjectIdList")) {
                    JSONArray selectedIds = new JSONArray();
                    JSONArray selectedNames = new JSONArray();
                    clusterCAPInputParams.put("selectedObjectIdList", selectedIds);
                    clusterCAPInputParams.put("selectedObjectNameList", selectedNames);
                }
                clusterCAPInputParams.put("isHideOverFlowX", true);
                clusterCAPInputParams.put("selObjNameIndex", "2");
                //TO get table config data            
                String uvhString = "AUDCVConfig:cv_id:15017";

                // Access point table view for cv_id 15017. A missing view row makes parseLong
                // throw, the catch only logs it, and no reply is written.
                Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", uvhString);

                Criteria crit = new Criteria(Column.getColumn("AUDTableViewConfig", "CV_ID"), cvId, QueryConstants.EQUAL);
                DataObject dob = CommonUtil.getPersistence().get("AUDTableViewConfig", crit);
                HashMap<String, String> tableDetails = new HashMap<String, String>();
                if (!dob.isEmpty()) {
                    Row tableRow = dob.getFirstRow("AUDTableViewConfig");
                    List columnNames = tableRow.getColumns();
                    for (int i = 0; i < columnNames.size(); i++) {
                        String key = String.valueOf(columnNames.get(i));
                        String value = String.valueOf(tableRow.get((String) columnNames.get(i)));
                        tableDetails.put(key, value);
                    }
                }
                Long tableId = Long.parseLong(tableDetails.get("TABLE_VIEW_ID"));

                ArrayList<HashMap<String, Object>> tableAllColumnList = ServerConfigHandler.getInstance().getVisibleColumnList(cvId, true, true, true, null, null, rb);
                HashMap<String, Object> clusterCAPMap = new HashMap<String, Object>();
                JSONObject resultObj = EmberTableConfig.getInstance().getEmberTableData1(tableId, clusterCaps, tableAllColumnList, clusterCAPInputParams, rb);

                JSONObject tableData = (JSONObject) resultObj.getJSONObject("tableData");
                clusterCAPMap.put("tableDataList", (JSONArray) tableData.get("tableDataList"));
                clusterCAPMap.put("tableColumnList", tableAllColumnList);

                clusterProps.put("CLUSTER_CAPS", clusterCaps);
                clusterProps.put("clusterCAPData", clusterCAPMap);
                clusterProps.put("clusterCAPInputParams", clusterCAPInputParams);

                //Node Properties
                Criteria nodeCriteria = new Criteria(Column.getColumn(CLUSTER_NODE_CONFIG_TABLE_NAME, "CLUSTER_ID"), clusterId, QueryConstants.EQUAL);

                // One row per configured node. ClusterHandler can return null for a node, and such
                // nodes are left out of the table and its totalCount.
                ArrayList<Properties> clusterNodes = new ArrayList<Properties>();
                JSONObject clusterNodeInputParams = new JSONObject();
                DataObject nodeDataObj = CommonUtil.getPersistence().get(CLUSTER_NODE_CONFIG_TABLE_NAME, nodeCriteria);
                Iterator nodeIterator = nodeDataObj.getRows(CLUSTER_NODE_CONFIG_TABLE_NAME, nodeCriteria);
                while (nodeIterator.hasNext()) {
                    Row row = (Row) nodeIterator.next();
                    Long clusterNodeId = (Long) row.get("CLUSTER_NODE_CONFIG_ID");
                    Long clusterIdNode = (Long) row.get("CLUSTER_ID");
                    String clusterNodeName = (String) row.get("CLUSTER_NODE_NAME");
                    String nodeGuid = (String) row.get("OBJECT_GUID");
                    Properties nodeProps = ClusterHandler.getConfiguredClusterNodes(clusterIdNode, clusterNodeId, clusterNodeName, nodeGuid);
                    if (nodeProps != null) {
                        clusterNodes.add(nodeProps);
                    }
                }
                // totalCount counts only the nodes that produced properties, not all configuration
                // rows.
                clusterNodeInputParams.put("totalCount", clusterNodes.size());
                clusterNodeInputParams.put("isSearch", false);
                clusterNodeInputParams.put("tableName", "clusterNodeTable");
                clusterNodeInputParams.put("tabId", "tabId_" + clusterId);
                clusterNodeInputParams.put("serverType", "fc");
                clusterNodeInputParams.put("hours", ho);
                clusterNodeInputParams.put("minutes", mi);
                clusterNodeInputParams.put("agenthours", agentHo);
                clusterNodeInputParams.put("agentminutes", agentMi);
                // Fetch mode choices with values 3 and 2. selectedmode below preselects 2.
                clusterNodeInputParams.put("eventfetchmodes", new JSONArray("[{\"name\":" + rb.getString("adap.event.fetch.dropdown_realtime") + ",\"value\":3}, {\"name\":"+rb.getString("adap.event.fetch.dropdown_schedule")+",\"value\":2}]"));
                clusterNodeInputParams.put("selectedmode", 2);
                // Fixed hour choices 0 to 23, each with the same name and value.
                clusterNodeInputParams.put("hoursoption", new JSONArray("[{\"name\":"+"\"0\""+",\"value\":"+"\"0\""+"},{\"name\":"+"\"1\""+",\"value\":"+"\"1\""+"},{\"name\":"+"\"2\""+",\"value\":"+"\"2\""+"} ,{\"name\":"+"\"3\""+",\"value\":"+"\"3\""+"} ,{\"name\":"+"\"4\""+",\"value\":"+"\"4\""+"} ,{\"name\":"+"\"5\""+",\"value\":"+"\"5\""+"} ,{\"name\":"+"\"6\""+",\"value\":"+"\"6\""+"} ,{\"name\":"+"\"7\""+",\"value\":"+"\"7\""+"} ,{\"name\":"+"\"8\""+",\"value\":"+"\"8\""+"} ,{\"name\":"+"\"9\""+",\"value\":"+"\"9\""+"} ,{\"name\":"+"\"10\""+",\"value\":"+"\"10\""+"} ,{\"name\":"+"\"11\""+",\"value\":"+"\"11\""+"} ,{\"name\":"+"\"12\""+",\"value\":"+"\"12\""+"} ,{\"name\":"+"\"13\""+",\"value\":"+"\"13\""+"} ,{\"name\":"+"\"14\""+",\"value\":"+"\"14\""+"} ,{\"name\":"+"\"15\""+",\"value\":"+"\"15\""+"} ,{\"name\":"+"\"16\""+",\"value\":"+"\"16\""+"} ,{\"name\":"+"\"17\""+",\"value\":"+"\"17\""+"} ,{\"name\":"+"\"18\""+",\"value\":"+"\"18\""+"} ,{\"name\":"+"\"19\""+",\"value\":"+"\"19\""+"} ,{\"name\":"+"\"20\""+",\"value\":"+"\"20\""+"} ,{\"name\":"+"\"21\""+",\"value\":"+"\"21\""+"},{\"name\":"+"\"22\""+",\"value\":"+"\"22\""+"} ,{\"name\":"+"\"23\""+",\"value\":"+"\"23\""+"}]"));
                // Fixed minute choices 0 to 55 in steps of 5: twelve entries.
                clusterNodeInputParams.put("minutesoption", new JSONArray("[{\"name\":"+"\"0\""+",\"value\":"+"\"0\""+"},{\"name\":"+"\"5\""+",\"value\":"+"\"5\""+"} ,{\"name\":"+"\"10\""+",\"value\":"+"\"10\""+"} ,{\"name\":"+"\"15\""+",\"value\":"+"\"15\""+"} ,{\"name\":"+"\"20\""+",\"value\":"+"\"20\""+"} ,{\"name\":"+"\"25\""+",\"value\":"+"\"25\""+"} ,{\"name\":"+"\"30\""+",\"value\":"+"\"30\""+"} ,{\"name\":"+"\"35\""+",\"value\":"+"\"35\""+"} ,{\"name\":"+"\"40\""+",\"value\":"+"\"40\""+"} ,{\"name\":"+"\"45\""+",\"value\":"+"\"45\""+"} ,{\"name\":"+"\"50\""+",\"value\":"+"\"50\""+"} ,{\"name\":"+"\"55\""+",\"value\":"+"\"55\""+"}]"));
                // Tells the client whether agents are available, which the node table uses
                // together with the agent hour and minute lists.
                Boolean agentAvail = ServerEventFetch.getAgentAvail(64L);
                clusterNodeInputParams.put("agentAvail", agentAvail);
                if (!clusterNodeInputParams.has("selectedObjectIdList")) {
                    JSONArray selectedIds = new JSONArray();
                    JSONArray selectedNames = new JSONArray();
                    clusterNodeInputParams.put("selectedObjectIdList", selectedIds);
                    clusterNodeInputParams.put("selectedObjectNameList", selectedNames);
                }
                clusterNodeInputParams.put("selObjNameIndex", "2");
                //TO get table config data            
                String uvhNodeString = "AUDCVConfig:cv_id:15016";

                // Node table view for cv_id 15016, looked up the same way as the access point
                // view.
                Long cvNodeId = DBObjectUtil.getUVHValues("AUDCVConfig", uvhNodeString);

                Criteria nodeTableCriteria = new Criteria(Column.getColumn("AUDTableViewConfig", "CV_ID"), cvNodeId, QueryConstants.EQUAL);
                DataObject nodeTableDob = CommonUtil.getPersistence().get("AUDTableViewConfig", nodeTableCriteria);
                HashMap<String, String> nodeTableDetails = new HashMap<String, String>();
                if (!nodeTableDob.isEmpty()) {
                    Row nodeTableRow = nodeTableDob.getFirstRow("AUDTableViewConfig");
                    List nodeColumnNames = nodeTableRow.getColumns();
                    for (int i = 0; i < nodeColumnNames.size(); i++) {
                        String nodeKey = String.valueOf(nodeColumnNames.get(i));
                        String nodeValue = String.valueOf(nodeTableRow.get((String) nodeColumnNames.get(i)));
                        nodeTableDetails.put(nodeKey, nodeValue);
                    }
                }

                Long nodeTableId = Long.parseLong(nodeTableDetails.get("TABLE_VIEW_ID"));

                ArrayList<HashMap<String, Object>> nodeTableColumnList = ServerConfigHandler.getInstance().getVisibleColumnList(cvNodeId, true, true, true, null, null, rb);
                HashMap<String, Object> clusterNodeMap = new HashMap<String, Object>();
                JSONObject nodeResultObj = EmberTableConfig.getInstance().getEmberTableData1(nodeTableId, clusterNodes, nodeTableColumnList, clusterNodeInputParams, rb);

                JSONObject nodeTableData = (JSONObject) nodeResultObj.getJSONObject("tableData");
                clusterNodeMap.put("tableDataList", (JSONArray) nodeTableData.get("tableDataList"));
                clusterNodeMap.put("tableColumnList", nodeTableColumnList);

                // Raw node properties, the built node table and its parameters are all returned,
                // so the client can both render the table and read the underlying values.
                clusterProps.put("CLUSTER_NODES", clusterNodes);
                clusterProps.put("clusterNodeData", clusterNodeMap);
                clusterProps.put("clusterNodeInputParams", clusterNodeInputParams);

            }
            HashMap<String, Object> returnListMap = new HashMap<String, Object>();
            returnListMap.put("selectedCluster", clusterProps);
            // The hour and minute lists are sent even when no cluster is selected.
            clusterDataInputParams.put("hours", ho);
            clusterDataInputParams.put("minutes", mi);
            // No configured clusters in the domain: the client shows an empty message with a link
            // that runs addCluster.
            if (clusterNamesList.length() == 0) {
                clusterDataInputParams.put("emptyTableMessage", rb.getString("adap_ServerConfig.no_clusters_are_configured"));
                clusterDataInputParams.put("emptyTableMessage2", rb.getString("adap_ServerConfig.click_here_to_configure"));
                clusterDataInputParams.put("emptyTableAction", "addCluster");
            }
            // A null message, as from getClusters, adds neither message nor type, so a plain page
            // load shows no notice.
            if (message != null) {
                clusterDataInputParams.put("message", message);
                // Any message starting with the localized license text is shown as "info",
                // whatever type the caller passed.
                if (message.startsWith(rb.getString("adap.LicenseUpgradeAction.You_are_using__licenseType"))) {
                    msgType = "info";
                }
                clusterDataInputParams.put("type", msgType);
            }        
            // getLong needs machineType as a number or numeric string. A missing or other value
            // throws, the catch only logs, and no reply is written.
            boolean isAgentJobRunning = AgentUtil.getAgentJobStatus(clusterDataInputParams.getLong("machineType"), domainName);
            clusterDataInputParams.put("AgentJobRunnningStatus", isAgentJobRunning);
            returnListMap.put("clusterNamesList", clusterNamesList);
            returnListMap.put("clusterDataInputParams", clusterDataInputParams);
            JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<Object, Object>(returnListMap)));

        } catch (Exception ex) {
            // Errors anywhere above are only logged, and the client gets no reply from this
            // method.
            ex.printStackTrace();
        }

    }

    /**
     * Returns the wizard page list for the operation in clusterConfigInputParams, echoing that
     * object back with pageList and, where set, isIsilon filled in.
     */
    public void getClusterConfigInputParams(HttpServletRequest request, HttpServletResponse response) {
        try {
            AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
            JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
            JSONObject clusterConfigInputParams = reportReqData.getJSONObject("clusterConfigInputParams");
            String domainName = reportReqData.optString("domainName");

            // Fills the same object that is sent back, so every key the client sent is returned as
            // well.
            getClusterConfigPageInputParams(clusterConfigInputParams, domainName, rb);

            HashMap<String, Object> returnListMap = new HashMap<String, Object>();
            returnListMap.put("clusterConfigInputParams", clusterConfigInputParams);
            JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<Object, Object>(returnListMap)));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes pageList into pageInputParams for the wizard operation. Each page has a localized
     * displayName, a pageNo and a pageId. An unknown operation yields an empty list.
     */
    public void getClusterConfigPageInputParams(JSONObject pageInputParams, String domainName, AdventNetResourceBundle rb) throws Exception {
        JSONArray pageList = new JSONArray();
        String operation = (String) pageInputParams.optString("operation");
        // New cluster: name, nodes, access points, shares and review, numbered 1 to 5. Machine
        // type 16777216 changes this below.
        if (operation.equals("addnew")) {
            JSONObject page1 = new JSONObject();
            page1.put("displayName", rb.getString("adap.Description.Cluster_Name"));
            page1.put("pageNo", "1");
            page1.put("pageId", "failover-cluster-nameh");

            JSONObject page2 = new JSONObject();
            page2.put("displayName", rb.getString("adap_ServerConfig.cluster_nodes"));
            page2.put("pageNo", "2");
            page2.put("pageId", "ClusterNodesh");

            JSONObject page3 = new JSONObject();
            page3.put("displayName", rb.getString("adap_ServerConfig.cluster_access_points"));
            page3.put("pageNo", "3");
            page3.put("pageId", "caph");

            JSONObject page4 = new JSONObject();
            page4.put("displayName", rb.getString("adap_ServerConfig.cluster_shares"));
            page4.put("pageNo", "4");
            page4.put("pageId", "CSh");

            JSONObject page5 = new JSONObject();
            page5.put("displayName", rb.getString("adap_ServerConfig.review_summary"));
            page5.put("pageNo", "5");
            page5.put("pageId", "rsh");

            // The name page comes first in both layouts.
            pageList.put(page1);

            // For machine type 16777216, page 2 is relabelled and the access point page is
            // dropped, so shares and review move to 3 and 4. A missing machineType throws here.
            if (pageInputParams.get("machineType").toString().equals("16777216")) {
                page2.put("displayName", rb.getString("adap_ServerConfig_cluster_Zones"));
                pageList.put(page2);
                page4.put("pageNo", "3");
                page5.put("pageNo", "4");
                pageList.put(page4);
                pageList.put(page5);
            } else {
                // Default layout with all five pages in order 1 to 5.
                pageList.put(page2);
                pageList.put(page3);
                pageList.put(page4);
                pageList.put(page5);
            }
        } else if (operation.equals("addshare")) {
            // Adding shares to an existing access point: shares page, then review.
            JSONObject page2 = new JSONObject();
            page2.put("displayName", rb.getString("adap_ServerConfig.cluster_shares"));
            page2.put("pageNo", "1");
            page2.put("pageId", "CSh");

            JSONObject page3 = new JSONObject();
            page3.put("displayName", rb.getString("adap_ServerConfig.review_summary"));
            page3.put("pageNo", "2");
            page3.put("pageId", "rsh");

            pageList.put(page2);
            pageList.put(page3);
        } else if (operation.equals("addnode")) {
            // Adding nodes: nodes page, then review.
            JSONObject page2 = new JSONObject();
            page2.put("displayName", rb.getString("adap_ServerConfig.cluster_nodes"));
            page2.put("pageNo", "1");
            page2.put("pageId", "ClusterNodesh");

            JSONObject page3 = new JSONObject();
            page3.put("displayName", rb.getString("adap_ServerConfig.review_summary"));
            page3.put("pageNo", "2");
            page3.put("pageId", "rsh");

            pageList.put(page2);
            pageList.put(page3);
        } else if (operation.equals("addcap")) {
            // Adding an access point: access point page, shares and review, numbered 1 to 3. The
            // label of the first page depends on machineType, which must be present.
            JSONObject page1 = new JSONObject();

            page1.put("displayName", pageInputParams.get("machineType").toString().equals("16777216") ? rb.getString("adap_ServerConfig.cluster_Zones")
                    : rb.getString("adap_ServerConfig.cluster_access_points"));
            page1.put("pageNo", "1");
            page1.put("pageId", "caph");

            JSONObject page2 = new JSONObject();
            page2.put("displayName", rb.getString("adap_ServerConfig.cluster_shares"));
            page2.put("pageNo", "2");
            page2.put("pageId", "CSh");

            JSONObject page3 = new JSONObject();
            page3.put("displayName", rb.getString("adap_ServerConfig.review_summary"));
            page3.put("pageNo", "3");
            page3.put("pageId", "rsh");
            pageList.put(page1);
            pageList.put(page2);

            pageList.put(page3);
        }
        // The flag is set only when machineType exists, so later code checks has before reading
        // it.
        if (pageInputParams.has("machineType")) {
            pageInputParams.put("isIsilon", pageInputParams.get("machineType").toString().equals("16777216"));
        }
        pageInputParams.put("pageList", pageList);
        // Only a new cluster with the flag set asks IsilonDataHandler for available clusters,
        // handing it the same parameter object.
        if (pageInputParams.has("isIsilon") && pageInputParams.getBoolean("isIsilon") && operation.equals("addnew")) {
            IsilonDataHandler.getAvailableClusters(pageInputParams, domainName);
        }
    }

    /**
     * Removes a cluster's nodes, then its resources, then the cluster itself. It then refreshes
     * the monitored cluster set and rebuilds the cluster page with the outcome.
     */
    public void deleteCluster(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String message = "";
        String msgType = "success";
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        try {
            JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
            JSONObject clusterInputParams = null;
            clusterInputParams = reportReqData.getJSONObject("clusterInputParams");

            String domainName = (String) reportReqData.optString("domainName");
            String clusterName = (String) clusterInputParams.optString("clusterName");
            // Read as text and parsed for the first two calls. A missing or non-numeric id throws
            // there and becomes a failure message.
            String clusterId = clusterInputParams.optString("clusterId");

            try {
                // Nodes and resources are removed before the cluster record, and a failure at any
                // step skips the steps after it.
                ClusterHandler.deleteClusterNodes(domainName, clusterName, Long.parseLong(clusterId));
                ClusterHandler.deleteClusterResources(domainName, clusterName, Long.parseLong(clusterId));
                // The final call takes the id as the original string and supplies the success
                // message.
                message = ClusterHandler.deleteCluster(domainName, clusterName, clusterId);

            } catch (Exception ex) {
                // The failure text is shown on the rebuilt page as type "failure".
                ex.printStackTrace();
                msgType = "failure";
                message = ex.getMessage();

            }
            // Runs after both success and failure, so the monitored set matches whatever the
            // delete calls left in place.
            ClusterMonitorCriteria.getInstance().setConfiguredClusters();
            getConfiguredClusters(request, response, message, msgType);
        } catch (Exception ex) {
            ex.printStackTrace();
            message = rb.getString("adap_ServerConfig.error_while_deleting_cluster");
        }
    }

    /**
     * Starts an immediate event fetch for one computer after checking that the user may access its
     * domain. It records an audit entry for success or failure and replies with msgTxt and msgType
     * inside inputParams.
     */
    public void runNodeEventScheduler(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String message = "";
        String msgType = "success";
        JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
        JSONObject reportInputParams = null;
        reportInputParams = reportReqData.getJSONObject("inputParams");
        // optString yields "" when computerId is absent. parseLong then throws, and the exception
        // leaves the method with no reply.
        String msIdStr = (String) reportInputParams.optString("computerId");
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        HttpSession session = request.getSession();
        // The signed-in user's authorization object from the session decides which domains are
        // listed as accessible.
        ADAPAuthObject authObject = (ADAPAuthObject) session.getAttribute("ADAP_AUTH_OBJ");
        String[] domainNames = AuthorizationHandler.getInstance().getDomainsList(authObject, rb);
        if (msIdStr != null) {
            Long msId = Long.parseLong(msIdStr);
            // Loads the computer's general details and event-read row by COMPUTER_ID. With neither
            // found, the reply keeps the empty message and "success".
            Criteria criteria = new Criteria(Column.getColumn("AUDComputerEventRead", "COMPUTER_ID"), msId, QueryConstants.EQUAL);
            ArrayList<String> list = new ArrayList<String>();
            list.add("ADSMComputerGeneralDetails");
            list.add("AUDComputerEventRead");
            DataObject dataObject = CommonUtil.getPersistence().get(list, criteria);
            if (!dataObject.isEmpty()) {
                Row row = dataObject.getRow("ADSMComputerGeneralDetails");
                String domainName = (String) row.get("DOMAIN_NAME");
                // A user without access to the computer's domain gets HTTP 401 and the method
                // exits by throwing, so the JSON reply below is never written.
                if (AuthorizationHandler.getInstance().checkDomainAccess(domainName, domainNames) == HttpServletResponse.SC_UNAUTHORIZED) {
                    response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
                    throw new Exception("ACCESS DENIED");
                }
                String computerName = (String) row.get("NAME");
                Row eventRow = dataObject.getRow("AUDComputerEventRead");
                // The event-read row supplies the machine type passed to the fetch.
                Long machineType = (Long) eventRow.get("MACHINE_TYPE_LONG");
                try {
                    // The fetch is keyed by domain, computer name, machine type and GUID from the
                    // general details row.
                    EventDataHandler.getInstance().getEventDataFromDC((String) row.get("DOMAIN_NAME"), (String) row.get("NAME"), machineType, (String) row.get("OBJECT_GUID"));
                    message = rb.handleGetObject("adap.ConfiguredClusterAction.Started_fetching_Event_Data_from_File_Server", new String[]{(String) row.get("NAME")});
                    // The success and failure audit entries differ only in the message and the
                    // sixth value, 8 here and 16 in the catch.
                    TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[]{request.getSession().getAttribute("CREDENTIAL"), 4, "File Audit", message, 8, 8, "adap.ADAPUserAuditSeverities.audit_name.fetching_fs_data_manuallay", "-"}));

                } catch (Exception e) {
                    e.printStackTrace();
                    msgType = "failure";
                    // An exception whose message is exactly the fetching-data key is localized
                    // with the computer name. Any other message is shown as it is.
                    message = e.getMessage().equalsIgnoreCase("adap.EventDataHandler.Fetching_data_for_") ? rb.handleGetObject(e.getMessage(), new String[]{computerName}) : e.getMessage();
                    TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[]{request.getSession().getAttribute("CREDENTIAL"), 4, "File Audit", message, 8, 16, "adap.ADAPUserAuditSeverities.audit_name.fetching_fs_data_manuallay", "-"}));
                }
            }
        }
        // The result is written into the client's inputParams and sent back in that object.
        reportInputParams.put("msgTxt", message);
        reportInputParams.put("msgType", msgType);
        HashMap<String, Object> returnListMap = new HashMap<String, Object>();
        returnListMap.put("inputParams", reportInputParams);
        JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<Object, Object>(returnListMap)));
    }

    /**
     * Returns one search value from the client's searchData and marks each searched column in
     * tableAllColumnList with searchValue. Callers use a non-null result as the sign that a search
     * is active. The third argument is not read.
     */
    public String getSearchCriteria(JSONObject reportReqData, ArrayList<HashMap<String, Object>> tableAllColumnList, Boolean needSearchCriteria) throws Exception {
        String searchCriteria = null;
        JSONObject searchData = null;
        // Without searchData the result is null and no column is marked.
        if (reportReqData.has("searchData")) {
            searchData = (JSONObject) reportReqData.getJSONObject("searchData");
            for (HashMap<String, Object> tableconfig : tableAllColumnList) {
                String column_value = tableconfig.get("columnalias").toString();
                if (searchData.has(column_value)) {
                    String columnSearchValue = (String) searchData.get(column_value).toString();
                    // Stored before the empty check, so a cleared box is also written back as an
                    // empty searchValue.
                    tableconfig.put("searchValue", searchData.get(column_value).toString());
                    // Empty values are skipped and cannot reset an earlier non-empty value.
                    if (columnSearchValue == null || columnSearchValue.equalsIgnoreCase("")) {
                        continue;
                    } else {
                        // Later columns overwrite earlier ones, and only the value is kept, not
                        // its column. For example, NAME "node1" and STATUS "up", in that column
                        // order, return "up".
                        searchCriteria = columnSearchValue;
                    }
                }
            }
        }
        // Null when searchData is absent, no column alias matches a key, or every matched value is
        // empty.
        return searchCriteria;
    }
}
