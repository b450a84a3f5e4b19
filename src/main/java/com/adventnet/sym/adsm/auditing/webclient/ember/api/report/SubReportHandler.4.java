package com.adventnet.sym.adsm.auditing.webclient.ember.api.report;
import com.adventnet.sym.adsm.auditing.server.accountLockout.AccountLockoutHistory;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.json.JSONObject;

/**
 * Builds the detail rows for terminal, account and Exchange object views and
 * the tab list for the account lockout history report.
 */
public class SubReportHandler {

    /**
     * 
     * @param request
     * @param response
     * @return tabList
     * @throws Exception 
     */
      private ArrayList<HashMap<String,Object>> getHistoryTabList(HttpServletRequest request,HttpServletResponse response,String fl,boolean data) throws Exception{
        // Builds one tab map per entry in divName, each holding tabInputParams and an empty
        // tabData. request and response are not otherwise used beyond the bundle and the
        // JSONString parameter.
        AdventNetResourceBundle rb= ResourceBundleMgr.getInstance().getBundle(request);
        ArrayList<String> divName = new ArrayList<String>();
         // JSONString must hold a JSON object with an inputParams object and a numeric reportId.
         // getJSONObject and getLong throw when either is missing.
         JSONObject reportReqData=new JSONObject(request.getParameter("JSONString"));
         JSONObject reportInputParams= reportReqData.getJSONObject("inputParams");
         String columnAlias =reportInputParams.has("columnAlias")? reportInputParams.getString("columnAlias"):null;
         // A FAILURE_THRESHOLD column yields only the dc tab. Any other value, or no columnAlias
         // at all, yields dc, ws, sync and nps in that order, and the returned list keeps this
         // order.
         if(columnAlias != null && columnAlias.equalsIgnoreCase("FAILURE_THRESHOLD")){
         divName.add("dc");
         }
         else{
         divName.add("dc");
         divName.add("ws");
         divName.add("sync");
         divName.add("nps");
         }
         HashMap<String,Object> inputParams= new HashMap();
         HashMap<String,Object> inputParamsMap= null;
         String domainName= reportReqData.optString("domainName");
        
         String workstation = reportInputParams.optString("workstation");
         String timeGenerated = reportInputParams.optString("timeGenerated");
         String accountName = reportInputParams.optString("accountName");
         Long reportId= reportReqData.getLong("reportId");
         // cvId defaults to 0 when absent. Every branch below replaces it, because divName holds
         // only the four names handled there.
         Long reportcvId= reportReqData.optLong("cvId");
         StringBuilder nameBuilder = new StringBuilder();
         // The account name is wrapped in single quotes, so jdoe becomes 'jdoe'. An absent name
         // gives ''.
         nameBuilder.append("'");
         nameBuilder.append(accountName);
         nameBuilder.append("'");
         inputParams.put("domainName", domainName);
         HashMap<String, Object> tabMap;
         ArrayList<HashMap<String,Object>> columnList;
         ArrayList<HashMap<String,Object>> reportsList ;
         HashMap<String, Object> tableData;
         JSONObject subReportParams;
         ArrayList<HashMap<String,Object>> tabList= new ArrayList<HashMap<String,Object>>();
         // This runs before the loop, so each tab's copy of reportInputParams is taken from its
         // state afterwards. The nps branch reads machineTypeStr from that copy.
         getMachineDetails(workstation,domainName,reportInputParams,rb);
         for(String name : divName){
        tabMap= new HashMap<>();
        columnList= new ArrayList<>();
        reportsList= new ArrayList<>();
         // Each tab gets its own deep copy, made by round-tripping through a string. The per-tab
         // keys set below therefore never leak into reportInputParams or into the next tab.
         subReportParams = new JSONObject(reportInputParams.toString());
          // Every tab starts as a placeholder: a loading message, a total count of 0, and empty
          // row and column lists.
          subReportParams.put("hideFilterTextClose", true);
          subReportParams.put("emptyTableMessage", "Loading Data");
          subReportParams.put("totalCount", 0);

        if(name.equalsIgnoreCase("ws")){
            reportcvId= DBObjectUtil.getUVHValues("AUDCVConfig","AUDCVConfig:cv_id:30000");
            subReportParams.put("tabDisplayName", rb.getString("adap.reports.view_computers.tab_heading.Local_Logon"));
            // org.json removes the key when the value put is null, so a workstation with no
            // recorded status leaves workstationStatus out of the tab. The same applies to
            // activeSyncStatus below.
            subReportParams.put("workstationStatus",(Object)AccountLockoutHistory.getInstance().workstationStatus.get(workstation));
       }
       else if(name.equalsIgnoreCase("dc")){
           // The dc window runs from 86400 before timeGenerated to 240 after it. For example,
           // 1000000 gives FROM 913600 and TO 1000240. timeGenerated must parse as a long:
           // optString yields "" when it is absent, and parseLong then throws
           // NumberFormatException.
           Long timegeneratedUpdated= Long.parseLong(timeGenerated)-86400L;
           inputParamsMap=ReportHandlerUtil.getInstance().getInputParamsValues(inputParams, domainName, reportId);
           inputParamsMap.put("TO",Long.valueOf(Long.parseLong(timeGenerated)+240L).toString());
           inputParamsMap.put("FROM",timegeneratedUpdated.toString());
           inputParamsMap.put("userName",nameBuilder.toString());
           reportcvId= DBObjectUtil.getUVHValues("AUDCVConfig","AUDCVConfig:cv_id:30002");
           subReportParams.put("tabDisplayName", rb.getString("adap.reports.view_computers.tab_heading.Account_Logon"));
       }
       else if(name.equalsIgnoreCase("sync")){
             // The sync window is narrower at the start: 1000000 gives FROM 999100 and TO 1000240.
             Long timegeneratedUpdated= Long.parseLong(timeGenerated)-900L;
              reportcvId= DBObjectUtil.getUVHValues("AUDCVConfig","AUDCVConfig:cv_id:30003");
             inputParamsMap=ReportHandlerUtil.getInstance().getInputParamsValues(inputParams, domainName, reportId);
             inputParamsMap.put("TO",Long.valueOf(Long.parseLong(timeGenerated)+240L).toString());
             inputParamsMap.put("FROM",timegeneratedUpdated.toString());
             subReportParams.put("activeSyncStatus",(Object)AccountLockoutHistory.getInstance().activeSyncStatus.get(workstation));
             subReportParams.put("tabDisplayName", rb.getString("adap.SERVER_CONFIG_CONSTANTS.Owa_activesync"));
             // toBeConfigured inherited from the input params is dropped for the sync tab only,
             // and that tab alone gets a refresh control.
             subReportParams.remove("toBeConfigured");
             subReportParams.put("showRefresh",true);
       }
       else if(name.equalsIgnoreCase("nps")){
            // optString returns "" when machineTypeStr is absent, so the nps tab is dropped only
            // when the type is exactly WS, ignoring case.
            String machineType= subReportParams.optString("machineTypeStr");
            if(machineType.equalsIgnoreCase("WS")){
                continue;
            }
            Long timegeneratedUpdated= Long.parseLong(timeGenerated)-86400L;
            inputParamsMap=ReportHandlerUtil.getInstance().getInputParamsValues(inputParams, domainName, reportId);
            inputParamsMap.put("TO",Long.valueOf(Long.parseLong(timeGenerated)+240L).toString());
            inputParamsMap.put("FROM",timegeneratedUpdated.toString());
            inputParamsMap.put("userName",nameBuilder.toString());
            reportcvId= DBObjectUtil.getUVHValues("AUDCVConfig","AUDCVConfig:cv_id:30004");
            subReportParams.put("tabDisplayName", rb.getString("adap.SERVER_CONFIG_CONSTANTS.Radius"));
       }
         
        subReportParams.put("cvId",reportcvId);
         subReportParams.put("tabName","tabName"+reportcvId);
         // tabId carries the fl suffix but tabIdh does not. For example, with name "dc", a cvId of
         // 5 and fl "_x", tabId is tabId_dc_5_x and tabIdh is #tabId_dc_5. The two match only when
         // fl is empty.
         subReportParams.put("tabId","tabId_"+name+"_"+reportcvId+fl);
         subReportParams.put("tabIdh","#tabId_"+name+"_"+reportcvId);
         subReportParams.put("tabType",name);
     tableData=new HashMap<>();
     tableData.put("tableDataList", reportsList);
         tableData.put("tableColumnList", columnList);
         tabMap.put("tabInputParams", subReportParams);
         tabMap.put("tabData", tableData);
          tabList.add(tabMap);
         }
         return tabList;
    }
     
