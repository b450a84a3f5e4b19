/*
 * Serves the web client's Huawei NAS file-audit requests: each request handler parses a JSON
 * request parameter, works against persistence tables or the device through FetchHuaweiData, and
 * replies through JsonResponse. The add-server wizard is driven by page-param builders that fill
 * one pageInputParams object with a step list, buttons and the controller action names for next,
 * back, refresh and empty-table clicks. The client echoes that object back to move through the
 * server, user, vStore, share and summary steps. HyperMetro entries are added, deleted and listed,
 * and every one of those paths ends in getHyperMetroTableData, which pages the rows five at a
 * time. The static HuaweiObj.vstoreMap, whose size gives the V5 vStore count, is read again by the
 * summary step to prefill the log path.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.fileaudit.nas.huawei;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.cloudaudit.InstallCert;
import com.adventnet.sym.adsm.auditing.server.fileaudit.nas.huawei.FetchHuaweiData;
import com.adventnet.sym.adsm.auditing.server.fileaudit.nas.huawei.HuaweiHandler;
import com.adventnet.sym.adsm.auditing.server.fileaudit.nas.huawei.HuaweiNASType;
import com.adventnet.sym.adsm.auditing.server.fileaudit.nas.huawei.HuaweiObj;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.common.EmberTableConfig;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.serveraudit.ServerConfigHandler;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.APIUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDConstants;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDHandler;
import com.adventnet.sym.adsm.common.server.db.util.CommonUtill;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class HuaweiConfigHandler {

    /**
     * Declared volatile so that the double-checked locking in getInstance publishes a fully built
     * instance to other threads.
     */
    private static volatile HuaweiConfigHandler instance = null;

    /**
     * Creates the singleton lazily. The second null check inside the lock makes threads that race
     * on the first call all receive the same instance.
     */
    public static HuaweiConfigHandler getInstance() {
        if (instance == null) {
            synchronized (HuaweiConfigHandler.class) {
                if (instance == null) {
                    instance = new HuaweiConfigHandler();
                }
            }
        }
        return instance;
    }

    /**
     * Puts one page of HyperMetro rows for resultObject's "serverId", the visible column list and
     * the paging parameters into resultObject. resultObject must already hold "serverId", because
     * get throws a JSONException without it. The page start comes from reportReqData's
     * "startValue", which defaults to "1".
     */
    private static void getHyperMetroTableData(JSONObject resultObject, JSONObject reportReqData, AdventNetResourceBundle rb) throws DataAccessException,SQLException {
        JSONObject pageInputParams      = new JSONObject();
        // The custom-view id is resolved through getUVHValues. Its AUDTableViewConfig row supplies
        // the table view id, the default sort and the resource key of the empty-table message.
        Long cvId                       = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:36016");
        Criteria crit                   = new Criteria(Column.getColumn("AUDTableViewConfig", "CV_ID"), cvId, 0);
        DataObject dob                  = CommonUtil.getPersistence().get("AUDTableViewConfig", crit);
        HashMap<String, String> tableDetails =  new HashMap<String,String>();
        String key=null;
        String value=null;

        // Every column of the first config row is copied as a string. With no config row the map
        // stays empty, and the TABLE_VIEW_ID parse below then throws NumberFormatException.
        if( !dob.isEmpty()){
            Row r = dob.getFirstRow("AUDTableViewConfig");
            List<String> al = r.getColumns();
            for(int i=0; i<al.size(); i++){
                key=String.valueOf(al.get(i));
                // String.valueOf turns a null column value into the text "null" rather than
                // leaving the map entry null.
                value = String.valueOf(r.get((String) al.get(i)));
                tableDetails.put(key, value);
            }
        }

        Long tableId = Long.parseLong(tableDetails.get("TABLE_VIEW_ID"));
        pageInputParams.put("sortColumn", tableDetails.get("SORTCOLUMN"));
        pageInputParams.put("sortOrder", tableDetails.get("SORTORDER"));
        pageInputParams.put("hideTopDivider",true);
        // The page size is fixed at five rows. startValue stays a string here, and getInt parses
        // it when the Range is built.
        pageInputParams.put("rangeValue",5);
        pageInputParams.put("startValue", reportReqData.optString("startValue","1"));
        pageInputParams.put("emptyTableMessage", rb.getString((String) tableDetails.get("EMPTY_TABLE_MESSAGE")));
        pageInputParams.put("machineType",17179869184L);

        // This equality criteria (comparator 0) on the server id is shared by the row query and
        // the count query, so totalCount describes the same set of rows that is paged.
        Criteria critHM                 = new Criteria(Column.getColumn("AUDHuaweiHyperMetroDetails", "HUAWEI_SERVER_ID"), resultObject.get("serverId"), 0);
        SelectQuery sq=new SelectQueryImpl(new Table("AUDHuaweiHyperMetroDetails"));
        sq.setCriteria(critHM);
        SelectQuery count=new SelectQueryImpl(new Table("AUDHuaweiHyperMetroDetails"));
        count.setCriteria(critHM);
        // Counting UNIQUE_ID under the alias COUNT gives the total number of HyperMetro entries
        // for this server, which the client needs to draw its pager.
        Column column=new Column("AUDHuaweiHyperMetroDetails", "UNIQUE_ID").count();
        column.setColumnAlias("COUNT");
        count.addSelectColumn(column);

        // Preset to zero so the reply still carries a totalCount when the count query fails,
        // because that exception is only printed.
        pageInputParams.put("totalCount", 0);
        DataSet dataSet=null;
        Connection connection=null;
        try {
            RelationalAPI relAPI = RelationalAPI.getInstance();
            connection = relAPI.getConnection();
            dataSet = relAPI.executeQuery(count, connection);
            Integer rowCount = 0;
            // The aggregate query yields a single row, so the loop keeps that row's only value.
            // The cast expects the driver to return the count as an Integer.
            while (dataSet.next()) {
                rowCount = (Integer) dataSet.getValue(1);
            }
            pageInputParams.put("totalCount", rowCount);
        }
        catch(Exception e){
           e.printStackTrace();
        }
        finally{
            // The DataSet is closed before the connection that produced it. connection.close can
            // throw SQLException from this finally block, which is why the method declares that
            // exception.
            if(dataSet!=null)
            {
                dataSet.close();
            }
            if(connection!=null)
            {
                connection.close();
            }
        }
        // Range takes a start index and a row count. For example, startValue "6" with rangeValue 5
        // requests the five rows beginning at index 6 of the sorted result.
        Range range  = new Range(pageInputParams.getInt("startValue"),pageInputParams.getInt("rangeValue"));
        sq.setRange(range);
        sq.addSelectColumn(Column.getColumn("AUDHuaweiHyperMetroDetails", "*"));
        // The false flag sorts by UNIQUE_ID descending, so entries with higher ids appear first
        // and the pages stay stable between requests.
        sq.addSortColumn(new SortColumn(Column.getColumn("AUDHuaweiHyperMetroDetails","UNIQUE_ID"),false));
        DataObject dobHM                = CommonUtil.getPersistence().get(sq);
        // Each row is copied into a map keyed by column name. These keys have to match the column
        // names in the visible column list so that EmberTableConfig can place the values.
        ArrayList<HashMap<String, Object>> hmList = new ArrayList<HashMap<String, Object>>();
        if( !dobHM.isEmpty()){
            Iterator<Row> it            = dobHM.getRows("AUDHuaweiHyperMetroDetails");
            while(it.hasNext()){
                Row r                   = it.next();
                HashMap<String, Object> hmData  = new HashMap<>();
                hmData.put("UNIQUE_ID",r.get("UNIQUE_ID"));
                hmData.put("HM_NAME",r.get("HM_NAME"));
                hmData.put("LOG_PATH",r.get("LOG_PATH"));
                hmData.put("RECENT_EVENT_TIME",r.get("RECENT_EVENT_TIME"));
                hmData.put("LAST_REQ_TIME",r.get("LAST_REQ_TIME"));
                hmData.put("STATUS",r.get("STATUS"));
                hmList.add(hmData);
            }
        }

        // The visible columns are read for the same view id, so the headers and the row maps
        // describe the same table.
        ArrayList<HashMap<String, Object>> tableAllColumnList = ServerConfigHandler.getInstance().getVisibleColumnList(cvId, true, true, true, null, null, rb);
        // Only tableDataList is kept from the Ember table result. It is repacked together with the
        // column list so the client receives rows and headers side by side.
        JSONArray resultObj   = EmberTableConfig.getInstance().getEmberTableData1(tableId, hmList, tableAllColumnList, pageInputParams, rb).getJSONObject("tableData").getJSONArray("tableDataList");

        JSONObject tableData  = new JSONObject();
        tableData.put("tableDataList", resultObj);
        tableData.put("tableColumnList",tableAllColumnList);
        resultObject.put("tableData", tableData);
        resultObject.put("pageInputParams", pageInputParams);
    }


    /**
     * Finds the Linux computer with the requested GUID in the requested domain and installs that
     * host's certificate for port 8088 through InstallCert. It records an audit entry and replies
     * with an error code.
     */
    public void InstallHuaweiServerCertificate(HttpServletRequest request,HttpServletResponse response) throws Exception{
        HashMap<String, Object> returnListMap           = new HashMap<>();
        AdventNetResourceBundle rb                      = ResourceBundleMgr.getInstance().getBundle(request);
        JSONObject reportReqData                        = new JSONObject(request.getParameter("JSONString"));
        int HUAWEI_PORT                                 = 8088;
        // Error codes: 0 means success, 1 means installCertificate returned false, and 2 means an
        // exception occurred, such as a missing JSON key or a server that was not found.
        returnListMap.put("error", 0);
        try {
            String domainName        = reportReqData.getString("domainName");
            // All three equality conditions must hold: matching object GUID, matching domain name
            // and operating system "Linux". A matching GUID in another domain therefore yields
            // "Server not found in domain."
            Criteria criteria        = new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "OBJECT_GUID"), reportReqData.getString("hostGuid"),0)
                                        .and(new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "DOMAIN_NAME"), domainName, 0))
                                        .and(new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "OPERATING_SYSTEM"), "Linux", 0));
            DataObject msObj         = DataObjectUtill.getDataObjectFromCriteria("ADSMComputerGeneralDetails",criteria);
            if(msObj == null || msObj.isEmpty()){
                throw new RuntimeException("Server not found in domain.");
            }
            String serverName          =   msObj.getFirstRow("ADSMComputerGeneralDetails").get("NAME").toString();
            // The computer's NAME, not its GUID, is passed as the host whose certificate is
            // installed.
            boolean isSuccess        = InstallCert.getInstance().installCertificate(serverName,HUAWEI_PORT);
            if(!isSuccess){
                returnListMap.put("error", 1);
                returnListMap.put("errorMsg",rb.getString("adap.common.unknown.error"));
            }
            // The audit entry is written whenever the lookup succeeded, even when the install
            // returned false. It is skipped only when an exception jumps to the catch block.
            TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[]{request.getSession().getAttribute("CREDENTIAL"), 1, "File Audit", rb.handleGetObject("adap.huawei.audit_entry.install_cert", new String[]{serverName, domainName}), 4, 8, "adap.huawei.audit_entry.install_cert","-"}));
        }catch (Exception e){
            returnListMap.put("error", 2);
            returnListMap.put("errorMsg",e.getMessage());
        }
        // The map is copied into a new HashMap and serialized to a JSON string before it is sent.
        JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<>(returnListMap)));
    }



    /**
     * Builds the wizard header for the vStore step and writes the buttons and the next, back,
     * change, refresh and empty-table action names into pageInputParams. For "new" it returns five
     * steps, the first two completed and the third active with a tick icon. For "addshare" it
     * returns the share step as active followed by the review summary. Any other action gets an
     * empty step list.
     */
    private JSONArray getvStorePageInputParams(Long machineType, JSONObject pageInputParams, AdventNetResourceBundle rb) throws Exception {
        JSONArray pageList  = new JSONArray();

        String action       = pageInputParams.optString("action");
        if(action.equals("new")){
            JSONObject page1 = new JSONObject();
            page1.put("displayName",rb.getString("adap_ServerConfig.select_server"));
            page1.put("pageNo","1");
            page1.put("headingClass","completed");
            JSONObject page2 = new JSONObject();
            page2.put("displayName",rb.getString("adap_ServerConfig.select_user"));
            page2.put("pageNo","2");
            page2.put("headingClass","completed");
            pageList.put(page1);
            pageList.put(page2);

            JSONObject page3 = new JSONObject();
            page3.put("displayName",rb.getString("adap_ServerConfig.select_vstore"));
            page3.put("pageNo","<i class=\"inline-icon icn-tick\"></i>");
            page3.put("headingClass","active");
            pageList.put(page3);

            JSONObject page4 = new JSONObject();
            page4.put("displayName",rb.getString("adap_ServerConfig.select_shares"));
            page4.put("pageNo","4");
            pageList.put(page4);

            JSONObject page5    = new JSONObject();
            page5.put("displayName",rb.getString("adap_ServerConfig.log_path"));
            page5.put("pageNo","5");
            pageList.put(page5);

        }
        else if(action.equals("addshare")){
            JSONObject page2 = new JSONObject();
            page2.put("displayName",rb.getString("adap_ServerConfig.select_shares"));
            page2.put("pageNo","<i class=\"inline-icon icn-tick\"></i>");
            page2.put("headingClass","active");

            JSONObject page3 = new JSONObject();
            page3.put("displayName",rb.getString("adap_ServerConfig.review_summary"));
            page3.put("pageNo","2");
            pageList.put(page2);
            pageList.put(page3);

        }

        JSONArray buttonList = new JSONArray();
        JSONObject button1 = new JSONObject();
        JSONObject button2 = new JSONObject();
        JSONObject button3 = new JSONObject();

        button1.put("displayName",rb.getString("adap.NetAppDetails.Quit"));
        button1.put("actionName","cancelAction");
        button1.put("controllerAction","quitFSModal");

        button2.put("displayName",rb.getString("adap.common.button.Next"));
        button2.put("actionName","nextAction");
        // For "new", Next fetches the file shares and a Back button that reruns getVStoreInfo is
        // added first, giving the order Back, Quit, Next. For "addshare", Next goes to
        // showHitachiSummary. Any other action leaves Next without a controllerAction.
        if(action.equals("new")) {
            button2.put("controllerAction","getFileShares");
            pageInputParams.put("nextAction","getFileShares");
            button3.put("displayName",rb.getString("adap.common.button.Back"));
            button3.put("actionName","backAction");
            button3.put("controllerAction","getVStoreInfo");
            buttonList.put(button3);
        }
        else if(action.equals("addshare")) {
            button2.put("controllerAction","showHitachiSummary");
            pageInputParams.put("nextAction", "showHitachiSummary");
        }
        buttonList.put(button1);
        buttonList.put(button2);
        pageInputParams.put("buttonList",buttonList);
        pageInputParams.put("pageList",pageList);
        pageInputParams.put("modalName","fileServerWizard");

        // Change, refresh and empty-table clicks all rerun getVStoreInfo, so the vStore list is
        // always reloaded from the device. Back returns to the credentials step.
        pageInputParams.put("changeAction","getVStoreInfo");
        pageInputParams.put("refreshAction","getVStoreInfo");
        pageInputParams.put("emptyTableAction","getVStoreInfo");
        pageInputParams.put("cancelAction","quitFSModal");
        pageInputParams.put("backAction","getUser");

        return pageList;
    }
    /**
     * Wizard step that lists the vStores of a Huawei host. It checks the host, builds the step
     * header and table settings, resolves credentials, then opens a device session through
     * FetchHuaweiData for the selected version. The vStore rows are rendered through
     * EmberTableConfig, and errors and empty results are turned into empty-table messages and
     * actions.
     */
    public void getVStoreInfo(HttpServletRequest request, HttpServletResponse response) throws Exception {
        HashMap<String, Object> returnListMap                       = new HashMap<>();
        JSONObject pageInputParams                                  = null;
        try {
            AdventNetResourceBundle rb                              = ResourceBundleMgr.getInstance().getBundle(request);
            JSONObject reportReqData                                = new JSONObject(request.getParameter("JSONString"));
            pageInputParams                                         = reportReqData.getJSONObject("pageInputParams");
            // validateHost is called with the domain, the host GUID and the host name before any
            // device access. A false result throws "Access Denied!", and the outer catch turns
            // that into success false.
            if(!HuaweiHandler.validateHost(reportReqData.getString("domainName"), pageInputParams.getString("hostGuid"), pageInputParams.getString("hostName"))){
                throw new Exception("Access Denied!");
            }
            Long machineType                                        = pageInputParams.getLong("machineType");
            String domain                                           = reportReqData.optString("domainName");
            JSONArray pageList                                      = getvStorePageInputParams(machineType, pageInputParams, rb);
            // The vStore table uses its own view id, which supplies its table view id, its sort
            // and its visible columns.
            Long cvId                                               = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:36003");

            Criteria crit                                           = new Criteria(Column.getColumn("AUDTableViewConfig", "CV_ID"), cvId, 0);
            DataObject dob                                          = CommonUtil.getPersistence().get("AUDTableViewConfig", crit);
            HashMap<String, String> tableDetails                    =  new HashMap<String,String>();
            String key                                              = null;
            String value                                            = null;
            if( !dob.isEmpty()){
                Row r                                               = dob.getFirstRow("AUDTableViewConfig");
                List<String> al                                     = r.getColumns();
                for(int i=0; i<al.size(); i++){
                    key                                             = String.valueOf(al.get(i));
                    value                                           = String.valueOf(r.get(al.get(i)));
                    tableDetails.put(key, value);
                }
            }

            Long tableId                                            = Long.parseLong(tableDetails.get("TABLE_VIEW_ID"));
            ArrayList<HashMap<String, Object>> tableAllColumnList   = ServerConfigHandler.getInstance().getVisibleColumnList(cvId, true, true, true, null, null, rb);
            pageInputParams.put("isHuawei",true);
            // A sort the client already sent is kept. The defaults from the view config are
            // applied only on the first request, when no sortColumn is present.
            if(!pageInputParams.has("sortColumn")) {
                pageInputParams.put("sortColumn", tableDetails.get("SORTCOLUMN"));
                pageInputParams.put("sortOrder", tableDetails.get("SORTORDER"));
                pageInputParams.put("sortTableName", "ADSMComputerGeneralDetails");
            }
            pageInputParams.put("selObjNameIndex", "1");
            pageInputParams.put("isSearch", false);
            pageInputParams.put("hostGuid", pageInputParams.getString("hostGuid"));
            String hostName                                         = (String) pageInputParams.get("hostName");
            // A missing userName or password becomes an empty string, which is what the domain
            // fallback below tests for.
            String user                                             = pageInputParams.has("userName")?pageInputParams.get("userName").toString():"";
            String pwd                                              = pageInputParams.has("password")?pageInputParams.get("password").toString():"";
            // A selectedScope of "DOMAIN" maps to "1" and any other value maps to "0".
            // selectedScope must be present, because get throws without it.
            String scope                                            = (pageInputParams.get("selectedScope").toString()).equals("DOMAIN") ? "1" : "0";

            // Domain scope without explicit credentials falls back to the domain's configured account
            if((user == null || user.equals("")) && scope.equalsIgnoreCase("1")) {
                // If the domain details cannot be read, the credentials are blanked and the fetch
                // still runs without them instead of failing the request.
                try {
                    JSONObject domainObj = DomainHandler.getDomainDetails(domain);
                    user = domainObj.getString("USER_NAME");
                    pwd = domainObj.getString("PASSWORD");
                } catch (Exception e) {
                    user = "";
                    pwd = "";
                }
                scope = "1";
            }

            HuaweiObj obj   = null;
            int count       = 0;

            try {
                // V6 is used only when selectedVersion equals the V6 code, ignoring case. Any
                // other value, including the 9000 code, takes the V5 fetch path.
                HuaweiNASType version = HuaweiNASType.V5;
                if(((String) pageInputParams.get("selectedVersion")).equalsIgnoreCase(HuaweiNASType.V6.versionCode))
                    version             = HuaweiNASType.V6;
                obj                     = new HuaweiObj(hostName, null, user, pwd, domain, null, null, null, version.versionCode, null, null);
                obj.setScope(scope);
                // The client's startValue counts from 1, while the device range counts from 0. For
                // example, startValue "21" with a per-request count of 20 gives iRange "20" and
                // jRange "40".
                int iRange = Integer.parseInt(pageInputParams.optString("startValue", "1")) - 1;
                obj.setiRange(String.valueOf(iRange));
                obj.setjRange(String.valueOf(iRange + obj.getPerRequestCount()));
                FetchHuaweiData fObj    = new FetchHuaweiData(obj);
                // The session must be created before any data call. On the V5 path the calls run
                // in order (audit, share, vStore shares, vStore names), and the count is then
                // taken from the static HuaweiObj.vstoreMap, which is shared across requests.
                fObj.createSession();
                if(version.equals(HuaweiNASType.V5)) {

                    fObj.getAuditInfo();
                    fObj.getShareInfo();
                    fObj.getVstoreShares();
                    fObj.getVstoreNames();
                    count = HuaweiObj.vstoreMap.size();
                }
                else{
                    // When actWithoutCred returns true, only lastError is set to a localized note
                    // and the fetch continues. The V6 count comes from getTotalVStoreCount.
                    if(fObj.actWithoutCred())
                        obj.setLastError(rb.getString("adap.common.text.huawei_without_cred"));
                    fObj.getHuaweiv6Shares();
                    fObj.getVstoreShares();
                    count = obj.getTotalVStoreCount();

                    // The V6 path offers a single page size equal to the device's per-request
                    // count, so client pages line up with the iRange and jRange windows sent to
                    // the device.
                    JSONArray rangeList = new JSONArray();
                    rangeList.put(new JSONObject().put("value", obj.getPerRequestCount()));
                    pageInputParams.put("rangeList", rangeList);
                    pageInputParams.put("rangeValue", obj.getPerRequestCount());
                    pageInputParams.put("startValue", pageInputParams.optString("startValue","1"));
                }
                // After the session is exited, its base token, device id and cookie are returned
                // to the client in pageInputParams together with the count and the last error.
                fObj.exitSesssion();
                pageInputParams.put("iBaseToken", obj.getiBaseToken());
                pageInputParams.put("deviceId", obj.getDeviceId());
                pageInputParams.put("cookie", obj.getCookie());
                pageInputParams.put("totalCount", count);
                pageInputParams.put("lastError", obj.getLastError());

            } catch (Exception e) {
                // A failed fetch shows the exception text as the empty-table message. Text
                // containing "PKIX path building failed", Java's certificate-path failure,
                // switches the empty-table action to the certificate install handler and adds a
                // hint.
                String errorMsg = e.getMessage();
                if(errorMsg.contains("PKIX path building failed")){
                    pageInputParams.put("emptyTableAction", "installHuaweiMachineCertificate");
                    pageInputParams.put("emptyTableMessage2", rb.getString("adap.common.text.huawei_install_cert"));
                }
                pageInputParams.put("emptyTableMessage",errorMsg);
                e.printStackTrace();
            }
            // With no vStores, fallback empty-table entries are added only where none exist yet,
            // so a device error message or the certificate action set in the catch block is kept.
            if(count == 0) {
                if(!pageInputParams.has("emptyTableAction")){
                    pageInputParams.put("emptyTableAction", "getVStoreInfo");
                    pageInputParams.put("emptyTableMessage2", rb.getString("adap.common.text.huawei_vstore_refresh"));
                }
                if(!pageInputParams.has("emptyTableMessage"))
                    pageInputParams.put("emptyTableMessage", rb.getString("adap.common.text.huawei_vstore_not_found"));
            }
            // The vStore rows held by the HuaweiObj are rendered. The reply carries those rows,
            // the column list, the updated pageInputParams and the step list.
            JSONObject resultObj    = EmberTableConfig.getInstance().getEmberTableData1(tableId, obj.getVstoreList(), tableAllColumnList, pageInputParams, rb);
            JSONObject tableData    = resultObj.getJSONObject("tableData");
            returnListMap.put("tableData", tableData.get("tableDataList"));
            returnListMap.put("tableColumnList",tableAllColumnList);
            returnListMap.put("pageInputParams",pageInputParams);
            returnListMap.put("pageList",pageList);


        } catch (Exception ex) {
            // Any failure above, including a denied host, replies with success false and the
            // exception message. The finally block sends whatever the map holds at that point.
            returnListMap.put("success",false);
            returnListMap.put("message",ex.getMessage());
            ex.printStackTrace();
        } finally{
            JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<>(returnListMap)));
        }
    }


    /**
     * Reads the "data" parameter, loads the Huawei details for the computer id and domain, and
     * appends the HyperMetro table, which relies on getDetails putting "serverId" into the result.
     * It echoes isUserUpdate (false when absent) and records a view audit entry.
     */
    public void getHuaweiNASDetails(HttpServletRequest request, HttpServletResponse response) {
        JSONObject resultObject                         = null;
        AdventNetResourceBundle rb                      = ResourceBundleMgr.getInstance().getBundle(request);
        try{
            JSONObject reportReqData                    = new JSONObject(request.getParameter("data"));
            String domainName                           = reportReqData.getString("domainName");
            Long computerId                             = reportReqData.getLong("computerID");
            resultObject                                = HuaweiHandler.getDetails(computerId,domainName);
            resultObject.put("computerID", computerId);
            getHyperMetroTableData(resultObject,reportReqData,rb);
            resultObject.put("isUserUpdate",reportReqData.has("isUserUpdate")?reportReqData.get("isUserUpdate"):false);

            TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[]{request.getSession().getAttribute("CREDENTIAL"), 1, "File Audit", rb.handleGetObject("adap.huawei.audit_entry.huawei_details_viewed", new String[]{domainName}), 4, 8, "adap.huawei.audit_entry.huawei_details_viewed","-"}));
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        JsonResponse.getInstance().sendResponse(response, resultObject.toString());
    }

    /**
     * Adds a HyperMetro entry with a name and a log path to a Huawei server, after checking that
     * the server belongs to the given domain and that the path is not already in use. It replies
     * with error 0 and the refreshed HyperMetro table, or with error set to the failure message.
     */
    public void addHuaweiHMServer(HttpServletRequest request, HttpServletResponse response) {
        JSONObject resultObject             = new JSONObject();
        resultObject.put("error",0);
        AdventNetResourceBundle rb          = ResourceBundleMgr.getInstance().getBundle(request);
        try{
            JSONObject reportReqData        = new JSONObject(request.getParameter("data"));
            Long serverId                   = Long.valueOf(reportReqData.get("serverId").toString());
            String logPath                  = reportReqData.getString("hm_path");
            String domainName               = reportReqData.optString("domainName");
            // The domain condition and the server id condition are combined so the request can
            // only target a Huawei server joined to a computer in the stated domain.
            Criteria crit                   = new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "DOMAIN_NAME"), domainName, 0)
                    .and(new Criteria(Column.getColumn("AUDHuaweiServerDetails", "HUAWEI_SERVER_ID"), serverId, 0));
            SelectQuery secCheckQ           = (SelectQuery) new SelectQueryImpl(Table.getTable("ADSMComputerGeneralDetails"));
            // The join matches on OBJECT_GUID. Because the criteria tests a column of each table,
            // a result exists only when this server id is attached to a computer of this domain,
            // and otherwise the request is rejected as invalid.
            Join leftJoin                   = new Join(Table.getTable("ADSMComputerGeneralDetails"), Table.getTable("AUDHuaweiServerDetails"), new String[]{"OBJECT_GUID"}, new String[]{"OBJECT_GUID"}, 1);
            secCheckQ.addJoin(leftJoin);
            secCheckQ.addSelectColumn(Column.getColumn("ADSMComputerGeneralDetails", "*"));
            secCheckQ.addSelectColumn(Column.getColumn("AUDHuaweiServerDetails","*"));
            secCheckQ.setCriteria(crit);
            DataObject dObj                 = DataAccess.get(secCheckQ);
            if(dObj .isEmpty()){
                throw new RuntimeException("Invalid request!");
            }
            // An empty log path is refused, and only after the ownership check has passed.
            if(logPath.isEmpty()){
                throw new RuntimeException("Empty log path!");
            }
            Connection connection       = null;
            ResultSet resultSet         = null;
            PreparedStatement pStatement= null;
            int count                   = 0;
            // The log path must not already be used by a HyperMetro entry or a vStore of this server
            try {
                RelationalAPI relationalAPI = RelationalAPI.getInstance();
                connection = relationalAPI.getConnection();
                // The two sub-counts are added together. For example, a path already used by one
                // vStore of this server and by no HyperMetro entry gives COUNT 1, and the add is
                // refused. The server id and the path are bound as statement parameters.
                String query = "SELECT (SELECT count(*) from AUDHuaweiHyperMetroDetails where huawei_server_id=? AND log_path=?) + (SELECT count(*) from AUDHuaweiVstoreDetails where huawei_server_id=? AND vstore_path=?) as COUNT";
                pStatement=connection.prepareStatement(query);
                pStatement.setLong(1, serverId);
                pStatement.setString(2, logPath);
                pStatement.setLong(3, serverId);
                pStatement.setString(4, logPath);
                resultSet = pStatement.executeQuery();

                // The outer SELECT always returns one row, and count stays zero if the query
                // throws, because that exception is only printed.
                if (resultSet.next()) {
                    count = resultSet.getInt("COUNT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                CommonUtill.closeConnection(connection, pStatement, resultSet);
            }
            // Any nonzero sum rejects the add with the localized duplicate message, which the
            // catch block places in "error".
            if(count != 0){
                throw new RuntimeException(rb.getString("adap_ServerConfig.no_huawei_hm_servers_duplicate"));
            }
            // Only the server id, the name and the log path are set on the new row before it is
            // added through the persistence layer.
            Row hmServer                = new Row("AUDHuaweiHyperMetroDetails");
            DataObject vsObj            = CommonUtil.getPersistence().constructDataObject();
            hmServer.set("HUAWEI_SERVER_ID", serverId);
            hmServer.set("HM_NAME", reportReqData.getString("hm_name"));
            hmServer.set("LOG_PATH", logPath);
            vsObj.addRow(hmServer);
            CommonUtil.getPersistence().add(vsObj);
            resultObject.put("serverId", serverId);
            // The reply includes the refreshed first page, or the requested page, of HyperMetro
            // entries, so the client sees the new row without a second call.
            getHyperMetroTableData(resultObject, reportReqData, rb);
            TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[]{request.getSession().getAttribute("CREDENTIAL"), 1, "File Audit", rb.handleGetObject("adap.huawei.audit_entry.hypermetro_device_added", new String[]{domainName}), 4, 8, "adap.huawei.audit_entry.hypermetro_device_added","-"}));
        }
        catch(Exception ex){
            resultObject.put("error",ex.getMessage());
            ex.printStackTrace();
        }
        JsonResponse.getInstance().sendResponse(response, resultObject.toString());
    }
    /**
     * Handles changes to one HyperMetro entry. Only the "delete" action is acted on, and any other
     * action just returns the refreshed table. "serverId", "uniqueId" and "action" are all
     * required, and a missing one ends in the outer catch.
     */
    public void setHuaweiHMDetails(HttpServletRequest request, HttpServletResponse response) {
        JSONObject resultObject             = new JSONObject();
        resultObject.put("error",0);
        AdventNetResourceBundle rb          = ResourceBundleMgr.getInstance().getBundle(request);
        try {
            JSONObject reportReqData        = new JSONObject(request.getParameter("data"));
            Long serverId                   = Long.valueOf(reportReqData.get("serverId").toString());
            String uniqueId                 = reportReqData.get("uniqueId").toString();
            String action                   = reportReqData.getString("action");
            switch (action) {
                case "delete":
                    try {
                        // The entry's unique id is paired with the server id, so an id belonging
                        // to another server matches nothing and no row is deleted.
                        Criteria crit   = new Criteria(Column.getColumn("AUDHuaweiHyperMetroDetails", "UNIQUE_ID"), uniqueId, 0);
                                crit    = crit.and(new Criteria(Column.getColumn("AUDHuaweiHyperMetroDetails", "HUAWEI_SERVER_ID"), serverId, 0));
                        DataObject initialDO = DataAccess.get("AUDHuaweiHyperMetroDetails", crit);
                        if (!initialDO.isEmpty()) {
                            Criteria deleteCrit = new Criteria(Column.getColumn("AUDHuaweiHyperMetroDetails", "UNIQUE_ID"), uniqueId, 0);
                            // deleteRows marks the matching rows in the fetched DataObject, and
                            // DataAccess.update writes that deletion to the database.
                            initialDO.deleteRows("AUDHuaweiHyperMetroDetails", deleteCrit);
                            DataAccess.update(initialDO);
                        }
                    } catch (Exception ex) {
                        // Delete failures are only printed. The reply still carries error 0 and
                        // the refreshed table.
                        ex.printStackTrace();
                    }
                    break;
            }
            // The server id is stored as a string and then used by getHyperMetroTableData as its
            // server criteria value.
            resultObject.put("serverId", serverId.toString());
            getHyperMetroTableData(resultObject, reportReqData, rb);
        } catch (Exception ex) {
            resultObject.put("error", ex.getMessage());
            ex.printStackTrace();
        }
        JsonResponse.getInstance().sendResponse(response, resultObject.toString());
    }

    /**
     * Passes the request data and the isUserUpdate flag to HuaweiHandler.setDetails and sends back
     * its result. isUserUpdate defaults to false and must be a JSON boolean when present, because
     * of the cast.
     */
    public void setHuaweiNASDetails(HttpServletRequest request, HttpServletResponse response) {
        JSONObject resultObject                         = null;
        try{
            JSONObject reportReqData                    = new JSONObject(request.getParameter("data"));
            Boolean isUserUpdate                        = reportReqData.has("isUserUpdate")?(Boolean)reportReqData.get("isUserUpdate"):false;
            resultObject                                = HuaweiHandler.setDetails(reportReqData,isUserUpdate);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        JsonResponse.getInstance().sendResponse(response, resultObject.toString());
    }

    /**
     * Builds the wizard header for the credentials step and fills pageInputParams with buttons,
     * scope options and the next and back actions. For "new" it also resets the version to V5 and
     * offers the version list. For "addshare" it returns the share step as completed and the
     * review summary as active.
     */
    private JSONArray getUserInputParams(Long machineType, JSONObject pageInputParams, AdventNetResourceBundle rb) throws Exception {
        JSONArray pageList  = new JSONArray();

        String action       = pageInputParams.optString("action");
        if(action.equals("new")){
            JSONObject page1 = new JSONObject();
            page1.put("displayName",rb.getString("adap_ServerConfig.select_server"));
            page1.put("pageNo","1");
            page1.put("headingClass","completed");
            pageList.put(page1);

            JSONObject page2 = new JSONObject();
            page2.put("displayName",rb.getString("adap_ServerConfig.select_user"));
            page2.put("pageNo","<i class=\"inline-icon icn-tick\"></i>");
            page2.put("headingClass","active");
            pageList.put(page2);

            JSONObject page3 = new JSONObject();
            page3.put("displayName",rb.getString("adap_ServerConfig.select_vstore"));
            page3.put("pageNo","3");
            pageList.put(page3);

            JSONObject page4 = new JSONObject();
            page4.put("displayName",rb.getString("adap_ServerConfig.select_shares"));
            page4.put("pageNo","4");
            pageList.put(page4);

            JSONObject page5    = new JSONObject();
            page5.put("displayName",rb.getString("adap_ServerConfig.log_path"));
            page5.put("pageNo","5");
            pageList.put(page5);

        }else if(action.equals("addshare")){
            JSONObject page2 = new JSONObject();
            page2.put("displayName",rb.getString("adap_ServerConfig.select_shares"));
            page2.put("pageNo","1");
            page2.put("headingClass","completed");

            JSONObject page3 = new JSONObject();
            page3.put("displayName",rb.getString("adap_ServerConfig.review_summary"));
            page3.put("pageNo","<i class=\"inline-icon icn-tick\"></i>");
            page3.put("headingClass","active");
            pageList.put(page2);
            pageList.put(page3);

        }
        JSONArray buttonList = new JSONArray();
        JSONObject button1 = new JSONObject();
        JSONObject button2 = new JSONObject();

        button1.put("displayName",rb.getString("adap.NetAppDetails.Quit"));
        button1.put("actionName","cancelAction");
        button1.put("controllerAction","quitFSModal");

        button2.put("displayName",rb.getString("adap.common.button.Next"));
        button2.put("actionName","nextAction");
        button2.put("controllerAction","getVStoreInfo");

        // The button array is placed in pageInputParams while still empty. The buttons added to it
        // in the "new" branch below appear in that same stored array.
        pageInputParams.put("buttonList",buttonList);
        pageInputParams.put("pageList",pageList);
        pageInputParams.put("modalName","fileServerWizard");
        if(action.equals("new")) {
            // A "new" run always starts with V5 selected. The client then chooses among V5, 9000
            // and V6, and getVStoreInfo and the share step read that choice back from
            // selectedVersion.
            pageInputParams.put("isHuaweiUser",true);
            pageInputParams.put("selectedVersion",HuaweiNASType.V5.versionCode);

            JSONObject button3 = new JSONObject();
            button3.put("displayName",rb.getString("adap.common.button.Back"));
            button3.put("actionName","backAction");
            button3.put("controllerAction","getADFileServers");

            buttonList.put(button3);
            buttonList.put(button1);
            buttonList.put(button2);

            JSONArray versionList = new JSONArray();

            String v5str = "{\"name\":\"V5 Series\",\"value\":\"" + HuaweiNASType.V5.versionCode+ "\"}";
            JSONObject jo = new JSONObject(v5str);
            versionList.put(jo);
            String v9000str = "{\"name\":\"9000\",\"value\":\"" + HuaweiNASType.V9000.versionCode + "\"}";
            JSONObject jo1 = new JSONObject(v9000str);
            versionList.put(jo1);
            String v6str = "{\"name\":\"V6 Series\",\"value\":\"" + HuaweiNASType.V6.versionCode + "\"}";
            JSONObject jo3 = new JSONObject(v6str);
            versionList.put(jo3);
            pageInputParams.put("versionList", versionList);
        }
        // The scope choices are local and domain, with domain preselected. getVStoreInfo maps
        // "DOMAIN" to "1" and fills in the domain's account when no user name is given.
        JSONArray scopeList   = new JSONArray();
        String localStr    = "{\"name\":\"Local User\",\"value\":\"LOCAL\"}";
        JSONObject localJO = new JSONObject(localStr);
        scopeList.put(localJO);
        String domainStr      = "{\"name\":\"Domain User\",\"value\":\"DOMAIN\"}";
        JSONObject doJO       = new JSONObject(domainStr);
        scopeList.put(doJO);

        pageInputParams.put("scopeList", scopeList);
        pageInputParams.put("selectedScope", "DOMAIN");
        pageInputParams.put("cancelAction","quitFSModal");
        pageInputParams.put("backAction","getADFileServers");
        // Next always leads to getVStoreInfo, whatever version is selected.
        pageInputParams.put("nextAction","getVStoreInfo");

        return pageList;
    }

    /**
     * Checks the host with validateHost and then returns the credentials step built by
     * getUserInputParams. A failure replies with success false and the message.
     */
    public void getUser(HttpServletRequest request, HttpServletResponse response) throws Exception {
        HashMap<String, Object> returnListMap                       = new HashMap<>();
        try {
            AdventNetResourceBundle rb                              = ResourceBundleMgr.getInstance().getBundle(request);
            JSONObject reportReqData                                = new JSONObject(request.getParameter("JSONString"));
            JSONObject pageInputParams                              = null;
            pageInputParams                                         = reportReqData.getJSONObject("pageInputParams");
            if(!HuaweiHandler.validateHost(reportReqData.getString("domainName"), pageInputParams.getString("hostGuid"), pageInputParams.getString("hostName"))){
                throw new Exception("Access Denied!");
            }
            Long machineType                                        = pageInputParams.getLong("machineType");
            JSONArray pageList                                      = getUserInputParams(machineType, pageInputParams, rb);

            returnListMap.put("pageInputParams",pageInputParams);
            returnListMap.put("pageList",pageList);
        } catch (Exception ex) {
            returnListMap.put("success",false);
            returnListMap.put("message",ex.getMessage());
            ex.printStackTrace();
        } finally{
            JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<>(returnListMap)));
        }
    }

    /**
     * Builds the first wizard step, where a server is chosen. The server step is active and the
     * others carry plain numbers. The fixed cvId string goes into pageInputParams, change and
     * empty-table clicks reload getADFileServersData, refresh uses refreshADFileServers, and the
     * next action is getUser.
     */
    public JSONArray getServerPageInputParams(Long machineType, JSONObject pageInputParams, AdventNetResourceBundle rb) throws Exception {
        JSONArray pageList  = new JSONArray();
        String cvId        = "36002";

        JSONObject page1 = new JSONObject();
        page1.put("displayName",rb.getString("adap_ServerConfig.select_server"));
        page1.put("pageNo","<i class=\"inline-icon icn-tick\"></i>");
        page1.put("headingClass","active");
        JSONObject page2 = new JSONObject();
        page2.put("displayName",rb.getString("adap_ServerConfig.select_user"));
        page2.put("pageNo","2");

        pageList.put(page1);
        pageList.put(page2);

        JSONObject page3 = new JSONObject();
        page3.put("displayName",rb.getString("adap_ServerConfig.select_vstore"));
        page3.put("pageNo","3");
        pageList.put(page3);

        JSONObject page4 = new JSONObject();
        page4.put("displayName",rb.getString("adap_ServerConfig.select_shares"));
        page4.put("pageNo","4");
        pageList.put(page4);

        JSONObject page5    = new JSONObject();
        page5.put("displayName",rb.getString("adap_ServerConfig.log_path"));
        page5.put("pageNo","5");
        pageList.put(page5);

        JSONArray buttonList = new JSONArray();
        JSONObject button1 = new JSONObject();
        JSONObject button2 = new JSONObject();

        button1.put("displayName",rb.getString("adap.NetAppDetails.Quit"));
        button1.put("actionName","cancelAction");
        button1.put("controllerAction","quitFSModal");

        button2.put("displayName",rb.getString("adap.common.button.Next"));
        button2.put("actionName","nextAction");
        button2.put("controllerAction","getFileShares");
        buttonList.put(button1);
        buttonList.put(button2);

        pageInputParams.put("buttonList",buttonList);
        pageInputParams.put("pageList",pageList);
        pageInputParams.put("cvId", cvId);
        pageInputParams.put("modalName","fileServerWizard");
        pageInputParams.put("changeAction","getADFileServersData");
        pageInputParams.put("refreshAction","refreshADFileServers");
        pageInputParams.put("emptyTableAction","getADFileServersData");
        pageInputParams.put("nextAction","getUser");
        pageInputParams.put("cancelAction","quitFSModal");

        return pageList;
    }


    /**
     * Builds the wizard header for the share-selection step. For "new", the server, user and
     * vStore steps are completed and the share step is active, and isHuaweiUser is reset to false.
     * For "addshare", the share step is the only one listed.
     */
    public JSONArray getSharePageInputParams(Long machineType, JSONObject pageInputParams, AdventNetResourceBundle rb) throws Exception {
        JSONArray pageList  = new JSONArray();

        String action       = pageInputParams.optString("action");
        if(action.equals("new")){
            JSONObject page1 = new JSONObject();
            page1.put("displayName",rb.getString("adap_ServerConfig.select_server"));
            page1.put("pageNo","1");
            page1.put("headingClass","completed");

            JSONObject page2 = new JSONObject();
            pageInputParams.put("isHuaweiUser",false);
            page2.put("displayName",rb.getString("adap_ServerConfig.select_user"));
            page2.put("headingClass","completed");
            page2.put("pageNo","2");

            pageList.put(page1);
            pageList.put(page2);

            JSONObject page3 = new JSONObject();
            page3.put("displayName",rb.getString("adap_ServerConfig.select_vstore"));
            page3.put("headingClass","completed");
            page3.put("pageNo","3");
            pageList.put(page3);

            JSONObject page4 = new JSONObject();
            page4.put("displayName",rb.getString("adap_ServerConfig.select_shares"));
            page4.put("pageNo","<i class=\"inline-icon icn-tick\"></i>");
            page4.put("headingClass","active");
            pageList.put(page4);

            JSONObject page5    = new JSONObject();
            page5.put("displayName",rb.getString("adap_ServerConfig.log_path"));
            page5.put("pageNo","5");
            pageList.put(page5);


        }else if(action.equals("addshare")){
            JSONObject page2 = new JSONObject();
            page2.put("displayName",rb.getString("adap_ServerConfig.select_shares"));
            page2.put("pageNo","<i class=\"inline-icon icn-tick\"></i>");
            page2.put("headingClass","active");
            pageList.put(page2);

        }

        JSONArray buttonList = new JSONArray();
        JSONObject button1 = new JSONObject();
        JSONObject button2 = new JSONObject();
        JSONObject button3 = new JSONObject();

        button1.put("displayName",rb.getString("adap.NetAppDetails.Quit"));
        button1.put("actionName","cancelAction");
        button1.put("controllerAction","quitFSModal");

        button2.put("displayName",rb.getString("adap.common.button.Next"));
        button2.put("actionName","nextAction");
        if(action.equals("new")) {
            button2.put("controllerAction","showHitachiSummary");
            pageInputParams.put("nextAction","showHitachiSummary");
            button3.put("displayName",rb.getString("adap.common.button.Back"));
            button3.put("actionName","backAction");
            // The Back button returns to getVStoreInfo when selectedVersion is the V5 or V6 code.
            // For the 9000 code, or when no version is set, it returns to getUser.
            button3.put( "controllerAction", ((pageInputParams.has("selectedVersion")) && (pageInputParams.get("selectedVersion").equals(HuaweiNASType.V5.versionCode)|| pageInputParams.get("selectedVersion").equals(HuaweiNASType.V6.versionCode))) ? "getVStoreInfo" : "getUser");
            buttonList.put(button3);
        }
        else if(action.equals("addshare")) {
            // In the "addshare" flow the Next button is relabeled OK and adds the file server
            // directly, with no summary step.
            button2.put("displayName",rb.getString("adap.common.button.ok"));
            button2.put("controllerAction","addFileServer");
            pageInputParams.put("nextAction", "addFileServer");
        }
        buttonList.put(button1);
        buttonList.put(button2);

        pageInputParams.put("buttonList",buttonList);
        pageInputParams.put("pageList",pageList);
        pageInputParams.put("modalName","fileServerWizard");

        pageInputParams.put("changeAction","getFileSharesData");
        pageInputParams.put("refreshAction","refreshFileShares");
        pageInputParams.put("emptyTableAction","getFileSharesData");
        pageInputParams.put("cancelAction","quitFSModal");
        // backAction returns to getUser only for the literal "HUAWEI_9000" value, and to
        // getVStoreInfo in every other case, including when no version is set.
        if(pageInputParams.has(("selectedVersion")) && pageInputParams.get("selectedVersion").equals("HUAWEI_9000"))
            pageInputParams.put("backAction","getUser");
        else
            pageInputParams.put("backAction","getVStoreInfo");

        return pageList;
    }

    /**
     * Builds the final log-path step of the wizard. For "new", every earlier step is completed and
     * the log-path step is active. For "addshare", the shares are completed and the review summary
     * is active.
     */
    public JSONArray getSummaryPageInputParams(Long machineType, JSONObject pageInputParams, AdventNetResourceBundle rb) throws Exception {
        JSONArray pageList  = new JSONArray();

        String action       = pageInputParams.optString("action");
        if(action.equals("new")){
            JSONObject page1 = new JSONObject();
            page1.put("displayName",rb.getString("adap_ServerConfig.select_server"));
            page1.put("pageNo","1");
            page1.put("headingClass","completed");
            pageList.put(page1);


            JSONObject page2 = new JSONObject();
            page2.put("displayName",rb.getString("adap_ServerConfig.select_user"));
            page2.put("pageNo","2");
            page2.put("headingClass","completed");
            pageList.put(page2);

            JSONObject page3 = new JSONObject();
            page3.put("displayName",rb.getString("adap_ServerConfig.select_vstore"));
            page3.put("pageNo","3");
            page3.put("headingClass","completed");
            pageList.put(page3);

            JSONObject page4 = new JSONObject();
            page4.put("displayName",rb.getString("adap_ServerConfig.select_shares"));
            page4.put("pageNo","4");
            page4.put("headingClass","completed");
            pageList.put(page4);

            JSONObject page5    = new JSONObject();
            page5.put("displayName",rb.getString("adap_ServerConfig.log_path"));
            page5.put("pageNo","<i class=\"inline-icon icn-tick\"></i>");
            page5.put("headingClass","active");
            pageList.put(page5);


        }else if(action.equals("addshare")){
            JSONObject page2 = new JSONObject();
            page2.put("displayName",rb.getString("adap_ServerConfig.select_shares"));
            page2.put("pageNo","1");
            page2.put("headingClass","completed");

            JSONObject page3 = new JSONObject();
            page3.put("displayName",rb.getString("adap_ServerConfig.review_summary"));
            page3.put("pageNo","<i class=\"inline-icon icn-tick\"></i>");
            page3.put("headingClass","active");
            pageList.put(page2);
            pageList.put(page3);

        }

        // The buttons are ordered Back, Quit, OK. Back returns to the share list, and OK calls
        // addFileServer.
        JSONArray buttonList = new JSONArray();
        JSONObject button1 = new JSONObject();
        JSONObject button3 = new JSONObject();
        JSONObject button2 = new JSONObject();

        button1.put("displayName",rb.getString("adap.NetAppDetails.Quit"));
        button1.put("actionName","cancelAction");
        button1.put("controllerAction","quitFSModal");

        button3.put("displayName",rb.getString("adap.common.button.Back"));
        button3.put("actionName","backAction");
        button3.put("controllerAction","getFileShares");

        button2.put("displayName",rb.getString("adap.common.button.ok"));
        button2.put("actionName","okAction");
        button2.put("controllerAction","addFileServer");


        buttonList.put(button3);
        buttonList.put(button1);
        buttonList.put(button2);

        pageInputParams.put("buttonList",buttonList);
        pageInputParams.put("pageList",pageList);
        pageInputParams.put("modalName","fileServerWizard");

        // Only a "new" run sets the summary actions, the Huawei flag and the prefilled event log
        // path.
        if(action.equals("new")) {
            pageInputParams.put("changeAction", "showHitachiSummary");
            pageInputParams.put("refreshAction", "showHitachiSummary");
            pageInputParams.put("emptyTableAction", "showHitachiSummary");
            pageInputParams.put("okAction", "addFileServer");
            pageInputParams.put("isHuawei", true);
            pageInputParams.put("selectedVersion", pageInputParams.get("selectedVersion"));
            // The path is the LOG_PATH of the first selected object id in the static
            // HuaweiObj.vstoreMap, and it is empty when the map is null or holds no entry for that
            // id. selectedObjectIdList must exist and be non-empty, otherwise a JSONException is
            // thrown.
            pageInputParams.put("evtFileSharePath", (HuaweiObj.vstoreMap != null && HuaweiObj.vstoreMap.get(pageInputParams.getJSONArray("selectedObjectIdList").get(0)) != null ? ((HashMap) HuaweiObj.vstoreMap.get(pageInputParams.getJSONArray("selectedObjectIdList").get(0))).get("LOG_PATH") : ""));
        }
        pageInputParams.put("cancelAction","quitFSModal");
        pageInputParams.put("backAction","getFileShares");

        return pageList;
    }
}
