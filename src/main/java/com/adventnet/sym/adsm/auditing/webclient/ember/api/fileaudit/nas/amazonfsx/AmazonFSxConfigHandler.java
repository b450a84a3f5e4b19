/*
 * Serves JSON endpoints and builds the step and button descriptors for a modal wizard that
 * configures Amazon FSx file systems for auditing. The steps run in order: credentials
 * (getServerPageInputParams), file system listing (getAmazonFileSystems), share selection
 * (getSharePageInputParams) and review (getAmazonFSxSummary). Each builder writes its buttons,
 * step list and action names into the pageInputParams object passed in, and returns the same step
 * list. The action key picks a four-step flow ("new") or a two-step flow ("addshare"). The servlet
 * methods catch and print their exceptions and still send a response afterwards.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.fileaudit.nas.amazonfsx;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.fileaudit.nas.amazonfsx.AmazonFetchData;
import com.adventnet.sym.adsm.auditing.server.fileaudit.nas.amazonfsx.AmazonHandler;
import com.adventnet.sym.adsm.auditing.server.fileaudit.nas.amazonfsx.AmazonObj;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.common.EmberTableConfig;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.serveraudit.ServerConfigHandler;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.APIUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class AmazonFSxConfigHandler
{
   private AmazonFSxConfigHandler()
   {
   }

   /**
    * Holder class for the singleton: INSTANCE is created only when getInstance first touches this
    * class, and the JVM runs class initialization once.
    */
   private static class SingletonHelper
   {
      private static final AmazonFSxConfigHandler INSTANCE = new AmazonFSxConfigHandler();
   }

   /**
    * Returns the one shared handler. The handler has no fields, so callers share no state through
    * it.
    */
   public static AmazonFSxConfigHandler getInstance()
   {
      return SingletonHelper.INSTANCE;
   }

   /**
    * Reads the AmazonDetails request parameter as JSON, asks AmazonHandler for the stored details
    * of its computerID, and returns them as pageList together with the page parameters.
    */
   public void getAmazonNASDetails(final HttpServletRequest request, final HttpServletResponse response) throws Exception
   {
      final HashMap<String, Object> returnListMap = new HashMap<>();
      try
      {
        final JSONObject reportReqData = new JSONObject(request.getParameter("AmazonDetails"));
        final Long computerId = reportReqData.getLong("computerID");
        JSONObject pageInputParams = reportReqData.getJSONObject("pageInputParams");
        // getDetails receives pageInputParams before computerID and UpdateAmazonCredentials are
        // added, so it sees only what the client sent.
        JSONArray pageList = AmazonHandler.getDetails(computerId, pageInputParams);
        // Echoes computerID back and sets UpdateAmazonCredentials to true so the next request
        // carries them in its page parameters.
        pageInputParams.put("computerID", computerId);
        pageInputParams.put("UpdateAmazonCredentials", true);
        returnListMap.put("pageInputParams", pageInputParams);
        returnListMap.put("pageList",pageList);
                    
      }
      catch(Exception ex)
      {
        ex.printStackTrace();
      }
      // Runs after the catch as well, so a response is always attempted, holding whatever entries
      // were added before a failure, possibly none.
      JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<>(returnListMap)));
   }

   /**
    * Parses the JSONString parameter and passes the whole object to AmazonHandler.setDetails, then
    * sends that method's JSON result back unchanged.
    */
   public void setAmazonNASDetails(final HttpServletRequest request, final HttpServletResponse response)
    {
         JSONObject resultObject = null;
         try
         {
            final JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
            resultObject = AmazonHandler.setDetails(reportReqData);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        JsonResponse.getInstance().sendResponse(response, resultObject.toString());
    }

    /**
     * Builds the first wizard step, credentials entry, for a new configuration. The step list
     * always has four entries with the first one active, and machineType is not read here.
     */
    public JSONArray getServerPageInputParams (final Long machineType, final JSONObject pageInputParams, AdventNetResourceBundle rb) throws Exception
        {
           final JSONArray pageList = new JSONArray();
           // The same id string that getAmazonFileSystems passes to the UVH lookup
           // "AUDCVConfig:cv_id:15047", sent to the client as cvId.
           final String cvId = "15047";
           final JSONObject page1 = new JSONObject();
           page1.put("displayName", rb.getString("adap_ServerConfig.User_Credentials"));
           // The active step shows tick-icon markup in place of its number. Later steps show plain
           // numbers, and completed steps get headingClass "completed".
           page1.put("pageNo", "<i class=\"inline-icon icn-tick\"></i>");
           page1.put("headingClass", "active");
           final JSONObject page2 = new JSONObject();
           page2.put("displayName", rb.getString("adap_ServerConfig.Select_FileSystems"));
           page2.put("pageNo", "2");
           final JSONObject page3 = new JSONObject();
           page3.put("displayName", rb.getString("adap_ServerConfig.select_shares"));
           page3.put("pageNo", "3");
           final JSONObject page4 = new JSONObject();
           page4.put("displayName", rb.getString("adap_ServerConfig.review_summary"));
           page4.put("pageNo", "4");
           pageList.put(page1);
           pageList.put(page2);
           pageList.put(page3);
           pageList.put(page4);
           final JSONArray buttonList = new JSONArray();
           final JSONObject button1 = new JSONObject();
           final JSONObject button2 = new JSONObject();
           // Two buttons, Quit then Next. The Next button's controllerAction is getFileShares,
           // while the nextAction entry below names getAmazonFileSystems.
           button1.put("displayName", rb.getString("adap.NetAppDetails.Quit"));
           button1.put("actionName", "cancelAction");
           button1.put("controllerAction", "quitFSModal");
           button2.put("displayName", rb.getString("adap.common.button.Next"));
           button2.put("actionName", "nextAction");
           button2.put("controllerAction", "getFileShares");                  
           buttonList.put(button1);
           buttonList.put(button2);
           // These puts change the caller's pageInputParams in place, so the caller sees the
           // buttons, step list and action names without reading the return value.
           pageInputParams.put("buttonList", buttonList);
           pageInputParams.put("pageList", pageList);
           pageInputParams.put("cvId", cvId);
           pageInputParams.put("modalName", "fileServerWizard");
           pageInputParams.put("changeAction", "getADFileServersData");
           pageInputParams.put("refreshAction", "refreshADFileServers");
           pageInputParams.put("emptyTableAction", "getADFileServersData");
           pageInputParams.put("nextAction", "getAmazonFileSystems");
           pageInputParams.put("cancelAction", "quitFSModal");
           return pageList;
        }

     /**
      * Builds the file-system step. "new" yields four steps with the second active, "addshare"
      * yields two steps, and any other action (optString gives "" when absent) yields an empty
      * list.
      */
     private JSONArray getAmazonFileSystemsInputParams(final Long machineType, final JSONObject pageInputParams, AdventNetResourceBundle rb) throws Exception
     {
        final JSONArray pageList = new JSONArray();
        final String action = pageInputParams.optString("action");
        // Example: action "new" gives Credentials (completed, 1), File Systems (active, tick
        // icon), Shares (3), Review (4).
        if (action.equals("new"))
        {
           final JSONObject page1 = new JSONObject();
           page1.put("displayName", rb.getString("adap_ServerConfig.User_Credentials"));
           page1.put("pageNo", "1");
           page1.put("headingClass", "completed");
           pageList.put(page1);
           final JSONObject page2 = new JSONObject();
           page2.put("displayName", rb.getString("adap_ServerConfig.Select_FileSystems"));
           page2.put("pageNo", "<i class=\"inline-icon icn-tick\"></i>");
           page2.put("headingClass", "active");
           pageList.put(page2);
           final JSONObject page3 = new JSONObject();
           page3.put("displayName", rb.getString("adap_ServerConfig.select_shares"));
           page3.put("pageNo", "3");
           pageList.put(page3);
           final JSONObject page4 = new JSONObject();
           page4.put("displayName", rb.getString("adap_ServerConfig.review_summary"));
           page4.put("pageNo", "4");
           pageList.put(page4);
        }
        else if (action.equals("addshare"))
        {
            // In the two-step add-share flow the shares step is shown completed as 1 and the
            // review step is active.
            final JSONObject page2 = new JSONObject();
            page2.put("displayName", rb.getString("adap_ServerConfig.select_shares"));
            page2.put("pageNo", "1");
            page2.put("headingClass", "completed");
            final JSONObject page3 = new JSONObject();
            page3.put("displayName", rb.getString("adap_ServerConfig.review_summary"));
            page3.put("pageNo", "<i class=\"inline-icon icn-tick\"></i>");
            page3.put("headingClass", "active");
            pageList.put(page2);
            pageList.put(page3);
        }

        // button1 and button2 are built for every action but are added to buttonList only in the
        // "new" branch below.
        final JSONArray buttonList = new JSONArray();
        final JSONObject button1 = new JSONObject();
        final JSONObject button2 = new JSONObject();
        button1.put("displayName", rb.getString("adap.NetAppDetails.Quit"));
        button1.put("actionName", "cancelAction");
        button1.put("controllerAction", "quitFSModal");
        button2.put("displayName", rb.getString("adap.common.button.Next"));
        button2.put("actionName", "nextAction");
        button2.put("controllerAction", "getFileShares");
        // The same JSONArray object is stored now and filled later, so the buttons added in the
        // "new" branch still appear under buttonList.
        pageInputParams.put("buttonList", buttonList);
        pageInputParams.put("pageList", pageList);       
        pageInputParams.put("modalName", "fileServerWizard");
        
        // Button order for "new" is Back (to getADFileServers), Quit, Next. For other actions
        // buttonList stays empty.
        if (action.equals("new"))
        {
                JSONObject button3 = new JSONObject();
                button3.put("displayName", rb.getString("adap.common.button.Back"));
                button3.put("actionName", "backAction");
                button3.put("controllerAction", "getADFileServers");
                buttonList.put(button3);
                buttonList.put(button1);
                buttonList.put(button2);
        }

        // cancelAction, backAction and nextAction are written for every action, whatever buttons
        // were added.
        pageInputParams.put("cancelAction", "quitFSModal");
        pageInputParams.put("backAction", "getADFileServers");
        pageInputParams.put("nextAction", "getFileShares");
        return pageList;
     }

     /**
      * Endpoint for the file-system step: builds the step list, reads the table view settings,
      * connects to Amazon with the credentials and region from the page parameters, and returns
      * the file systems as table rows.
      */
     public void getAmazonFileSystems(final HttpServletRequest request, final HttpServletResponse response) throws Exception {
        final HashMap<String, Object> returnListMap = new HashMap<>();
        try
        {
            // The resource bundle is chosen from the request and supplies every localized label
            // used below.
            AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
            final JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
            JSONObject pageInputParams = null;
            // getJSONObject and getLong throw when pageInputParams or machineType is missing. The
            // outer catch then sends only what returnListMap holds so far.
            pageInputParams = reportReqData.getJSONObject("pageInputParams");
            final Long machineType = pageInputParams.getLong("machineType");
            final String domainName = reportReqData.optString("domainName");
            JSONArray pageList = getAmazonFileSystemsInputParams(machineType, pageInputParams, rb);
            // Resolves the stored cvId for the key "AUDCVConfig:cv_id:15047". That id selects both
            // the table view row and the visible columns.
            Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:15047");
            String searchCriteria = null;         
            // Selects AUDTableViewConfig rows for this cvId, using comparator value 0.
            Criteria crit = new Criteria(Column.getColumn("AUDTableViewConfig", "CV_ID"), cvId, 0);
            final DataObject dob = CommonUtil.getPersistence(new boolean[0]).get("AUDTableViewConfig", crit);
            final HashMap<String, String> tableDetails = new HashMap<>();
            // Copies every column of the first matching row into tableDetails as strings.
            // String.valueOf turns a null column value into the text "null".
            if(!dob.isEmpty())
            {
                Row r = dob.getFirstRow("AUDTableViewConfig");
                List<String> al = r.getColumns();
                for (int i = 0; i < al.size(); i++)
                {
                    String key = String.valueOf(al.get(i));
                    String value = String.valueOf(r.get(al.get(i)));
                    tableDetails.put(key, value);
                }                     
            }

            // If no view row was found, TABLE_VIEW_ID is absent and Long.parseLong(null) throws
            // NumberFormatException. Control then goes to the outer catch and no table is
            // returned.
            Long tableId = Long.parseLong(tableDetails.get("TABLE_VIEW_ID"));
            // The column list feeds both the search criteria below and the table rendering at the
            // end of the method.
            final ArrayList<HashMap<String, Object>> tableAllColumnList = ServerConfigHandler.getInstance().getVisibleColumnList(cvId, true, true, true, null, null, rb);
            Boolean isSearch = false;
            // A non-null search criteria string means the client sent a search, and the client is
            // told so through isSearch.
            searchCriteria = ServerConfigHandler.getInstance().getSearchCriteria(pageInputParams, tableAllColumnList, true, true, true, true);
            if (searchCriteria != null)
            {
                isSearch = true;
            }

            // The sort from the stored view applies only when the client has not already chosen a
            // sortColumn, so a user's sort survives later requests.
            if (!pageInputParams.has("sortColumn"))
            {
                pageInputParams.put("sortColumn", tableDetails.get("SORTCOLUMN"));
                pageInputParams.put("sortOrder", tableDetails.get("SORTORDER"));
                pageInputParams.put("sortTableName", "ADSMComputerGeneralDetails");
            }

            pageInputParams.put("selObjNameIndex", "1");
            // getRangeList receives pageInputParams after the sort and selection keys are set.
            ServerConfigHandler.getInstance().getRangeList(pageInputParams);
            pageInputParams.put("isSearch", isSearch);

            // Missing credential or region keys become empty strings rather than null before they
            // reach AmazonObj.
            String AmazonAcesskeyid = pageInputParams.has("AmazonAcesskeyid")?pageInputParams.get("AmazonAcesskeyid").toString():"";
            String AmazonSecretaccesskey = pageInputParams.has("AmazonSecretaccesskey")?pageInputParams.get("AmazonSecretaccesskey").toString():"";
            String AmazonRegion = pageInputParams.has("AmazonRegion")?pageInputParams.get("AmazonRegion").toString():"";
            // When the client sends no AmazonFileSystemTypes, the type string "1" is used.
            String fileSystemTypes  = pageInputParams.has("AmazonFileSystemTypes")?pageInputParams.get("AmazonFileSystemTypes").toString():"1";            
            Long count=0L;
            AmazonObj obj = null;
            // Connects and fetches file systems in its own try, so a failure here stores its
            // message for the empty-table view instead of ending the request.
            try
            {
                    obj = new AmazonObj(AmazonAcesskeyid, AmazonSecretaccesskey, AmazonRegion);
                    obj.setDomainName(domainName);  
                    obj.setFilestystemtypes(fileSystemTypes);
                    AmazonFetchData afd = new AmazonFetchData(obj);
                    afd.fetchFileSystems();
                   
            }catch(Exception e)
            {
                    // Stored first so that the check further down keeps this specific error rather
                    // than the generic not-found text.
                    pageInputParams.put("emptyTableMessage", e.getMessage());
                    e.printStackTrace();
            }
            
            // count starts at 0 and this method does not change it, so the empty-table action,
            // refresh action and messages are set on every pass.
            if(count==0)
             {
                pageInputParams.put("emptyTableAction", "getAmazonFileSystems");
                pageInputParams.put("refreshAction", "getAmazonFileSystems");
                pageInputParams.put("emptyTableMessage2", rb.getString("adap.common.text.huawei_vstore_refresh"));
                // The generic "file system not found" text is used only when the fetch did not
                // already record an error message.
                if(!pageInputParams.has("emptyTableMessage"))
                    pageInputParams.put("emptyTableMessage", rb.getString("adap.common.text.amazon_fsx_filesystem_not_found"));
              } 
              
                pageInputParams.put("totalCount", count);
               
                // Marks file systems whose DNS name already belongs to a configured computer, so
                // the client can tell which ones are already added.
                final JSONObject memberServersList = checkMemberServersAdded(obj.getFileSystemNames());
                pageInputParams.put("memberServersList", memberServersList);
                // The fetched file system maps become table rows through the stored view id, the
                // visible columns and the page parameters.
                final JSONObject resultObj = EmberTableConfig.getInstance().getEmberTableData1(tableId, obj.getFileSystemNames(), tableAllColumnList, pageInputParams,rb);
                final JSONObject tableData = resultObj.getJSONObject("tableData");
                // Only tableDataList from the rendered table is sent, beside the columns, the
                // updated page parameters and the step list.
                returnListMap.put("tableData", tableData.get("tableDataList"));
                returnListMap.put("tableColumnList", tableAllColumnList);
                returnListMap.put("pageInputParams", pageInputParams);
                returnListMap.put("pageList",pageList);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        // Sent after the catch, so every call produces a response, possibly holding none of the
        // entries above.
        JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<>(returnListMap)));
    }

        

    /**
     * Maps each file system's DNS_NAME to the NAME of the computer with that DNS name, but only
     * when that computer's OBJECT_GUID also has an AUDComputerEventRead row with machine type 16
     * or 32. An empty input list gives an empty object.
     */
    public JSONObject checkMemberServersAdded(ArrayList<HashMap<String, String>> fileSystemNames)
    {
        final JSONObject result = new JSONObject();
        try
        {
            // Each file system is looked up separately, with two persistence reads per match. A
            // repeated DNS name writes the same key again.
            for(int i=0;i<fileSystemNames.size();++i){
                final HashMap<String,String> fs = fileSystemNames.get(i);
                final String dns_name = fs.get("DNS_NAME");
                // Looks up the computer by DNS name. A null DNS_NAME is passed to the criteria as
                // it is.
                final Criteria c = new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "DNS_NAME"), (Object) dns_name, 0);
                DataObject dob = CommonUtil.getPersistence(new boolean[0]).get("ADSMComputerGeneralDetails", c);
                // Only the first matching computer row is used when several share the DNS name.
                if(!dob.isEmpty())
                {
                    Row row = dob.getFirstRow("ADSMComputerGeneralDetails");
                    String object_guid = row.get("OBJECT_GUID").toString();

                   // Criteria on MACHINE_TYPE_LONG with 16 or with 32 are ORed together, then
                   // ANDed with the OBJECT_GUID criterion.
                   Criteria c2 = new Criteria(Column.getColumn("AUDComputerEventRead", "MACHINE_TYPE_LONG"), (Object)(int)16, 0);
                   Criteria c3 = c2.or(new Criteria(Column.getColumn("AUDComputerEventRead", "MACHINE_TYPE_LONG"), (Object)(int)32, 0));
                   Criteria c1 = c3.and(new Criteria(Column.getColumn("AUDComputerEventRead", "OBJECT_GUID"), (Object)object_guid, 0)); 
                   final DataObject dob1 = CommonUtil.getPersistence(new boolean[0]).get("AUDComputerEventRead", c1);
                   // Any matching event-read row is enough. The row's contents are not read.
                   if(!dob1.isEmpty())
                   {
                    // The JSON key is the DNS name, and the value is the computer's display NAME
                    // from ADSMComputerGeneralDetails.
                    result.put(fs.get("DNS_NAME"),row.get("NAME").toString());
                   }                    
                }
            }

        }
         catch(Exception e)
         {
             // Entries collected before the failure are kept, so a partial map can be returned.
             e.printStackTrace();
         }
        return result;
    }

    /**
     * Builds the share selection step. "new" gives four steps with the third active, "addshare"
     * gives two steps with shares active, and other actions give an empty list.
     */
    public JSONArray getSharePageInputParams(final Long machineType, final JSONObject pageInputParams, AdventNetResourceBundle rb) throws Exception
    {
        final JSONArray pageList = new JSONArray();
        final String action = pageInputParams.optString("action");

        // Example: action "new" gives Credentials (completed, 1), File Systems (completed, 2),
        // Shares (active, 3), Review (4). Here the active step keeps its number.
        if(action.equals("new"))
        {
            final JSONObject page1 = new JSONObject();
            page1.put("displayName", rb.getString("adap_ServerConfig.User_Credentials"));
            page1.put("pageNo", "1");
            page1.put("headingClass", "completed");
            pageList.put(page1);
            final JSONObject page2 = new JSONObject();
            page2.put("displayName", rb.getString("adap_ServerConfig.Select_FileSystems"));
            page2.put("pageNo", "2");
            page2.put("headingClass", "completed");
            pageList.put(page2);
            final JSONObject page3 = new JSONObject();
            page3.put("displayName", rb.getString("adap_ServerConfig.select_shares"));
            page3.put("pageNo", "3");
            page3.put("headingClass", "active");
            pageList.put(page3);
            final JSONObject page4 = new JSONObject();
            page4.put("displayName", rb.getString("adap_ServerConfig.review_summary"));
            page4.put("pageNo", "4");
            pageList.put(page4);
        }else if(action.equals("addshare"))
        {
            // In the add-share flow the shares step comes first and shows the tick icon, with
            // review as 2.
            final JSONObject page2 = new JSONObject();
            page2.put("displayName", rb.getString("adap_ServerConfig.select_shares"));
            page2.put("pageNo", "<i class=\"inline-icon icn-tick\"></i>");
            page2.put("headingClass", "active");
            final JSONObject page3 = new JSONObject();
            page3.put("displayName", rb.getString("adap_ServerConfig.review_summary"));
            page3.put("pageNo", "2");
            pageList.put(page2);
            pageList.put(page3);
        }


        final JSONArray buttonList = new JSONArray();
        final JSONObject button1 = new JSONObject();
        final JSONObject button2 = new JSONObject();
        button1.put("displayName", rb.getString("adap.NetAppDetails.Quit"));
        button1.put("actionName", "cancelAction");
        button1.put("controllerAction", "quitFSModal");
        button2.put("displayName", rb.getString("adap.common.button.Next"));
        button2.put("actionName", "nextAction");
        button2.put("controllerAction", "getAmazonFSxSummary");

        // Only "new" gets a Back button, which returns to getAmazonFileSystems. It is added before
        // Quit and Next.
        if(action.equals("new")){
            final JSONObject button3 = new JSONObject();
            button3.put("displayName", rb.getString("adap.common.button.Back"));
            button3.put("actionName", "backAction");
            button3.put("controllerAction", "getAmazonFileSystems");
            buttonList.put(button3);
        }else if(action.equals("addshare")){
                // In the add-share flow Next goes straight to addFileSystem and skips the summary.
                // The nextAction set here is replaced by the put at the end of this method, so
                // only the button keeps addFileSystem.
                button2.put("controllerAction", "addFileSystem");
                pageInputParams.put("nextAction", "addFileSystem");
        }

        // Quit and Next are appended for every action, so an unknown action still gets two
        // buttons.
        buttonList.put(button1);
        buttonList.put(button2);
        pageInputParams.put("modalName", "fileServerWizard");
        pageInputParams.put("pageList", pageList);
        pageInputParams.put("buttonList", buttonList);
        pageInputParams.put("changeAction","getFileSharesData");
        pageInputParams.put("refreshAction", "refreshFileShares");
        pageInputParams.put("emptyTableAction","getFileSharesData");
        pageInputParams.put("cancelAction", "quitFSModal");
        // backAction and nextAction are written for every action, the same values whether or not a
        // Back button exists.
        pageInputParams.put("backAction", "getAmazonFileSystems");
        pageInputParams.put("nextAction", "getAmazonFSxSummary");
        return pageList;
    }

    /**
     * Builds the final review step. "new" marks the first three steps completed and the fourth
     * active, "addshare" marks shares completed and review active, and other actions give an empty
     * list.
     */
    public JSONArray getAmazonFSxSummary(final JSONObject pageInputParams, AdventNetResourceBundle rb){
        final JSONArray pageList = new JSONArray();
        final String action = pageInputParams.optString("action");

        if(action.equals("new")){
            final JSONObject page1 = new JSONObject();
            page1.put("displayName", rb.getString("adap_ServerConfig.User_Credentials"));
            page1.put("pageNo", "1");
            page1.put("headingClass", "completed");
            pageList.put(page1);
            final JSONObject page2 = new JSONObject();
            page2.put("displayName", rb.getString("adap_ServerConfig.Select_FileSystems"));
            page2.put("pageNo", "2");
            page2.put("headingClass", "completed");
            pageList.put(page2);
            final JSONObject page3 = new JSONObject();
            page3.put("displayName", rb.getString("adap_ServerConfig.select_shares"));
            page3.put("pageNo", "3");
            page3.put("headingClass", "completed");
            pageList.put(page3);
            final JSONObject page4 = new JSONObject();
            page4.put("displayName", rb.getString("adap_ServerConfig.review_summary"));
            page4.put("pageNo", "4");
            page4.put("headingClass", "active");
            pageList.put(page4);
        }else if(action.equals("addshare")){
                // Example for "addshare": Shares (completed, 1), then Review (active, tick icon).
                final JSONObject page2 = new JSONObject();
                page2.put("displayName", rb.getString("adap_ServerConfig.select_shares"));
                page2.put("pageNo", "1");
                page2.put("headingClass", "completed");
                final JSONObject page3 = new JSONObject();
                page3.put("displayName", rb.getString("adap_ServerConfig.review_summary"));
                page3.put("pageNo", "<i class=\"inline-icon icn-tick\"></i>");
                page3.put("headingClass", "active");
                pageList.put(page2);
                pageList.put(page3);
        }


        // The buttons do not depend on the action: Back to getFileShares, Quit, then OK, which
        // calls addFileSystem.
        final JSONArray buttonList = new JSONArray();
        final JSONObject button1 = new JSONObject();
        final JSONObject button3 = new JSONObject();
        final JSONObject button2 = new JSONObject();
        button1.put("displayName", rb.getString("adap.NetAppDetails.Quit"));
        button1.put("actionName", "cancelAction");
        button1.put("controllerAction", "quitFSModal");
        button3.put("displayName", rb.getString("adap.common.button.Back"));
        button3.put("actionName", "backAction");
        button3.put("controllerAction", "getFileShares");
        button2.put("displayName", rb.getString("adap.common.button.ok"));
        button2.put("actionName", "okAction");
        button2.put("controllerAction", "addFileSystem");
        // The order in which they are added fixes the order they are shown: Back, Quit, OK.
        buttonList.put(button3);
        buttonList.put(button1);
        buttonList.put(button2);

        // change, refresh and empty-table all reload this summary step, and okAction commits
        // through addFileSystem.
        pageInputParams.put("buttonList", buttonList);
        pageInputParams.put("pageList", pageList);
        pageInputParams.put("modalName", "fileServerWizard");
        pageInputParams.put("changeAction","getAmazonFSxSummary");
        pageInputParams.put("refreshAction", "getAmazonFSxSummary");
        pageInputParams.put("emptyTableAction","getAmazonFSxSummary");
        pageInputParams.put("okAction", "addFileSystem");
        pageInputParams.put("cancelAction", "quitFSModal");
        pageInputParams.put("backAction", "getFileShares");
        return pageList;
    }
}