     public ArrayList<HashMap<String, Object>> getTerminalDetails(Properties objectProps,  AdventNetResourceBundle rb){
           ArrayList<HashMap<String, Object>> rowList= new ArrayList<HashMap<String, Object>>();  
           // attrNames, tabNames and displayKeys are parallel arrays read by the same index and
           // must stay the same length and order. tsShadowSettings appears three times, once for
           // each of the last three display keys. That is why those three branches test
           // displayKeys instead of attrNames.
           String[] attrNames={"tsIntialProgram","tsWorkingDir","tsDeviceClientDrives","tsDeviceClientPrinters","tsDeviceClientDefaultPrinter","tsTimeOutSettingsDisConnections","tsTimeOutSettingsConnections","tsTimeOutSettingsIdle","tsReConnectSettings","tsBrokenTimeOutSettings","tsShadowSettings","tsShadowSettings","tsShadowSettings"};
           String[] tabNames={"TerminalService","TerminalService","TerminalService","TerminalService","TerminalService","TerminalService","TerminalService","TerminalService","TerminalService","TerminalService","TerminalService","TerminalService","TerminalService"};
           String[] displayKeys={"adap.ObjectDetails.view_props.user.attrib_disp_name.program_logon","adap.ObjectDetails.view_props.user.attrib_disp_name.working_dir","adap.ObjectDetails.view_props.user.attrib_disp_name.connect_client_drive_at_logon","adap.ObjectDetails.view_props.user.attrib_disp_name.connect_client_printer_at_logon","adap.ObjectDetails.view_props.user.attrib_disp_name.default_main_client_printers","adap.ObjectDetails.view_props.user.attrib_disp_name.end_disconnected_session","adap.ObjectDetails.view_props.user.attrib_disp_name.active_session_limit","adap.ObjectDetails.view_props.user.attrib_disp_name.idle_session_limit","adap.ObjectDetails.view_props.user.attrib_disp_name.reconnection_settings","adap.ObjectDetails.view_props.user.attrib_disp_name.when_session_limit_reached_or_connection_broken","adap.ObjectDetails.view_props.user.attrib_disp_name.enable_remote_control","adap.ObjectDetails.view_props.user.attrib_disp_name.requires_user_permission","adap.ObjectDetails.view_props.user.attrib_disp_name.level_of_control"};
           String columnAlias1="NAME";
           String columnAlias2="VALUE";
        for(int i =0 ; i< attrNames.length ;i++){
           HashMap<String, Object> rowMap = new HashMap<String, Object>();
           ArrayList<HashMap<String, Object>> columnList1=new ArrayList<HashMap<String, Object>>();
           // objectProps must map TerminalService to a Properties instance. A missing entry throws
           // NullPointerException on the next get, and any other type throws ClassCastException.
           Properties tabMap= (Properties) objectProps.get(tabNames[i]);  
           HashMap<String, Object> colMap1=null;
           HashMap<String, Object> colMap2=null;
           // An attribute that is absent still produces a row, with not applicable as its value.
           // The result therefore always holds exactly one row per array entry, in array order.
           if(tabMap.get(attrNames[i])!= null){
           String col2Value="";
           if(attrNames[i].equals("tsDeviceClientDrives")){
           // These flags must parse as int, otherwise NumberFormatException escapes. 1 means
           // enabled, and any other value shows the not-connected text.
           Integer result=Integer.parseInt(tabMap.get(attrNames[i]).toString());
           if(result==1)
             col2Value=rb.getString("adap.common.text.filter_link.enabled");
          else
             col2Value=rb.getString("adap.ObjectDetails.view_props.user.attrib_disp_name.client_not_connect_at_logon");
        }
          else if(attrNames[i].equals("tsDeviceClientPrinters")){
           Integer result=Integer.parseInt(tabMap.get(attrNames[i]).toString());
            if(result==1)
             col2Value=rb.getString("adap.common.text.filter_link.enabled");
           else
             col2Value=rb.getString("adap.ObjectDetails.view_props.user.attrib_disp_name.client_printer_not_connected_at_logon");
           }
           else if(attrNames[i].equals("tsDeviceClientDefaultPrinter")){
           Integer result=Integer.parseInt(tabMap.get(attrNames[i]).toString());
            if(result==1)
             col2Value=rb.getString("adap.common.text.filter_link.enabled");
           else
             col2Value=rb.getString("adap.ObjectDetails.view_props.user.exch_props.statmsg.not_connected_default_client_printer");
          }
          else if(attrNames[i].equals("tsTimeOutSettingsDisConnections")){
         Integer result=Integer.parseInt(tabMap.get(attrNames[i]).toString());
                          if(result!=0){
                          // Nonzero values are divided by 60000 and the result truncated, so
                          // 5400000 shows as "90 (in Mins)", 90000 shows as 1, and anything below
                          // 60000 shows as 0. Zero alone means never.
                          result=result/(60*1000);
                          col2Value=result.toString()+" "+"(in Mins)";
                          }
                          else
                             col2Value=rb.getString("adap.ObjectDetails.view_props.user.exch_props.statmsg.never");                                           
           }
             else if(attrNames[i].equals("tsTimeOutSettingsConnections")){
               Integer result=Integer.parseInt(tabMap.get(attrNames[i]).toString());
                            if(result!=0){
                            result=result/(60*1000);
                            col2Value=result.toString()+" "+"(in Mins)";
                            }
                            else
                             col2Value=rb.getString("adap.ObjectDetails.view_props.user.exch_props.statmsg.never");  
            }
              else if(attrNames[i].equals("tsTimeOutSettingsIdle")){
                           Integer result=Integer.parseInt(tabMap.get(attrNames[i]).toString());
                            if(result!=0){
                            result=result/(60*1000);
                            col2Value=result.toString()+" "+"(in Mins)";
                            }
                            else
                                     col2Value=rb.getString("adap.ObjectDetails.view_props.user.exch_props.statmsg.never");  
            }
          else if(attrNames[i].equals("tsReConnectSettings")){
                 Integer result=Integer.parseInt(tabMap.get(attrNames[i]).toString());
                 // 1 means reconnect only from the originating client and 0 from any client. Other
                 // values show as not applicable.
                 if(result==1)
                             col2Value=rb.getString("adap.ObjectDetails.view_props.user.common.statmsg.allow_from_any_client.allow_from_originating_client");
                 else if(result==0)
                        col2Value=rb.getString("adap.ObjectDetails.view_props.user.common.statmsg.allow_from_any_client.allow_from_any_client");
                  else
                        col2Value=rb.getString("adap.common.text.not_applicable");
          }
          else if(attrNames[i].equals("tsBrokenTimeOutSettings")){
                 Integer result=Integer.parseInt(tabMap.get(attrNames[i]).toString());
                 // 1 ends the session and 0 disconnects it. Other values show as not applicable.
                 if(result==1)
                             col2Value=rb.getString("adap.ObjectDetails.view_props.user.common.statmsg.allow_from_any_client.end_session");
                 else if(result==0)
                        col2Value=rb.getString("adap.ObjectDetails.view_props.user.common.statmsg.allow_from_any_client.disconnect_session");
                  else
                        col2Value=rb.getString("adap.common.text.not_applicable");                      
           }
           else if(displayKeys[i].equals("adap.ObjectDetails.view_props.user.attrib_disp_name.enable_remote_control")){
           Integer result=Integer.parseInt(tabMap.get(attrNames[i]).toString());
           if(result==0)
               col2Value=rb.getString("adap.ObjectDetails.view_props.user.common.statmsg.disabled");
          else
              col2Value=rb.getString("adap.ObjectDetails.view_props.user.common.statmsg.enabled");
               }
             else if(displayKeys[i].equals("adap.ObjectDetails.view_props.user.attrib_disp_name.requires_user_permission")){
           Integer result=Integer.parseInt(tabMap.get(attrNames[i]).toString());
           // For this setting, 1 or 3 shows as enabled and 2 or 4 as disabled. Any other value,
           // including 0, shows as not applicable.
           if(result==1 ||result==3)
                           col2Value=rb.getString("adap.ObjectDetails.view_props.user.common.statmsg.enabled");
          else if(result==2 ||result==4)
             col2Value=rb.getString("adap.ObjectDetails.view_props.user.common.statmsg.disabled");
           
          else
          col2Value=rb.getString("adap.common.text.not_applicable");
           }
             else if(displayKeys[i].equals("adap.ObjectDetails.view_props.user.attrib_disp_name.level_of_control")){
            Integer result=Integer.parseInt(tabMap.get(attrNames[i]).toString());
                 // The same raw setting is grouped differently here: 3 or 4 means view only, 1 or
                 // 2 means interact. Any other value shows as not applicable.
                 if(result==3 ||result==4)
                         col2Value=rb.getString("adap.ObjectDetails.view_props.user.common.statmsg.view_users_session");
                    else if(result==2|| result==1)
                   col2Value=rb.getString("adap.ObjectDetails.view_props.user.common.statmsg.interact_with_session");
                  else
                       col2Value=rb.getString("adap.common.text.not_applicable");
             }
          else{   
           // Attributes without a branch of their own, such as the initial program and working
           // directory, are shown by their raw string form.
           col2Value = tabMap.get(attrNames[i]).toString();
            
           }
           colMap1=getColMap(rb.getString(displayKeys[i]),columnAlias1);
           colMap2=getColMap(col2Value,columnAlias2);
           }
           
        else{
             colMap1=getColMap(rb.getString(displayKeys[i]),columnAlias1);
             colMap2=getColMap(rb.getString("adap.common.text.not_applicable"),columnAlias2);         
        
        }
        // Each row is a columnValues list holding the NAME column first and the VALUE column
        // second.
        columnList1.add(colMap1);
        columnList1.add(colMap2);                                                                                            
        rowMap.put("columnValues", columnList1);
        rowList.add(rowMap);
        }
         return rowList;
     }
     /**
     * Get account details
     * @param objectProps
     * @param rb
     * @return rowList
     */
   
