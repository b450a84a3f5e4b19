package com.adventnet.sym.adsm.auditing.webclient.ember.api.report;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.category.CertificateServiceListenerUtil;
import com.adventnet.sym.adsm.auditing.server.category.UserTerminalServiceListener;
import com.adventnet.sym.adsm.auditing.server.delegation.DelegationConstants;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.APIUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.objects.ADAPObjectCacheAPI;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.json.JSONObject;

/**
 * Builds the SACL, DACL and Owner tabs, always in that order, and returns only the tabs the flags
 * below allow. Each tab holds its rows, its column list and its own copy of the request
 * parameters. Any exception is printed, and the tabs built so far are returned.
 */
public class SubReportHandler {
  private static String typeOfAccessMask = "DS";
  private static final ADAPObjectCacheAPI ADAP_OBJECT_CACHE_API = ADAPObjectCacheAPI.getInstance();
  private static String sourceMachine = "";

  public static ArrayList<HashMap<String, Object>> getACLList(final String domainName, final HashMap<String, Object> aclTable, final String type, final Properties inputParams, final ArrayList<HashMap<String, Object>> colList, final String message, final AdventNetResourceBundle rb, final boolean isFile, final boolean isADCS) {
    final ArrayList<HashMap<String, Object>> tabList = new ArrayList<HashMap<String, Object>>();

    try {
      if (isFile) {
        // getACLTable reads this static field when it builds the PERMISSION and APPLIES_TO values.
        // It must be set here, before any row is built, or those values use the previous call's
        // mask type.
        SubReportHandler.typeOfAccessMask = "File";
      } else {
        SubReportHandler.typeOfAccessMask = "DS";
      }
      // SACL Report
      final Properties saclInputParams = (Properties) inputParams.clone();
      saclInputParams.put("cvId", 2);
      saclInputParams.put("tabId", "tabId_2");
      saclInputParams.put("tabIdh", "#tabId_2");
      saclInputParams.put("tabName", "tabName_2");
      saclInputParams.put("tabDisplayName", "SACL");

      final HashMap<String, Object> tabMap = new HashMap<String, Object>();
      final ArrayList<HashMap<String, Object>> rowList = new ArrayList<HashMap<String, Object>>();

      if (aclTable != null) {
        final ArrayList saclList = (ArrayList) aclTable.get("Sacl");

        if (saclList != null) {
          for (final Object saclObject : saclList) {
            final HashMap<String, Object> saclTable = (HashMap<String, Object>) saclObject;
            final HashMap<String, Object> rowMap = new HashMap<String, Object>();
            final ArrayList<HashMap<String, Object>> columnList = getACLTable(domainName, saclTable, type, colList, rb, isADCS);
            rowMap.put("columnValues", columnList);
            rowList.add(rowMap);
          }
        }

      }

      // The empty-table message is set only when no rows were built. A tab with rows never carries
      // one.
      if (rowList.isEmpty()) {
        saclInputParams.put("emptyTableMessage", message);
      }

      final HashMap<String, ArrayList<HashMap<String, Object>>> tableData = new HashMap<String, ArrayList<HashMap<String, Object>>>();
      tableData.put("tableDataList", rowList);
      tableData.put("tableColumnList", colList);

      tabMap.put("tabData", tableData);
      tabMap.put("tabInputParams", saclInputParams);
      if (isFile) {
        // File reports add the tab when the ACL map has the list, even if the list is empty. When
        // the list is absent, the tab is added only if the empty message is not "No Data
        // Available". Non-file reports always add it.
        if (aclTable != null && (ArrayList) aclTable.get("Sacl") != null) {
          tabList.add(tabMap);
        } else if (!message.equals("No Data Available")) {
          tabList.add(tabMap);
        }
      } else {
        tabList.add(tabMap);
      }

      // DACL Report
      final HashMap<String, Object> tabMap2 = new HashMap<String, Object>();

      final Properties daclInputParams = (Properties) inputParams.clone();
      daclInputParams.put("cvId", 1);
      daclInputParams.put("tabId", "tabId_1");
      daclInputParams.put("tabIdh", "#tabId_1");
      daclInputParams.put("tabName", "tabName_1");
      daclInputParams.put("tabDisplayName", "DACL");

      final ArrayList<HashMap<String, Object>> rowList2 = new ArrayList<HashMap<String, Object>>();

      if (aclTable != null) {
        final ArrayList<Object> daclList = (ArrayList) aclTable.get("Dacl");

        if (daclList != null) {
          for (final Object daclObject : daclList) {
            final HashMap<String, Object> daclTable = (HashMap<String, Object>) daclObject;

            final HashMap<String, Object> rowMap = new HashMap<String, Object>();
            final ArrayList<HashMap<String, Object>> columnList = getACLTable(domainName, daclTable, type, colList, rb, isADCS);
            rowMap.put("columnValues", columnList);
            rowList2.add(rowMap);
          }
        }

      }

      if (rowList2.isEmpty()) {
        daclInputParams.put("emptyTableMessage", message);
      }

      final HashMap<String, ArrayList<HashMap<String, Object>>> tableData2 = new HashMap<String, ArrayList<HashMap<String, Object>>>();
      tableData2.put("tableDataList", rowList2);
      tableData2.put("tableColumnList", colList);

      tabMap2.put("tabData", tableData2);
      tabMap2.put("tabInputParams", daclInputParams);
      if (isFile) {
        if (aclTable != null && (ArrayList) aclTable.get("Dacl") != null) {
          tabList.add(tabMap2);
        } else if (!message.equals("No Data Available")) {
          tabList.add(tabMap2);
        }
      } else {
        tabList.add(tabMap2);
      }
      //Owner report
      final String uvhString = "AUDCVConfig:cv_id:55131";
      final Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", uvhString);

      final Criteria crit = new Criteria(Column.getColumn("AUDTableViewConfig", "CV_ID"), cvId, 0);
      final DataObject dob = CommonUtil.getPersistence().get("AUDTableViewConfig", crit);
      HashMap<String, String> tableDetails = new HashMap<String, String>();
      // With no config row, tableDetails stays empty.
      if (!dob.isEmpty()) {
        final Row r = dob.getFirstRow("AUDTableViewConfig");
        final List<String> al = r.getColumns();
        for (int i = 0; i < al.size(); i++) {
          final String key = String.valueOf(al.get(i));
          // String.valueOf stores a null column value as the text "null", not as a missing key.
          final String value = String.valueOf(r.get(al.get(i)));
          tableDetails.put(key, value);
        }
      }
      // With no caller message, the Owner tab falls back to the empty-table message configured for
      // this view.
      final String message2 = (message == null) ? rb.getString(tableDetails.get("EMPTY_TABLE_MESSAGE")) : message;
      //Owner Properties
      final ArrayList<HashMap<String, Object>> tableColumnList = ReportUtil.getInstance().getVisibleColumnList(cvId, true, true, true, null, null, rb);

      final HashMap<String, Object> tabMap3 = new HashMap<String, Object>();

      final Properties OwnerInputParams = (Properties) inputParams.clone();
      // The Owner tab sends cvId 1 for the client, but its columns come from the cvId looked up
      // above.
      OwnerInputParams.put("cvId", 1);
      OwnerInputParams.put("tabId", "tabId_3");
      OwnerInputParams.put("tabIdh", "#tabId_3");
      OwnerInputParams.put("tabName", "tabName_3");
      OwnerInputParams.put("tabDisplayName", rb.getString("adap.FolderAttributes.owner"));

      final ArrayList<HashMap<String, Object>> rowList3 = new ArrayList<HashMap<String, Object>>();

      if (aclTable != null) {
        final String sid = (String) aclTable.get("Owner");

        if (sid != null) {
          final HashMap<String, Object> rowMap = new HashMap<String, Object>();
          final ArrayList<HashMap<String, Object>> columnList2 = getOwnerTable(domainName, sid, type, tableColumnList, rb);
          rowMap.put("columnValues", columnList2);
          rowList3.add(rowMap);
        }
      }

      if (rowList3.isEmpty()) {
        OwnerInputParams.put("emptyTableMessage", message2);
      }

      final HashMap<String, ArrayList<HashMap<String, Object>>> tableData3 = new HashMap<String, ArrayList<HashMap<String, Object>>>();
      tableData3.put("tableDataList", rowList3);
      tableData3.put("tableColumnList", tableColumnList);

      tabMap3.put("tabData", tableData3);
      tabMap3.put("tabInputParams", OwnerInputParams);

      if (isFile) {
        if ((aclTable != null) && (String) aclTable.get("Owner") != null) {
          tabList.add(tabMap3);
        } else if (!message2.equals("No Data Available")) {
          tabList.add(tabMap3);
        }
      } else {
        tabList.add(tabMap3);
      }

    } catch (final Exception ex) {
      ex.printStackTrace();
    }

    return tabList;

  }

