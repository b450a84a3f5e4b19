/*
 * Turns changes to domain, host, domain controller, scheduled task and technician tables into sync
 * events, and passes every other table to PublisherImpl. Both addRow overloads pick a branch by
 * the row's original table name. Each branch calls createRow, then addColumn for each column that
 * has sync details (shaped by constructColumn), then table-specific helper columns, and finally
 * addRowtoEvent. Columns attach to the row most recently created, so that order must hold on every
 * path. The two-argument overload works from a supplied column list, which most of its branches
 * extend with the module's unique columns.
 */
package com.adventnet.sym.adsm.common.server.dbsync;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.agent.macos.access.MacOsAccessUtil;
import com.adventnet.sym.adsm.auditing.server.config.ServerConfigAPI;
import com.adventnet.sym.adsm.auditing.server.eventcollection.util.EventSchedulerUtil;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.InheritedHostHandler;
import com.adventnet.sym.adsm.common.server.MSHandler;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.util.LicenseUtil;
import com.adventnet.sym.adsm.common.server.util.MachineTypeUtil;
import com.calvodex.ads.fw.common.util.CommonUtil;
import com.calvodex.ads.fw.dbsync.DBSyncModulesContainer;
import com.calvodex.ads.fw.dbsync.PublisherImpl;
import com.calvodex.ads.fw.license.LicenseManager;
import com.calvodex.ads.fw.reports.favourites.MyFavRepHandler;
import com.calvodex.ads.fw.service.util.ProductUniqueSeqGenerator;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ADAPPublisherImpl extends PublisherImpl {

  /**
   * Logger shared by the sync code under the "ADSDBSyncLogger" name; the skip and publish messages
   * of the helper methods go here.
   */
  private static Logger out = Logger.getLogger("ADSDBSyncLogger");
  
  /**
   * Table-name to module-name map, read once when the class loads; a table missing from it yields
   * a null module name for createRow.
   */
  private static Map<String, String> tableModuleMap = DBSyncModulesContainer.getTableModuleMap();
  
  /**
   * Publishes a whole row; columns come from row.getColumns() and only columns that have sync
   * details for the table are copied.
   */
  @Override
  public void addRow(Row row) throws Exception {
    int operation = row.getOperationIndex();
    String tableName = row.getOriginalTableName();
    String moduleName = tableModuleMap.get(tableName);
    // Tables with custom handling; ADSMDomainConfiguration and AaaUserStatus have no dedicated
    // branch and reach the operation-based branches at the end.
    if (tableName.equalsIgnoreCase("ADSMDomainConfiguration") || tableName.equalsIgnoreCase("AUDComputerEventRead") || tableName.equalsIgnoreCase("Task_Input") || tableName.equalsIgnoreCase("ADSMDCConfiguration") || tableName.equalsIgnoreCase("AUDWorkGroupEventRead") || tableName.equalsIgnoreCase("ADSMComputerGeneralDetails") || tableName.equalsIgnoreCase("ADSMOUDetails") || tableName.equalsIgnoreCase("ADSMContainerDetails") || tableName.equalsIgnoreCase("AaaLogin") || tableName.equalsIgnoreCase("AaaUserStatus")) {
      // When addAUDComputerEventReadColumns returns false, the row created here is left without
      // addRowtoEvent, so the device is not published.
      if (tableName.equalsIgnoreCase("AUDComputerEventRead")) {
        List<String> columnList = row.getColumns();
        createRow(moduleName, operation);
        for (Object columnName : columnList) {
          JSONObject columnSyncDetails = DBSyncModulesContainer.getColumnSyncDetails(tableName, columnName.toString());
          if(columnSyncDetails != null){
            JSONObject column = constructColumn(row, columnSyncDetails);
            addColumn(column.get("NAME").toString(), column.get("VALUE").toString(),column.get("ORIGINAL_VALUE").toString());
          }
        }
            // ISINHERITED is copied straight from the row, with the current value also given as
            // the original, bypassing the sync-details lookup.
            addColumn("ISINHERITED",String.valueOf(row.get("ISINHERITED")),String.valueOf(row.get("ISINHERITED")));
            if(addAUDComputerEventReadColumns(row)){
              addRowtoEvent();
            }
            
      } else if(tableName.equalsIgnoreCase("AUDWorkGroupEventRead")){
        List<String> columnList = row.getColumns();
        createRow(moduleName, operation);
        for (Object columnName : columnList) {
          JSONObject columnSyncDetails = DBSyncModulesContainer.getColumnSyncDetails(tableName, columnName.toString());
          if(columnSyncDetails != null){
            JSONObject column = constructColumn(row, columnSyncDetails);
            addColumn(column.get("NAME").toString(), column.get("VALUE").toString(),column.get("ORIGINAL_VALUE").toString());
          }
        }
        // Workgroup hosts get host name, credentials, a fixed WorkGroup domain and a host type
        // derived from the machine-type bits.
        addAUDWorkGroupEventReadColumns(row,operation);
        addRowtoEvent();
      } else if(tableName.equalsIgnoreCase("ADSMDCConfiguration")){
        List<String> columnList = row.getColumns();
        createRow(moduleName, operation);
        for (Object columnName : columnList) {
          JSONObject columnSyncDetails = DBSyncModulesContainer.getColumnSyncDetails(tableName, columnName.toString());
          if(columnSyncDetails != null){
            JSONObject column = constructColumn(row, columnSyncDetails);
            addColumn(column.get("NAME").toString(), column.get("VALUE").toString(),column.get("ORIGINAL_VALUE").toString());
          }
        }
        // The DC helper uses the real operation here, so an operation of 1 triggers its
        // license-based status calculation.
        addADSMDCConfigurationColumns(row,operation);
        // The GUID comes from the computer-details row of this controller; that lookup must find a
        // row.
        addObjectGuidColumn(row);
        addRowtoEvent();
      } else if(tableName.equalsIgnoreCase("Task_Input")){
        // Only instances registered in MSHandler.instanceVsGUIDMap are published;
        // addTaskInputColumns removes the entry, so a given registration yields one event.
        if(MSHandler.instanceVsGUIDMap.containsKey((Long) row.get("INSTANCE_ID"))){
          List<String> columnList = row.getColumns();
          createRow(moduleName, operation);
          for (Object columnName : columnList) {
            JSONObject columnSyncDetails = DBSyncModulesContainer.getColumnSyncDetails(tableName, columnName.toString());
            if(columnSyncDetails != null){
              JSONObject column = constructColumn(row, columnSyncDetails);
              addColumn(column.get("NAME").toString(), column.get("VALUE").toString(),column.get("ORIGINAL_VALUE").toString());
            }
          }
          addTaskInputColumns(row);
          addRowtoEvent();
        } else {
          out.fine("Unknwon Instance id returned "+row);
        }  
      }else if(tableName.equalsIgnoreCase("AaaLogin")) {
        // The domain name must be non-null because equals is called on it directly.
        String domainName = (String)row.get("DOMAINNAME");
          // Published for operation -1 or 3, or for a login outside the application domain; for
          // example an operation-2 change to a login in the application domain is skipped, while
          // the same change for another domain is published.
          if (operation == -1 || operation == 3 || !domainName.equals(CommonUtil.getApplicationDomainName())) {
            List<String> columnList = row.getColumns();
            // An operation of -1 is sent to the receiver as 2.
            createRow(moduleName, operation == -1 ? 2 : operation); 
            // Logins in the application's own domain are flagged as product users before the
            // synced columns are added.
            if(domainName.equals(CommonUtil.getApplicationDomainName())) {
                addColumn("IS_PRODUCT_USER", "true", null);
            }
            for (Object columnName : columnList) {
              JSONObject columnSyncDetails = DBSyncModulesContainer.getColumnSyncDetails(tableName, columnName.toString());
              if(columnSyncDetails != null){
                JSONObject column = constructColumn(row, columnSyncDetails);
                addColumn(column.getString("NAME"), column.getString("VALUE"),column.optString("ORIGINAL_VALUE", null));
              }
            }
            Long loginID = (Long)row.get("LOGIN_ID");
            // Role, delegation and status lookups run only for non-delete operations.
            if(operation != 3) {
                handleTechnicianSync(loginID);
            }
            addRowtoEvent();
          }
      }else  if (tableName.equalsIgnoreCase("ADSMComputerGeneralDetails") || tableName.equalsIgnoreCase("ADSMOUDetails") || tableName.equalsIgnoreCase("ADSMContainerDetails")) {
        try {
          if (tableName.equalsIgnoreCase("ADSMContainerDetails")) {
            // Container rows go out under the OuContainerGeneralDetails module instead of the
            // mapped module name.
            moduleName = "OuContainerGeneralDetails";
          }
          createRow(moduleName, operation);
          for (Object columnName : row.getColumns()) {
            JSONObject columnSyncDetails = DBSyncModulesContainer.getColumnSyncDetails(tableName, columnName.toString());
            if (columnSyncDetails != null) {
              JSONObject column = constructColumn(row, columnSyncDetails);
              if (column.get("NAME").toString().equalsIgnoreCase("DISTINGUISHEDNAME")) {
                addColumn(column.get("NAME").toString(), column.get("VALUE").toString(), column.get("ORIGINAL_VALUE").toString());
                String dn = column.get("VALUE").toString();
                // Drops the first RDN: "CN=PC1,OU=Sales,DC=corp,DC=local" gives
                // "OU=Sales,DC=corp,DC=local"; with no comma, indexOf returns -1, so the whole
                // value is kept.
                String objectRootDn = dn.substring(dn.indexOf(",") + 1);
                addColumn("OBJECTROOT_DN", objectRootDn, null);
              }
              else {
                addColumn(column.get("NAME").toString(), column.get("VALUE").toString(), column.get("ORIGINAL_VALUE").toString());
              }

            }
          }
          // Computer rows get placeholder values "-" and "-1" for columns this table does not
          // provide.
          if (tableName.equalsIgnoreCase("ADSMComputerGeneralDetails")) {
            addColumn("USERACCOUNTCONTROL", "-", null);
            addColumn("OS_TYPE", "-1", null);
          }
          addColumn("PRODUCT_NAME",com.calvodex.ads.fw.util.CommonUtil.getProductName(),null);
          addColumn("USNCHANGED", "-1",null);
          addColumn("PRODUCT_NAME",com.calvodex.ads.fw.util.CommonUtil.getProductName(),com.calvodex.ads.fw.util.CommonUtil.getProductName());

          addColumn("PRODUCT_SEQ_NUMBER", ProductUniqueSeqGenerator.getCurrentSeqNumber(), null);           
        } catch (Exception e) {
          e.printStackTrace();
        }
        addRowtoEvent();
      } else if (operation == 3) {
        if(tableName.equalsIgnoreCase("ADSMDomainConfiguration")) {
          createRow(moduleName, operation);
          List<String> uniqueColumns = DBSyncModulesContainer.getUniqueTableColumnsForModule(moduleName);
        for (String uniqueColumn : uniqueColumns) {
          JSONObject columnSyncDetails = DBSyncModulesContainer.getColumnSyncDetails(tableName, uniqueColumn);
          if (columnSyncDetails != null) {
            JSONObject column = constructColumn(row, columnSyncDetails);
            addColumn(column.get("NAME").toString(), column.get("VALUE").toString(), column.get("ORIGINAL_VALUE").toString());
            // These extra lookups take effect only when the mapped module name is one of the
            // favourites modules; getLoginDetails receives the login id from the column value.
            if (moduleName.equalsIgnoreCase("ADSMyFavCategory") && column.get("NAME").toString().equals("LOGIN_ID")) {
              getLoginDetails(Long.valueOf(column.get("VALUE").toString()));
            }
            if(moduleName.equalsIgnoreCase("ADSMyFavReports") && column.get("NAME").toString().equals("CATEGORY_ID")) {
              JSONObject json = MyFavRepHandler.getCategoryDetails(Long.valueOf(column.get("VALUE").toString()));
              // Passing 0 as the old id makes the original CATEGORY_NAME the same as the current
              // one.
              constructCategoryDetails(Long.valueOf(column.get("VALUE").toString()), 0L);
              getLoginDetails(json.getLong("LOGIN_ID"));
            }
            }
          }
          addColumn("PRODUCT_SEQ_NUMBER", ProductUniqueSeqGenerator.getCurrentSeqNumber(), null);
          addRowtoEvent();
        }else {
          super.addRow(row);
        }
      } else {
        // This check covers only non-delete operations; deletes of these domain types are
        // published by the branch above.
        if(tableName.equalsIgnoreCase("ADSMDomainConfiguration") && (row.get("DOMAIN_TYPE").equals("WORKGROUP") || row.get("DOMAIN_TYPE").equals("CLOUD"))) {
          return; //skip publishing workgroup and cloud domains
        }
        List<String> columnList = row.getColumns();
        createRow(moduleName, operation);
        for (Object columnName : columnList) {
          JSONObject columnSyncDetails = DBSyncModulesContainer.getColumnSyncDetails(tableName, columnName.toString());
          if(columnSyncDetails != null){
            JSONObject column = constructColumn(row, columnSyncDetails);
            addColumn(column.get("NAME").toString(), column.get("VALUE").toString(),column.get("ORIGINAL_VALUE").toString());
          }
        }
        // DCList holds the domain's controllers joined by commas, or an empty string if the lookup
        // fails.
        addColumn("DCList", getDCList(row.get("DOMAIN_NAME").toString()), null);
        addColumn("PRODUCT_SEQ_NUMBER", ProductUniqueSeqGenerator.getCurrentSeqNumber(), null);
        addRowtoEvent();
      }
    } else {
      super.addRow(row);
    }
  }
  
  /**
   * Sends the current category name, and as the original the name of oldCategoryId, unless that is
   * 0. Example: categoryId 7 and old 0 look up category 7 for both values; categoryId 7 and old 5
   * give the name of 7 and, as original, the name of 5.
   */
  private void constructCategoryDetails(Long categoryId, Long oldCategoryId) throws Exception {
    String key = "CATEGORY_NAME";
    Long id = oldCategoryId == 0L ? categoryId :  oldCategoryId;
    addColumn(key, MyFavRepHandler.getCategoryName(categoryId), MyFavRepHandler.getCategoryName(id));
  }

  /**
   * Publishes a changed row from the given column list. Most branches add to that list with
   * addAll, so the caller's list is modified. Unlike the final branch, they do not skip unique
   * columns that are already present.
   */
  @Override
  public void addRow(Row row ,List<String> columnList) throws Exception {
    int operation = row.getOperationIndex();
    String tableName = row.getOriginalTableName();
    String moduleName = tableModuleMap.get(tableName);
    // Unlike the other overload, this includes Scheduled_Task and leaves out Task_Input, AaaLogin
    // and ADSMContainerDetails; AaaUserStatus is matched case-sensitively.
    if (tableName.equalsIgnoreCase("ADSMDomainConfiguration") || tableName.equalsIgnoreCase("AUDComputerEventRead") || tableName.equalsIgnoreCase("ADSMDCConfiguration") || tableName.equalsIgnoreCase("Scheduled_Task") || tableName.equalsIgnoreCase("AUDWorkGroupEventRead") || tableName.equalsIgnoreCase("ADSMComputerGeneralDetails") || tableName.equalsIgnoreCase("ADSMOUDetails") || tableName.equals("AaaUserStatus")) {
      if (tableName.equalsIgnoreCase("AUDComputerEventRead")) {
      // The operation is recomputed from the machine-type change, so an update can be published as
      // an add or as a delete.
      int operationType = getOperationType(row,columnList);

      // Adds and plain updates keep the computer module; unique columns are appended so the
      // receiver can match the row.
      if (operationType != 3) {
        //adding unique columns for unique identification
        List<String> uniqueColumns = DBSyncModulesContainer.getUniqueTableColumnsForModule(moduleName);
        columnList.addAll(uniqueColumns);

          createRow(moduleName, operationType);
          for (Object columnName : columnList) {
            JSONObject columnSyncDetails = DBSyncModulesContainer.getColumnSyncDetails(tableName, columnName.toString());
            if(columnSyncDetails != null){
              JSONObject column = constructColumn(row, columnSyncDetails);
              addColumn(column.get("NAME").toString(), column.get("VALUE").toString(),column.get("ORIGINAL_VALUE").toString());
            }
          }

          if(addAUDComputerEventReadColumns(row)){
            addRowtoEvent();
          }
      } else {
        //a member server or workstation is no longer one, publish it as deleted
        createRow("MemberServerOrWorkStationDelete", operationType);
        // The delete event still carries the changed synced columns, followed by the identity and
        // status columns below.
        for (Object columnName : columnList) {
            JSONObject columnSyncDetails = DBSyncModulesContainer.getColumnSyncDetails(tableName, columnName.toString());
            if(columnSyncDetails != null){
              JSONObject column = constructColumn(row, columnSyncDetails);
              addColumn(column.get("NAME").toString(), column.get("VALUE").toString(),column.get("ORIGINAL_VALUE").toString());
            }
          }
        // The GUID is read with toString, so the row must hold a non-null OBJECT_GUID.
        Properties values = DomainHandler.getDNSName(row.get("OBJECT_GUID").toString());
        addColumn("NAME", values.getProperty("NAME"), null);
        addColumn("DNS_NAME", values.getProperty("DNS_NAME"), null);
        addColumn("DOMAIN_NAME", values.getProperty("DOMAIN_NAME"), null);
        addColumn("PRODUCT_SEQ_NUMBER", ProductUniqueSeqGenerator.getCurrentSeqNumber(), null);
        addColumn("LICENSE_CODE", LicenseManager.getLicenseCode(), null);
        // Host status comes from the Task_Input row with the same INSTANCE_ID: an admin status of
        // 3 gives "1", anything else "0".
        DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("Task_Input", new Criteria(Column.getColumn("Task_Input", "INSTANCE_ID"), row.get("INSTANCE_ID"), 0));        
        addColumn("HOST_STATUS", getStatusFromAdminstatus((Integer) dataObject.getFirstValue("Task_Input", "ADMIN_STATUS")), null);
        addRowtoEvent();
      }
    } else if (tableName.equalsIgnoreCase("AUDWorkGroupEventRead")) {
          createRow(moduleName, operation);
          for (Object columnName : columnList) {
            JSONObject columnSyncDetails = DBSyncModulesContainer.getColumnSyncDetails(tableName, columnName.toString());
            if(columnSyncDetails != null){
              JSONObject column = constructColumn(row, columnSyncDetails);
              addColumn(column.get("NAME").toString(), column.get("VALUE").toString(),column.get("ORIGINAL_VALUE").toString());
            }
          }
          addAUDWorkGroupEventReadColumns(row,operation);
          addRowtoEvent();
        } else if (tableName.equalsIgnoreCase("ADSMDCConfiguration")) {
          //adding unique columns for unique identification
          List<String> uniqueColumns = DBSyncModulesContainer.getUniqueTableColumnsForModule(moduleName);
          columnList.addAll(uniqueColumns);
          createRow(moduleName, operation);
          for (Object columnName : columnList) {
            JSONObject columnSyncDetails = DBSyncModulesContainer.getColumnSyncDetails(tableName, columnName.toString());
            if(columnSyncDetails != null){
              JSONObject column = constructColumn(row, columnSyncDetails);
              addColumn(column.get("NAME").toString(), column.get("VALUE").toString(),column.get("ORIGINAL_VALUE").toString());
            }
          }
          // Operation 2 is passed on purpose so the license-based calculation is skipped:
          // ADMIN_STATUS is sent as "1" and HOST_STATUS as "0".
          addADSMDCConfigurationColumns(row,2);
          addObjectGuidColumn(row);
          addRowtoEvent();
        } else if (tableName.equalsIgnoreCase("Scheduled_Task")) {
          //adding unique columns for unique identification
          List<String> uniqueColumns = DBSyncModulesContainer.getUniqueTableColumnsForModule(moduleName);
          columnList.addAll(uniqueColumns);
          createRow(moduleName, operation);
          for (Object columnName : columnList) {
            JSONObject columnSyncDetails = DBSyncModulesContainer.getColumnSyncDetails(tableName, columnName.toString());
            if(columnSyncDetails != null){
              JSONObject column = constructColumn(row, columnSyncDetails);
              addColumn(column.get("NAME").toString(), column.get("VALUE").toString(),column.get("ORIGINAL_VALUE").toString());
            }
          }
          // Scheduled task rows are turned into domain-controller host columns by looking up the
          // controller tied to the schedule.
          addScheduledTaskColumns(row);
          addRowtoEvent();
      } else if (tableName.equalsIgnoreCase("ADSMComputerGeneralDetails") || tableName.equalsIgnoreCase("ADSMOUDetails")) {
    	  //adding unique columns for unique identification
          List<String> uniqueColumns = DBSyncModulesContainer.getUniqueTableColumnsForModule(moduleName);
          columnList.addAll(uniqueColumns);
          createRow(moduleName, operation);
          for (Object columnName : columnList) {
            JSONObject columnSyncDetails = DBSyncModulesContainer.getColumnSyncDetails(tableName, columnName.toString());
            if(columnSyncDetails != null){
              JSONObject column = constructColumn(row, columnSyncDetails);
              if(column.get("NAME").toString().equalsIgnoreCase("DISTINGUISHEDNAME")){
                addColumn(column.get("NAME").toString(), column.get("VALUE").toString(),column.get("ORIGINAL_VALUE").toString());
                String dn = column.get("VALUE").toString();
                String objectRootDn = dn.substring(dn.indexOf(",")+1);
                // The original root DN is derived the same way from the original DN; a null
                // original arrives as the text "null", which has no comma and is kept whole.
                String origDN = column.get("ORIGINAL_VALUE").toString().substring(column.get("ORIGINAL_VALUE").toString().indexOf(",")+1);
                addColumn("OBJECTROOT_DN", objectRootDn, origDN);
              } else {
                addColumn(column.get("NAME").toString(), column.get("VALUE").toString(),column.get("ORIGINAL_VALUE").toString());
              }
            }
          }
          addColumn("PRODUCT_NAME",com.calvodex.ads.fw.util.CommonUtil.getProductName(),com.calvodex.ads.fw.util.CommonUtil.getProductName());
          addRowtoEvent();
      } else if (tableName.equals("AaaUserStatus")) {
          // Only the status is taken from this row; the identity columns come from the matching
          // AaaLogin row.
          createRow(moduleName, operation);
          Long userId = (Long)row.get("USER_ID");
          addColumn("TECHNICIAN_STATUS", (String)row.get("STATUS"), null);
          handleTechnicianStatusSync(userId);
          addRowtoEvent();
      } else {
      //adding unique columns for unique identification
        List<String> uniqueColumns = DBSyncModulesContainer.getUniqueTableColumnsForModule(moduleName);
        // Unique columns are added only if absent, so none is sent twice.
        for(String uniqueColumn : uniqueColumns) {
            if(!columnList.contains(uniqueColumn)) {
            columnList.add(uniqueColumn);
          }
        }
        
        String[] authColumns = {"IS_AUTHENTICATION_REQUIRED","USER_DISTINGUISHED_NAME","PASSWORD"};
        boolean containsAuthChanges = false;
        for(String authColumn : authColumns) {
          if(columnList.contains(authColumn)) {
            containsAuthChanges = true;
            break;
          }
        }
        
        // If any authentication column changed, all three are sent together, so the event carries
        // the whole authentication setting instead of only the changed part.
        if(containsAuthChanges) {
          for(String authColumn : authColumns) {
            if(!columnList.contains(authColumn)) {
              columnList.add(authColumn);
            }
          }
          
        }
        
        createRow(moduleName, operation);
        //adding every column that has sync details
        for (String columnName : columnList) {
          JSONObject columnSyncDetails = DBSyncModulesContainer.getColumnSyncDetails(tableName, columnName);
          if(columnSyncDetails != null){
            JSONObject column = constructColumn(row, columnSyncDetails);
            addColumn(column.get("NAME").toString(), column.get("VALUE").toString(),column.get("ORIGINAL_VALUE").toString());
          }
        }
        addColumn("PRODUCT_SEQ_NUMBER", ProductUniqueSeqGenerator.getCurrentSeqNumber(), null); 
        //adding DClist
        addColumn("DCList", getDCList(row.get("DOMAIN_NAME").toString()), null);
        addRowtoEvent(); 
      }
    } else {
      super.addRow(row, columnList);
    }
  }


  /**
   * Reads the first AaaLogin row for the user, which must exist. It flags whether the login's
   * domain is the application domain ("true"/"false") and adds the login name and domain.
   */
  private void handleTechnicianStatusSync(Long userId) throws Exception {
    Criteria criteria = new Criteria(Column.getColumn("AaaLogin", "USER_ID"), userId, 0);

    DataObject dataObject = CommonUtil.getPersistence().get("AaaLogin", criteria);
    Row aaaLoginRow = dataObject.getFirstRow("AaaLogin");
    String domainName = (String) aaaLoginRow.get("DOMAINNAME");
    addColumn("IS_PRODUCT_USER", domainName.equals(CommonUtil.getApplicationDomainName()) ? "true" : "false", null);

    addColumn("NAME", (String)aaaLoginRow.get("NAME"), null);
    addColumn("DOMAINNAME", (String)aaaLoginRow.get("DOMAINNAME"), null);


  }
  
  /**
   * Reads the current and original values of the table column named in the sync details. Each
   * value is converted as text through DBSyncModulesContainer.getColumnValue. The result is
   * returned under the module column name as NAME, VALUE and ORIGINAL_VALUE; a null value becomes
   * the text "null", so callers can call toString on every entry.
   */
  protected JSONObject constructColumn(Row row, JSONObject columnSyncDetails) throws Exception {
    JSONObject result = new JSONObject();
    Object value = null;
    Object originalValue = row.getOriginalValue(columnSyncDetails.optString("COLUMN_NAME"));
    if(columnSyncDetails != null){
      value = row.get(columnSyncDetails.optString("COLUMN_NAME"));
      String stringValue = value == null ? null : value.toString();
      value = DBSyncModulesContainer.getColumnValue(row.getOriginalTableName(), columnSyncDetails.optString("COLUMN_NAME"), stringValue, columnSyncDetails);
      stringValue = originalValue == null ? null : originalValue.toString();
      originalValue = DBSyncModulesContainer.getColumnValue(row.getOriginalTableName(), columnSyncDetails.optString("COLUMN_NAME"), stringValue, columnSyncDetails);
    }
    result.put("NAME", columnSyncDetails.optString("MODULE_COLUMN_NAME"));
    if(value != null){
      result.put("VALUE", value.toString());
    } else {
      result.put("VALUE", JSONObject.NULL.toString());
    }
    if(originalValue != null){
      result.put("ORIGINAL_VALUE", originalValue.toString());
    } else {
      result.put("ORIGINAL_VALUE", JSONObject.NULL.toString());
    }
    return result;
  }
  
  /**
   * Joins the domain's DOMAIN_CONTROLLER_LIST with commas, for example ["dc1","dc2"] into
   * "dc1,dc2". A failure is printed, and whatever has been joined so far is returned, which is an
   * empty string when the lookup itself fails.
   */
  private static String getDCList(String domainName){
    String result = "";
    try {
      Properties domainProperties = DomainHandler.getConfiguredValuesForModify(domainName);
      List<String> dcList = (List<String>) domainProperties.get("DOMAIN_CONTROLLER_LIST");
      for(String dc : dcList) {
        if(result.length() == 0) {
          result = dc;
        } else{
          result = result +","+dc;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }
  
  /**
   * Adds identity, license and status columns for a domain computer and reports whether it may be
   * published. Type 16 or 32 gives host type 201. An exact 8192 or 4096 gives 301, unless the
   * machine is macOS. Any other type returns false after the identity columns are already on the
   * row. A null machine type adds no HOST_TYPE and still returns true.
   */
  private boolean addAUDComputerEventReadColumns(Row row) throws Exception{
    Properties values = DomainHandler.getDNSName((String) row.get("OBJECT_GUID"));
    addColumn("NAME", values.getProperty("NAME"), null);
    addColumn("DNS_NAME", values.getProperty("DNS_NAME"), null);
    addColumn("DOMAIN_NAME", values.getProperty("DOMAIN_NAME"), null);
    addColumn("PRODUCT_SEQ_NUMBER", ProductUniqueSeqGenerator.getCurrentSeqNumber(), null);
    addColumn("LICENSE_CODE", LicenseManager.getLicenseCode(), null);
    
    Long machineType = (Long) row.get("MACHINE_TYPE_LONG");
    String status = InheritedHostHandler.getStatusFromMachinetype(machineType);
    addColumn("HOST_STATUS", status, null);
    
    String hostType = null;
    if(machineType != null){
      if(MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(16L,32L))){
    	hostType = "201";
      } else if(MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(8192L,4096L))){
    	// macOS machines of these types are skipped entirely rather than published as 301.
    	Boolean ismacOS = MacOsAccessUtil.isMacOS(null, null, row.get("OBJECT_GUID").toString()); 
    	if(ismacOS) {
        out.log(Level.FINE, "Device publishing skipped as this type of device not allowed to sync | Machine Name - {0} | Machine Type - {1}", new Object[]{values.getProperty("NAME"),machineType});
      return false;
    	}else {
    	  hostType = "301";
    	}
      } else {
        out.log(Level.FINE, "Device publishing skipped as this type of device not allowed to sync | Machine Name - {0} | Machine Type - {1}", new Object[]{values.getProperty("NAME"),machineType});
        return false;
      }
      addColumn("HOST_TYPE", hostType, null);
    }
    out.log(Level.INFO, "Publishing domain device : Name - {0} ; Domain - {1} ; Type - {2} ; Status - {3}", new Object[]{values.getProperty("NAME"),values.getProperty("DOMAIN_NAME"),hostType,status});
    return true;
  }
  
  /**
   * Always publishes. The host type comes straight from bit tests: 48 or 16 gives "201", while
   * 8192 or a null type gives "301". The status comes from the machine type through
   * InheritedHostHandler.
   */
  private void addAUDWorkGroupEventReadColumns(Row row,int operation) throws Exception{
    String name = (String) row.get("NAME");
    addColumn("HOST_NAME", name, null);
    addColumn("USERNAME", (String) row.get("USER_NAME"), null);
    addColumn("PASSWORD", (String) row.get("PASSWORD"), null);
    addColumn("PRODUCT_SEQ_NUMBER", ProductUniqueSeqGenerator.getCurrentSeqNumber(), null);
    addColumn("LICENSE_CODE", LicenseManager.getLicenseCode(), null);
    addColumn("DOMAIN_NAME", "WorkGroup", null);
    
    Long machineType = (Long) row.get("MACHINE_TYPE_LONG");
    //HOST_TYPE for workgroup - 201 for machine types 16/32, otherwise 301
    if(machineType != null && ((machineType & 16) == 16 || (machineType & 32) == 32)){
      addColumn("HOST_TYPE", "201", null);
    } else {
      addColumn("HOST_TYPE", "301", null);
    }
    String status = InheritedHostHandler.getStatusFromMachinetype(machineType);
    addColumn("HOST_STATUS", status, null);
    out.log(Level.INFO, "Publishing workgroup device : Name - {0} ; Status - {1}", new Object[]{name,status});
  }
  
  private void addADSMDCConfigurationColumns(Row row,int operation) throws Exception{
    String dcName = (String) row.get("DOMAIN_CONTROLLER_NAME");
    String domain = (String) row.get("DOMAIN_NAME");
    addColumn("NAME", dcName, null);
    addColumn("DOMAIN_NAME", domain, null);
    addColumn("DNS_NAME", dcName, null);
    addColumn("PRODUCT_SEQ_NUMBER", ProductUniqueSeqGenerator.getCurrentSeqNumber(), null);
    addColumn("LICENSE_CODE", LicenseManager.getLicenseCode(), null);
    
    // Domain controllers always use host type 101, as against 201 and 301 for other hosts.
    addColumn("HOST_TYPE", "101", null);
  
    // The status defaults to 1, which is kept for operations other than 1 and whenever the
    // calculation below throws.
    Integer host_status = new Integer(1);

    if (operation==1) {
    try{
      // Licensed capacity is the DC license count plus the licensed counts for types 16 and 4. It
      // is compared with the number of enabled schedulers plus configured servers of those types.
      Integer licenseCount=Integer.parseInt(LicenseUtil.getLicenseProperty("DomainController", "NumberOfDomainControllers"));
      int totalCount=licenseCount+MSHandler.getLicenseCount(16L)+MSHandler.getLicenseCount(4L);
      int enabledSchedulers= EventSchedulerUtil.getEventSchedulers(3).size()+ServerConfigAPI.getConfiguredServerCount(new long[]{16L,4L});
      int dcStatus=(EventSchedulerUtil.getDCSchedulerStatus(dcName,domain)).equalsIgnoreCase("Enabled")?3:4;
      // Example: capacity 5 against 4 in use gives 3. Capacity 4 against 4 in use gives 3 only if
      // this controller's scheduler is Enabled, otherwise 4.
      host_status =totalCount>enabledSchedulers? 3:dcStatus;
    }catch (Exception exp)
      {
        out.info("Exception while getting host status exp details : "+ exp.getMessage());
      }
    }
    addColumn("HOST_STATUS",getStatusFromAdminstatus(host_status),null);
    addColumn("ADMIN_STATUS",host_status.toString(),null);
    out.log(Level.INFO, "Publishing Domain Controller : Name - {0} ; Domain - {1} ; Status - {2}", new Object[]{dcName,domain,host_status});
  }
  
  /**
   * Finds the computer-details row whose DNS_NAME matches the controller name wrapped in
   * asterisks, within the same domain. The OBJECT_GUID of the first match is used, so at least one
   * match must exist.
   */
  private void addObjectGuidColumn(Row row) throws Exception{
    Criteria c = new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "DNS_NAME"),"*"+row.getString("DOMAIN_CONTROLLER_NAME")+"*", 2);
    c.and(new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "DOMAIN_NAME"),row.getString("DOMAIN_NAME"), 0));
    DataObject dataObject = CommonUtil.getPersistence().get("ADSMComputerGeneralDetails", c);
    String objectGuid = dataObject.getFirstRow("ADSMComputerGeneralDetails").getString("OBJECT_GUID");
    addColumn("OBJECT_GUID", objectGuid, null);
  }
  
  /**
   * Runs one query joining the login, user, status, role mapping and role tables for the login.
   * The first row of each table is used: one status, one role name in RoleDetails, and one
   * delegation string.
   */
  private void handleTechnicianSync(Long loginID) throws Exception {
    JSONArray rolesArray=new JSONArray();
    JSONArray delegationArray=new JSONArray();
    SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AaaLogin"));
    selectQuery.addJoin(new Join("AaaLogin","AaaUser",new String[]{"USER_ID"},new String[]{"USER_ID"},2));
    selectQuery.addJoin(new Join("AaaUser","AaaUserStatus",new String[]{"USER_ID"},new String[]{"USER_ID"},2));
    selectQuery.addJoin(new Join("AaaLogin","ADAPUserRoleMapping",new String[]{"LOGIN_ID"},new String[]{"LOGIN_ID"},2));
    selectQuery.addJoin(new Join("ADAPUserRoleMapping","ADAPUserRoles",new String[]{"ROLE_ID"},new String[]{"ROLE_ID"},2));
    Criteria criteria = new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), loginID, 0);
    selectQuery.addSelectColumn(Column.getColumn("ADAPUserRoles", "*"));
    selectQuery.addSelectColumn(Column.getColumn("ADAPUserRoleMapping", "*"));
    selectQuery.addSelectColumn(Column.getColumn("AaaUserStatus", "*"));
    selectQuery.setCriteria(criteria);
    DataObject dataObject = CommonUtil.getPersistence().get(selectQuery);
    Row aaauserStatusRow = dataObject.getFirstRow("AaaUserStatus");
    addColumn("TECHNICIAN_STATUS", (String)aaauserStatusRow.get("STATUS"), null);
    Row userrolesrow = dataObject.getFirstRow("ADAPUserRoles");
    rolesArray.put(userrolesrow.get("NAME"));
    Row userrolemappingrow = dataObject.getFirstRow("ADAPUserRoleMapping");
    String delegatedDomains = (String)userrolemappingrow.get("DELEGATED_DOMAIN");
    // Either all-domains value leaves the Domain array empty. Otherwise the string is split on
    // commas, so "corp.local,dev.local" gives {"Domain":["corp.local","dev.local"]}.
    if(!delegatedDomains.equals("adap.common.text.All_Domains") && !delegatedDomains.equals("All domains")){
      String[] domains = delegatedDomains.split(",");
      for(String delegation : domains){
        delegationArray.put(delegation);
      }
    } 
    addColumn("DelegationDetails", new JSONObject().put("Domain", delegationArray).toString(), null);
    addColumn("RoleDetails",rolesArray.toString(),null);
  }
  
  private void addTaskInputColumns(Row row) throws Exception{
    // Reads the GUID and then removes the map entry, so this must run only after addRow has
    // checked that the key is present.
    String objectGuid = MSHandler.instanceVsGUIDMap.get((Long) row.get("INSTANCE_ID"));
    MSHandler.instanceVsGUIDMap.remove((Long) row.get("INSTANCE_ID"));
    Properties values = DomainHandler.getDNSName(objectGuid);
    addColumn("NAME", values.getProperty("NAME"), null);
    addColumn("DNS_NAME", values.getProperty("DNS_NAME"), null);
    addColumn("DOMAIN_NAME", values.getProperty("DOMAIN_NAME"), null);
    addColumn("PRODUCT_SEQ_NUMBER", ProductUniqueSeqGenerator.getCurrentSeqNumber(), null);
    addColumn("LICENSE_CODE", LicenseManager.getLicenseCode(), null);
    addColumn("HOST_STATUS",getStatusFromAdminstatus((Integer) row.get("ADMIN_STATUS")),null);
  }
  
  private void addScheduledTaskColumns(Row row) throws Exception{
    // The controller name found for the schedule is used as both NAME and DNS_NAME.
    Properties values = DomainHandler.getDNSNameForDC((Long)row.get("SCHEDULE_ID"));
    addColumn("NAME", values.getProperty("DOMAIN_CONTROLLER_NAME"), null);
    addColumn("DNS_NAME", values.getProperty("DOMAIN_CONTROLLER_NAME"), null);
    addColumn("DOMAIN_NAME", values.getProperty("DOMAIN_NAME"), null);
    addColumn("PRODUCT_SEQ_NUMBER", ProductUniqueSeqGenerator.getCurrentSeqNumber(), null);
    addColumn("LICENSE_CODE", LicenseManager.getLicenseCode(), null);
    addColumn("HOST_STATUS",getStatusFromAdminstatus((Integer) row.get("ADMIN_STATUS")),null);
  }
  
  /**
   * Maps an admin status to a host status. Only 3 gives "1"; null or any other value (for example
   * 1 or 4) gives "0".
   */
  private static String getStatusFromAdminstatus(Integer admin_Status) {
    String status = "0";
    if(admin_Status != null && admin_Status.intValue() == 3) {
      status = "1";
    }

    return status;
  }
  
  /**
   * Works out the operation type of a computer row change from its machine type.<br><br>
   * Type DELETE - when the machine was a member server or workstation and no longer is<br><br>
   * Type ADD - when the machine was not a member server or workstation and now is
   * @param row
   * @param columnList
   * @return int operationType
   */
  private int getOperationType(Row row,List<String> columnList) {
      int operationType = row.getOperationIndex();
      // Without MACHINE_TYPE_LONG among the changed columns, the row's own operation is kept.
      if(columnList.contains("MACHINE_TYPE_LONG")) {
          Long previousMachineTypeLong = (Long)row.getOriginalValue("MACHINE_TYPE_LONG");
          Long currentMachineTypeLong = (Long)row.get("MACHINE_TYPE_LONG");
          boolean isAlreadyMemberServer = MachineTypeUtil.checkMachineTypeExists(previousMachineTypeLong,Arrays.asList(16L,32L));
          boolean isCurrentlyMemberServer = MachineTypeUtil.checkMachineTypeExists(currentMachineTypeLong,Arrays.asList(16L,32L));
          // Example: 4096 becoming 16 gives 1 and 16 becoming 4096 gives 3, while 16 becoming 32
          // keeps the row's own operation because both are member types.
          if(!isAlreadyMemberServer) {
              if(isCurrentlyMemberServer) {
                  operationType = 1; // ADD
              }
          }else {
              if(!isCurrentlyMemberServer) {
                  operationType = 3; // DELETE
              }
          }
      }
      return operationType;
  }

}