     public ArrayList<HashMap<String, Object>> getAccountDetails(Properties objectProps, AdventNetResourceBundle rb){
           ArrayList<HashMap<String, Object>> rowList= new ArrayList<HashMap<String, Object>>();
            // These are parallel arrays of 12 entries, all read from the Account properties, and
            // every entry yields exactly one row.
            String[] attrNames={"userPrincipalName","accountExpirationDate","changePasswordNextLogon","passwordExpired","dontExpirePassword","encryptTextPasswordAllowed","accountDisabled","smartCardRequired","trustedForDelegation","notDelegated","useDESKeyOnly","requirePreAuthentication"};
           String[] tabNames={"Account","Account","Account","Account","Account","Account","Account","Account","Account","Account","Account","Account"};
           String[] displayKeys={"adap.ObjectDetails.view_props.user.attrib_disp_name.user_principle_name","adap.ObjectDetails.view_props.user.attrib_disp_name.account_expiration_date","adap.ObjectDetails.view_props.user.attrib_disp_name.user_must_change_pwd_next_logon","adap.ObjectDetails.view_props.user.attrib_disp_name.user_cant_change_pwd","adap.ObjectDetails.view_props.user.attrib_disp_name.pwd_never_expires","adap.ObjectDetails.view_props.user.attrib_disp_name.store_pwd_using_reversible_encrypt","adap.ObjectDetails.view_props.user.attrib_disp_name.account_disabled","adap.ObjectDetails.view_props.user.attrib_disp_name.smart_card_required","adap.ObjectDetails.view_props.user.attrib_disp_name.account_trusted_for_delegation","adap.ObjectDetails.view_props.user.attrib_disp_name.account_cant_delegated","adap.ObjectDetails.view_props.user.attrib_disp_name.use_des_encrypt_types_for_this_account","adap.ObjectDetails.view_props.user.attrib_disp_name.do_not_require_kerberos_preauthentication"};
           String columnAlias1="NAME";
           String columnAlias2="VALUE";
        for(int i =0 ; i< attrNames.length ;i++){
           HashMap<String, Object> rowMap = new HashMap<String, Object>();
           ArrayList<HashMap<String, Object>> columnList1=new ArrayList<HashMap<String, Object>>();
           Properties tabMap= (Properties) objectProps.get(tabNames[i]);  
           HashMap<String, Object> colMap1=null;
           HashMap<String, Object> colMap2=null;
           if(tabMap.get(attrNames[i])!= null){
           String col2Value="";
             // Both of these values are shown as stored, without any translation.
             if(attrNames[i].equals("accountExpirationDate")||attrNames[i].equals("userPrincipalName")){
                 col2Value=tabMap.get(attrNames[i]).toString();
             }
             else{
              // Boolean.valueOf gives true only for the text "true", ignoring case. Any other
              // text, including 1, shows the disabled message.
              Boolean result=Boolean.valueOf(tabMap.get(attrNames[i]).toString());
              if(result)
                 col2Value=rb.getString("adap.ObjectDetails.view_props.user.common.statmsg.enabled");
              else
                 col2Value=rb.getString("adap.ObjectDetails.view_props.user.common.statmsg.disable");            
              }    
      
           colMap1=getColMap(rb.getString(displayKeys[i]),columnAlias1);
           colMap2=getColMap(col2Value,columnAlias2);
           }
        else{
             colMap1=getColMap(rb.getString(displayKeys[i]),columnAlias1);
             colMap2=getColMap(rb.getString("adap.common.text.not_applicable"),columnAlias2);         
        
        }
        columnList1.add(colMap1);
        columnList1.add(colMap2);                                                                                            
        rowMap.put("columnValues", columnList1);
        rowList.add(rowMap);
        }
         return rowList;
     }

/**
 * Get Exchange details
 * @param objectProps
 * @param rb
 * @return rowList
 */

    
            public ArrayList<HashMap<String, Object>> getObjectExchangeDetails(Properties objectProps, AdventNetResourceBundle rb){
           ArrayList<HashMap<String, Object>> rowList= new ArrayList<HashMap<String, Object>>();  
           // These are parallel arrays of 17 entries, all read from ExchangeServer.
           // deliverAndRedirect appears twice, so its value fills two rows with different labels.
           String[] attrNames={"displayNamePrintable","extensionAttribute5","protocolSettings","autoReplyMessage","msExchHidefromAddressLists","deliverAndRedirect","homeMDB","mailNickName","submissionContlength","delivContLength","authOrig","publicDelegates","altRecipient","deliverAndRedirect","msExchRecipLimit","mdbusedefaults","deletedItemflags"};
           String[] tabNames={"ExchangeServer","ExchangeServer","ExchangeServer","ExchangeServer","ExchangeServer","ExchangeServer","ExchangeServer","ExchangeServer","ExchangeServer","ExchangeServer","ExchangeServer","ExchangeServer","ExchangeServer","ExchangeServer","ExchangeServer","ExchangeServer","ExchangeServer" };
           String[] displayKeys={"adap.ObjectDetails.view_props.user.attrib_disp_name.simple_display_name","adap.ObjectDetails.view_props.user.attrib_disp_name.custom_attribs","adap.ObjectDetails.view_props.user.attrib_disp_name.protocol_setting","adap.ObjectDetails.view_props.user.attrib_disp_name.ils_setting","adap.ObjectDetails.view_props.user.attrib_disp_name.hide_from_exch_address_list","adap.ObjectDetails.view_props.user.attrib_disp_name.downgrade_high_priority_mail_bound_x400","adap.ObjectDetails.view_props.user.attrib_disp_name.mailbox_store","adap.ObjectDetails.view_props.user.attrib_disp_name.alias","adap.ObjectDetails.view_props.user.attrib_disp_name.sending_message_size","adap.ObjectDetails.view_props.user.attrib_disp_name.delivery_message_size","adap.ObjectDetails.view_props.user.attrib_disp_name.message_restrictions","adap.ObjectDetails.view_props.user.attrib_disp_name.send_message_on_behalf","adap.ObjectDetails.view_props.user.attrib_disp_name.forward_address","adap.ObjectDetails.view_props.user.attrib_disp_name.deliver_message_both_forwarding_address_and_mailbox","adap.ObjectDetails.view_props.user.attrib_disp_name.recipient_limits","adap.ObjectDetails.view_props.user.heading.storage_limit","adap.ObjectDetails.view_props.user.attrib_disp_name.keep_deleted_items_for_days"};
           String columnAlias1="NAME";
           String columnAlias2="VALUE";
        for(int i =0 ; i< attrNames.length ;i++){
           HashMap<String, Object> rowMap = new HashMap<String, Object>();
           ArrayList<HashMap<String, Object>> columnList1=new ArrayList<HashMap<String, Object>>();
           // ExchangeServer must be present as a Properties instance, otherwise the lookup below
           // throws.
           Properties tabMap= (Properties) objectProps.get(tabNames[i]);  
           HashMap<String, Object> colMap1=null;
           HashMap<String, Object> colMap2=null;
           if(tabMap.get(attrNames[i])!= null){
           String col2Value="";
           if(attrNames[i].equals("accountDisabled")){
           Boolean result=(Boolean)tabMap.get(attrNames[i]);
           if(result)
                  col2Value=rb.getString("adap.ObjectDetails.view_props.user.common.statmsg.disable");
           else
                  col2Value=rb.getString("adap.ObjectDetails.view_props.user.common.statmsg.enabled");
           
           }
           else{
             // Exchange values are shown by their raw string form.
             col2Value=tabMap.get(attrNames[i]).toString();
           }
            colMap1=getColMap(rb.getString(displayKeys[i]),columnAlias1);
            colMap2=getColMap(col2Value,columnAlias2);
        }
        else{
             colMap1=getColMap(rb.getString(displayKeys[i]),columnAlias1);
             colMap2=getColMap(rb.getString("adap.common.text.not_applicable"),columnAlias2);         
        
        }
        columnList1.add(colMap1);
        columnList1.add(colMap2);                                                                                            
        rowMap.put("columnValues", columnList1);
        rowList.add(rowMap);
        }
         return rowList;
}
}