  /**
   * Builds one row's cells from a single ACE map, in colList order. It reads Trustee, AceType,
   * AceFlags and AccessMask from that map.
   */
  public static ArrayList<HashMap<String, Object>> getACLTable(final String domainName, final HashMap<String, Object> aclTable, final String type, final ArrayList<HashMap<String, Object>> colList, final AdventNetResourceBundle rb, final boolean isADCS) {
    final ArrayList<HashMap<String, Object>> columnList = new ArrayList<HashMap<String, Object>>();
    String trustee;
    final Integer aclType = (Integer) aclTable.get("AceType");
    final Integer aclFlags = (Integer) aclTable.get("AceFlags");

    // Every configured column adds one map, even when its alias matches no branch below. This
    // keeps each row's values aligned with the column list by position.
    for (int i = 0; i < colList.size(); i++) {
      final HashMap<String, Object> columnMap = new HashMap<String, Object>();
      final HashMap<String, Object> colConfigMap = colList.get(i);

      if (colConfigMap.get("columnalias").equals("SECURITY_PRINCIPAL")) {
        trustee = (String) aclTable.get("Trustee");
        // When the SID cannot be resolved to a name, the raw trustee string is shown instead.
        String name = SubReportHandler.ADAP_OBJECT_CACHE_API.getObjectAttrFromSID(domainName, trustee, "NAME", null, SubReportHandler.sourceMachine, "false", null, null);
        if (name == null) {
          name = trustee;
        }
        columnMap.put("isData", true);
        columnMap.put("visible", true);
        columnMap.put("columnValue", name);
        columnMap.put("escapehtml", true);
        columnMap.put("columnalias", "SECURITY_PRINCIPAL");
        columnMap.put("SECURITY_PRINCIPAL", name);
      } else if (colConfigMap.get("columnalias").equals("PERMISSION")) {
        String colValue;
        if (isADCS) {
          // ADCS entries with no ObjectType, or with ObjectType "DS", are read as certificate
          // template rights. Other ADCS entries always use the "DS" mask type, whatever
          // typeOfAccessMask holds.
          if (!aclTable.containsKey("ObjectType") || aclTable.get("ObjectType").toString().equalsIgnoreCase("DS")) {
            colValue = CertificateServiceListenerUtil.getInstance().getCertificateTemplateRights(aclTable.get("AccessMask").toString());
          } else {
            colValue = DelegationConstants.getPermissionString(aclTable, domainName, "DS");
          }
        } else {
          // Only the NT-Security-Descriptor attribute is decoded as a full permission entry. Any
          // other type formats just the raw AccessMask.
          colValue = (!type.equalsIgnoreCase("NT-Security-Descriptor")) ? DelegationConstants.getAccessMaskString(aclTable.get("AccessMask").toString(), "MB") : DelegationConstants.getPermissionString(aclTable, domainName, SubReportHandler.typeOfAccessMask);
        }

        columnMap.put("isData", true);
        columnMap.put("visible", true);
        columnMap.put("columnValue", colValue);
        columnMap.put("escapehtml", true);
        columnMap.put("columnalias", "SECURITY_PRINCIPAL");
        columnMap.put("SECURITY_PRINCIPAL", colValue);
      } else if (colConfigMap.get("columnalias").equals("ACE_TYPE")) {
        final String colValue = DelegationConstants.getFileAceTypeString(aclType, aclFlags);
        columnMap.put("isData", true);
        columnMap.put("visible", true);
        columnMap.put("columnValue", colValue);
        columnMap.put("escapehtml", true);
        columnMap.put("columnalias", "ACE_TYPE");
        columnMap.put("SECURITY_PRINCIPAL", colValue);
      } else if (colConfigMap.get("columnalias").equals("APPLIES_TO")) {
        final String colValue = DelegationConstants.getAppliesToString(aclTable, domainName, SubReportHandler.typeOfAccessMask);
        columnMap.put("isData", true);
        columnMap.put("visible", true);
        columnMap.put("columnValue", colValue);
        columnMap.put("escapehtml", true);
        columnMap.put("columnalias", "APPLIES_TO");
        columnMap.put("APPLIES_TO", colValue);
      } else if (colConfigMap.get("columnalias").equals("INHERITED_ACE")) {
        final String colValue = DelegationConstants.isInheritedString(aclFlags);
        // Anything other than the exact string "true" is shown with the localized "false" label.
        final String colValueI18 = colValue.equals("true") ? rb.getString("adap.ObjectDetails.view_props.user.common.statmsg.true") : rb.getString("adap.ObjectDetails.view_props.user.common.statmsg.false");
        columnMap.put("isData", true);
        columnMap.put("visible", true);
        columnMap.put("columnValue", colValueI18);
        columnMap.put("escapehtml", true);
        columnMap.put("columnalias", "INHERITED_ACE");
        columnMap.put("INHERITED_ACE", colValueI18);

      } else if (colConfigMap.get("columnalias").equals("DOMAIN_OR_SERVER")) {
        String DomainDispName = "";
        trustee = (String) aclTable.get("Trustee");
        // Trustees of 14 characters or fewer are shown with the report's own domain, and no lookup
        // is done. Longer ones are resolved through the cache.
        if (trustee.length() <= 14) {
          DomainDispName = domainName;
        } else {
          DomainDispName = SubReportHandler.ADAP_OBJECT_CACHE_API.getObjectAttrFromSID(domainName, trustee, "NAME", null, SubReportHandler.sourceMachine, "true", null, null);
        }
        // The lookup may return null. The row then shows the report's domain, so the cell is never
        // empty.
        if (DomainDispName == null) {
          DomainDispName = domainName;
        }
        columnMap.put("isData", true);
        columnMap.put("visible", true);
        columnMap.put("columnValue", DomainDispName);
        columnMap.put("escapehtml", true);
        columnMap.put("columnalias", "SECURITY_PRINCIPAL");
        columnMap.put("DOMAIN_OR_SERVER", DomainDispName);
      }

      columnList.add(columnMap);
    }

    return columnList;
  }

  /**
   * Copies each top-level key of the JSON object into Properties, keeping each value as its JSON
   * type. A null object gives empty Properties. After an error, the keys copied so far are
   * returned.
   */
  public static Properties getNavigationInfo(final JSONObject jPropObject) {
    final Properties navigationProperties = new Properties();
    try {
      if (jPropObject != null) {
        final Iterator it = jPropObject.keys();
        while (it.hasNext()) {
          final String key = (String) it.next();
          navigationProperties.put(key, jPropObject.get(key));
        }
      }
    } catch (final Exception ex) {
      ex.printStackTrace();
    }

    return navigationProperties;
  }

  /**
   * Sends a single-tab sub-report of the terminal service values stored under the request's
   * uniqueId.
   */
  public void showUserTsValue(final HttpServletRequest request, final HttpServletResponse response) {
    try {
      final AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
      final JSONObject reportInputParams = new JSONObject(request.getParameter("JSONString"));
      final String uniqueId = reportInputParams.optString("uniqueId");
      // A missing uniqueId arrives as "", which fails to parse as a Long. The exception is caught
      // and printed, and no response is sent.
      final ArrayList mapList = UserTerminalServiceListener.getInstance().getDataMap(new Long(uniqueId));
      final ArrayList<HashMap<String, Object>> tabList = new ArrayList<HashMap<String, Object>>();
      final HashMap<String, Object> tabMap = new HashMap<String, Object>();
      final HashMap<String, Object> map = new HashMap<String, Object>();
      final String uvhString = "AUDCVConfig:cv_id:55101";
      final Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", uvhString);
      reportInputParams.put("cvId", cvId);
      reportInputParams.put("tabId", "tabId_" + cvId);
      reportInputParams.put("tabIdh", "#tabId_" + cvId);
      reportInputParams.put("tabName", "tabName_" + cvId);
      reportInputParams.put("tabDisplayName", rb.getString("adap.ADAPUserRoleActions.action_name.USER_TS_Value"));
      reportInputParams.put("emptyTableMessage", rb.getString("adap.UserTSValues.No_Details_Found"));
      ArrayList<HashMap<String, Object>> columnList = ReportUtil.getInstance().getVisibleColumnList(cvId, true, true, true, null, null, rb);
      map.put("tableDataList", mapList);
      map.put("tableColumnList", columnList);
      tabMap.put("tabData", map);
      tabMap.put("tabInputParams", reportInputParams);
      tabList.add(tabMap);
      final HashMap<String, Object> subReportListMap = new HashMap<String, Object>();
      subReportListMap.put("subReportList", tabList);

      JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<String, Object>(subReportListMap)));
    } catch (final Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Sends a single-tab sub-report of permission changes. Rows come from the "value" parameter
   * first, then from the correlationId and action.
   */
  public void getPermissionChanges(final HttpServletRequest request, final HttpServletResponse response) {
    try {
      final AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
      final JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));

      JSONObject reportInputParams = null;
      // inputParams must be present. getJSONObject throws when it is absent, and then no response
      // is sent.
      reportInputParams = reportReqData.getJSONObject("inputParams");
      final String correlationId = reportInputParams.optString("correlationId");
      final String action = reportInputParams.optString("action");
      String permissionValue = null;
      final String uvhString = "AUDCVConfig:cv_id:15033";
      final Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", uvhString);
      final Criteria crit = new Criteria(Column.getColumn("AUDTableViewConfig", "CV_ID"), cvId, 0);
      final DataObject dob = CommonUtil.getPersistence().get("AUDTableViewConfig", crit);
      HashMap<String, String> tableDetails = new HashMap<String, String>();
      if (!dob.isEmpty()) {
        final Row r = dob.getFirstRow("AUDTableViewConfig");
        final List<String> al = r.getColumns();
        for (int i = 0; i < al.size(); i++) {
          final String key = String.valueOf(al.get(i));
          final String value = String.valueOf(r.get(al.get(i)));
          tableDetails.put(key, value);
        }

      }

      if (reportInputParams.has("value")) {
        permissionValue = reportInputParams.optString("value");
      }

      final ArrayList<HashMap<String, Object>> tableAllColumnList = ReportUtil.getInstance().getVisibleColumnList(cvId, true, true, true, null, null, rb);

      // A missing "value" becomes "", so the equals check below cannot meet a null.
      permissionValue = ((permissionValue == null) ? "" : permissionValue);
      ArrayList<HashMap<String, Object>> reportList = ReportUtil.getInstance().getPermissionChangesListNew(permissionValue, tableAllColumnList);
      // The "no_change" value skips the correlation-based lookup. Any other empty result from the
      // value-based lookup falls back to it.
      if ((reportList.size() == 0) && (!permissionValue.equals("no_change"))) {
        reportList = ReportUtil.getInstance().getPermissionChangesListOld(correlationId, action, tableAllColumnList);
      }
      // Set only after both lookups come back empty.
      if (reportList.size() == 0) {
        reportInputParams.put("emptyTableMessage", rb.getString("adap_common.no_ad_objects_available"));

      }
      final HashMap<String, Object> returnListMap = new HashMap<String, Object>();
      returnListMap.put("tableDataList", reportList);
      returnListMap.put("tableColumnList", tableAllColumnList);
      // The tab ids are derived from the resolved cvId, so tab ids stay unique per view.
      reportInputParams.put("cvId", cvId);
      reportInputParams.put("tabId", "tabId_" + cvId);
      reportInputParams.put("tabIdh", "#tabId_" + cvId);
      reportInputParams.put("tabName", "tabName_" + cvId);
      reportInputParams.put("tabDisplayName", rb.getString("adap.ADAPUserRoleActions.action_name.Permission_Changes"));
      final ArrayList<HashMap<String, Object>> tabList = new ArrayList<HashMap<String, Object>>();
      final HashMap<String, Object> tabMap = new HashMap<String, Object>();
      tabMap.put("tabData", returnListMap);
      tabMap.put("tabInputParams", reportInputParams);
      tabList.add(tabMap);
      final HashMap<String, Object> subReportListMap = new HashMap<String, Object>();
      subReportListMap.put("subReportList", tabList);
      JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<String, Object>(subReportListMap)));
    } catch (final Exception ex) {
      ex.printStackTrace();
    }
  }
}
