/*
 * Supplies a group-picker popup with a paged, searchable table of directory groups, drawn from the
 * on-premises group table, the Microsoft 365 group table, or both, according to the request's
 * filter value and whether the domain has a linked tenant. fillTableDataModel first calls init to
 * resolve the popup's data model, then builds the visible column list and asks the two static
 * query helpers for the total count and the current page of rows. Both helpers share the same
 * criteria builders, so the count and the listed rows are filtered alike. Non-admin logins are
 * narrowed by OU and tenant delegation inside those builders.
 */
package com.adventnet.sym.adsm.common.server.popup.datasource;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Query;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UnionQueryImpl;
import com.adventnet.sym.adsm.common.server.DomainInfoCache;
import com.adventnet.sym.adsm.common.server.O365MgmtHandler;
import com.adventnet.sym.adsm.common.server.customview.ColumnConfiguration;
import com.adventnet.sym.adsm.common.server.delegation.DelegationUtil;
import com.adventnet.sym.adsm.common.server.delegation.O365DelegationUtil;
import com.adventnet.sym.adsm.common.server.helpdesk.ADMPAuthObject;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.popup.FillDataModel;
import com.adventnet.sym.adsm.common.server.popup.PopupDataModel;
import com.adventnet.sym.adsm.common.server.popup.PopupReqParams;
import com.adventnet.sym.adsm.common.server.popup.PopupSingleton;
import com.adventnet.sym.adsm.common.server.popup.datamodel.DataModel;
import com.adventnet.sym.adsm.common.server.popup.datamodel.PopupTableDataModel;
import com.adventnet.sym.adsm.common.server.reports.O365ReportRefreshListener;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBUtil;
import com.adventnet.sym.adsm.common.server.util.HelpdeskUtil;
import com.adventnet.sym.adsm.common.server.util.OUUtil;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.calvodex.o365.server.reports.handler.ReportHandler;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class AllDirGroupsDatasource implements FillDataModel{

	/**
	 * Starts at 1 but is replaced by the request's id in init before any use in this class.
	 */
	protected Long pdmId = 1L;

	protected PopupDataModel pdmObject = null;

	protected PopupReqParams popupReqParams = null;

	protected Boolean isExcludeChildOu = false;
        
        
	/**
	 * Must run before any table filling, because fillTableDataModel reads pdmObject and the
	 * popupReqParams field, and both are set only here.
	 */
	public void init(PopupReqParams popupReqParams){
		this.popupReqParams = popupReqParams;
		this.pdmId = popupReqParams.getPDMId();
		this.pdmObject = PopupSingleton.getInstance().getPopupSelection(popupReqParams.getPopupId(), popupReqParams.getLoginId()).getPDM(pdmId);
	}
	
	/**
	 * Failures anywhere are only printed, so the model may be left half filled: for example,
	 * columns set but no rows.
	 */
	@Override
	public void fillTableDataModel(PopupReqParams popupreqparams, DataModel idataModel) {
		try{
			PopupTableDataModel popupTableModel = (PopupTableDataModel) idataModel;
			init(popupreqparams);
			Long loginId = popupreqparams.getLoginId();
			// Translates the request's naming context into the domain name used as the cache key
			// and as the on-premises group filter.
			String domainName = (String) DomainInfoCache.getInstance().getDefaultNamingContextVsDomainName().get(popupreqparams.getDomainName());
			// A null value here means the domain has no linked tenant; later code then skips every
			// Microsoft 365 query.
			Long waadDomainId = (Long)DomainInfoCache.getInstance().getO356AccountProperties(domainName).get("WAAD_DOMAIN_ID");
			if(waadDomainId != null) {
				// For a non-admin login, the tenant is kept only if one of its authorized app
				// accounts has app id 3 with isWaadAccountSelected true; otherwise waadDomainId is
				// cleared and only on-premises groups can appear.
				if(!loginId.equals(CommonUtil.ADMIN_LOGIN_ID)) {
					Hashtable iamAccountVsDetails = popupreqparams.getAuthObject().getAuthorizedIamAppAccountDetails();
					Enumeration e = iamAccountVsDetails.keys();
					boolean isO365AccountDelegated = false;
					while(e.hasMoreElements()) {
						String iamAppAccount = (String)e.nextElement();
						Hashtable iamAccountDetails = (Hashtable)iamAccountVsDetails.get(iamAppAccount);
						int iamAppId = (Integer) iamAccountDetails.get("iamAppId");
						if(iamAppId == 3 && (Boolean)iamAccountDetails.get("isWaadAccountSelected")) {
							isO365AccountDelegated = true;
							break;
						}
					}
					if (!isO365AccountDelegated) {
						waadDomainId = null;
					}
				}
			}
			// The view id is looked up under the admin login, while the column lists below are
			// read for the current login.
			Long cvId = ColumnConfiguration.getCVId(pdmObject.getModuleName(),DelegationUtil.ADMIN_LOGIN_ID);
			ArrayList viewColumn = ColumnConfiguration.getViewColumnList(cvId,loginId);
			String filterValue = popupReqParams.getFilterValue(); //AD | M365
			ArrayList newViewColumn = new ArrayList();
			for (int k = 0; k < viewColumn.size(); k++) {
				HashMap map = (HashMap) viewColumn.get(k);
				String columnName = (String) map.get("COLUMN_NAME");
				if(columnName.equalsIgnoreCase("IAM_APPLICATION")) {
					map.put("imgClassName", "IMG_CLASS");
				}
				Integer columnId=(Integer)map.get("COLUMN_ID");
				// hide the columns that do not apply to the selected directory filter
				if(filterValue.isEmpty()) {
					if(!(columnId.equals(15)) && !columnId.equals(1088)) {
						newViewColumn.add(map);
					}
				} else if (filterValue.equalsIgnoreCase("AD")) {
					if(!(columnId.equals(1087)) && !columnId.equals(1088)) {
						newViewColumn.add(map);
					}
				} else if (filterValue.equalsIgnoreCase("M365")) {
					if(!(columnId.equals(1087)) && !(columnId.equals(15))) {
						newViewColumn.add(map);
					}
				}
			}
			popupTableModel.setColumnList(newViewColumn);
			ArrayList totalColumn = ColumnConfiguration.getTotalColumnList(cvId, loginId);
			popupTableModel.setTotalColumns(totalColumn);
			// Every column entry must carry both flags as Booleans, since they are unboxed
			// directly. When several entries are flagged, each later one replaces the earlier one
			// on the model.
			for (int k = 0; k < totalColumn.size(); k++) {
				HashMap map =(HashMap)totalColumn.get(k);
				Boolean isUniqueColumn = (Boolean)map.get("IS_UNIQUE_VALUE_COLUMN");
				if(isUniqueColumn){
					popupTableModel.setUniqueColumnMap(map);
				}
				Boolean isUniqueDisplayColumn = (Boolean) map.get("IS_UNIQUE_DISPLAY_COLUMN");
				if(isUniqueDisplayColumn){
					popupTableModel.setUniqueDisplayColumnMap(map);
				}
			}
			// The total and the page come from the same filter and criteria logic, so paging stays
			// consistent with the count.
			popupTableModel.setTotalResultCount(getAllDirGroupsCount(domainName, waadDomainId, popupreqparams));
			popupTableModel.setTableData(getAllDirGroups(domainName, waadDomainId, popupreqparams));
			popupTableModel.setIsSingleOrMultiple(pdmObject.getIsSingleOrMultiple());  
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Left empty: this source fills only table models, so tree, add-remove and search models
	 * receive nothing.
	 */
	@Override
	public void fillTreeDataModel(PopupReqParams popupreqparams, DataModel idataModel) {
	}

	@Override
	public void fillAddRemoveDataModel(PopupReqParams popupreqparams, DataModel idataModel) {
	}

	@Override
	public void fillSearchDataModel(PopupReqParams popupreqparams, DataModel idataModel) {
	}
	
	/**
	 * Adds the on-premises count and, when a tenant is present, the Microsoft 365 count. Example:
	 * an empty filter with 40 on-premises and 12 cloud groups returns 52. If the second query
	 * fails, the first count is still returned.
	 */
	public static Integer getAllDirGroupsCount(String domainName, Long waadDomainId, PopupReqParams popupReqParams) {
		Integer count = 0;
		try {
			String filterValue = popupReqParams.getFilterValue();
			if(filterValue.isEmpty() || filterValue.equalsIgnoreCase("AD")) {
				SelectQuery adGrpsQuery = new SelectQueryImpl(Table.getTable("ADSMGroupGeneralDetails"));
				adGrpsQuery.addSelectColumn(Column.getColumn("ADSMGroupGeneralDetails","OBJECT_GUID").count());
				adGrpsQuery.setCriteria(getCriteriaForADGroups(domainName, popupReqParams));
				
				count = DBUtil.getCount(adGrpsQuery);
			}
			if(waadDomainId != null && (filterValue.isEmpty() || filterValue.equalsIgnoreCase("M365"))) {
				SelectQuery m365GrpsQuery = new SelectQueryImpl(Table.getTable("O365Groups"));
				m365GrpsQuery.addSelectColumn(Column.getColumn("O365Groups","GROUP_ID").count());
				m365GrpsQuery.setCriteria(getCriteriaForM365Groups(m365GrpsQuery, waadDomainId, popupReqParams));

				count = count + DBUtil.getCount(m365GrpsQuery);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return count;
	}
	
	/**
	 * Returns one page of rows, each a map with NAME, GROUP_TYPE and OBJECT_ID plus
	 * filter-specific keys. Errors give the rows read so far or an empty list.
	 */
	public static List getAllDirGroups(String domainName, Long waadDomainId, PopupReqParams popupReqParams) {
		DataSet dataSet = null;
		Connection connection = null;
		List<HashMap> data = new ArrayList<HashMap>();
		AdventNetResourceBundle rb = popupReqParams.getRb();
		try {
			String filterValue = popupReqParams.getFilterValue();
			SelectQuery adGrpsQuery = new SelectQueryImpl(Table.getTable("ADSMGroupGeneralDetails"));

			adGrpsQuery.addSelectColumn(Column.getColumn("ADSMGroupGeneralDetails", "OBJECT_GUID"));

			adGrpsQuery.addSelectColumn(Column.getColumn("ADSMGroupGeneralDetails","GROUP_NAME"));
			adGrpsQuery.addSelectColumn(Column.getColumn("ADSMGroupGeneralDetails","GROUP_TYPE"));

			adGrpsQuery.addSelectColumn(Column.getColumn("ADSMGroupGeneralDetails","OU_NAME"));

			adGrpsQuery.setCriteria(getCriteriaForADGroups(domainName, popupReqParams));
			
			// The cloud columns are aliased to the on-premises names (OBJECT_GUID, GROUP_NAME), so
			// both queries expose the same column labels and the row reader below works unchanged
			// on either source or their union.
			SelectQuery m365GrpsQuery = new SelectQueryImpl(Table.getTable("O365Groups"));
			m365GrpsQuery.addSelectColumn(Column.getColumn("O365Groups","GROUP_ID","OBJECT_GUID"));
			m365GrpsQuery.addSelectColumn(Column.getColumn("O365Groups","DISPLAY_NAME","GROUP_NAME"));
			m365GrpsQuery.addSelectColumn(Column.getColumn("O365Groups","GROUP_TYPE","GROUP_TYPE"));
			m365GrpsQuery.addSelectColumn(Column.getColumn("O365Groups","EMAIL_ADDRESS","EMAIL_ADDRESS"));
			m365GrpsQuery.setCriteria(getCriteriaForM365Groups(m365GrpsQuery, waadDomainId, popupReqParams));

			Query unionQuery = null;
			// An empty filter with a tenant unions both sources, sorted by name. "AD", or an empty
			// filter without a tenant, uses only the on-premises query. "M365" with a tenant uses
			// only the cloud query. Any other case, such as "M365" without a tenant, returns an
			// empty list.
			if(filterValue.isEmpty() && waadDomainId != null) {
				unionQuery = new UnionQueryImpl(adGrpsQuery, m365GrpsQuery, true);
				unionQuery.addSortColumn(new SortColumn(Column.getColumn("ADSMGroupGeneralDetails","GROUP_NAME"), true));
			} else if (filterValue.equalsIgnoreCase("AD") || (filterValue.isEmpty() && waadDomainId==null)) {
				unionQuery = adGrpsQuery;
				unionQuery.addSortColumn(new SortColumn(Column.getColumn("ADSMGroupGeneralDetails","GROUP_NAME"), true));
			} else if (filterValue.equalsIgnoreCase("M365") && waadDomainId != null){
				unionQuery = m365GrpsQuery;
				unionQuery.addSortColumn(new SortColumn(Column.getColumn("O365Groups","DISPLAY_NAME"), true));
			} else {
				return data;
			}
			// Applies the request's start index and page size after the source is chosen, so on
			// the union they page the merged, sorted list.
			unionQuery.setRange(new Range(popupReqParams.getStartingIndex(),popupReqParams.getRange()));

			RelationalAPI relationalAPI = RelationalAPI.getInstance();	
			connection = relationalAPI.getConnection();
			dataSet = relationalAPI.executeQuery(unionQuery, connection);
			while (dataSet.next()) {
				HashMap<String,String> hash = new HashMap<String,String>();
				hash.put("NAME", dataSet.getAsString("GROUP_NAME"));
				hash.put("GROUP_TYPE", dataSet.getAsString("GROUP_TYPE"));
				// In the mixed view, the source of each row is inferred from its id: ids beginning
				// with "{" are labelled and iconed as directory groups, all others as Microsoft
				// 365 groups.
				if(filterValue.isEmpty()) {
					hash.put("IAM_APPLICATION",(dataSet.getAsString("OBJECT_GUID").startsWith("{")) ? rb.getString("admp.mgmt.fc_layout.common.active_directory"):rb.getString("client.admin.AdminController.office_365"));
					hash.put("IMG_CLASS",(dataSet.getAsString("OBJECT_GUID").startsWith("{")) ? "icn-active-directory-blue":"icn-microsoft365-blue");
				} else if(filterValue.equalsIgnoreCase("AD")) {
					hash.put("OU_NAME", dataSet.getAsString("OU_NAME"));
				} else if (filterValue.equalsIgnoreCase("M365")) {
					hash.put("EMAIL", dataSet.getAsString("EMAIL_ADDRESS"));
				}
				hash.put("OBJECT_ID", dataSet.getAsString("OBJECT_GUID"));
				
				data.add(hash);

			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally{
	    	// Runs on success and failure alike, so the connection is released even when the query
	    	// throws.
	    	DBUtil.closeDataSetAndConnection(dataSet, connection);
	    }
		return data;
	}
  
	/**
	 * Builds the on-premises filter: domain and IS_DELETED conditions, an optional search on name,
	 * type and OU, and, for non-admin logins, an OU restriction.
	 */
	public static Criteria getCriteriaForADGroups(String domainName, PopupReqParams popupReqParams) {
  		String searchText = popupReqParams.getSearchTxt();
  		Criteria criteria = new Criteria(Column.getColumn("ADSMGroupGeneralDetails","DOMAIN_NAME"),domainName,0);
  		criteria = criteria.and(new Criteria(Column.getColumn("ADSMGroupGeneralDetails","IS_DELETED"),1,0));
  		if(searchText!=null && !searchText.equals("")){
			// Doubles each backslash before wild-character escaping. Example: a\b becomes a\\b,
			// then gets asterisks on both sides.
			searchText = searchText.replaceAll("\\\\", "\\\\\\\\");
			searchText = DBUtil.escapeDBWildChars(searchText);
  			searchText = "*"+searchText+"*";
  		}
  		else{
  			searchText = "";
  		}
  		if (!searchText.isEmpty()){
            String[] escapeChars = new String[] {"\\"};
            Criteria searchCriteria = criteria.and(new Criteria(Column.getColumn("ADSMGroupGeneralDetails", "GROUP_NAME"), CommonUtil.escapeString(searchText, escapeChars), 2));
  			searchCriteria = searchCriteria.or(new Criteria(Column.getColumn("ADSMGroupGeneralDetails","GROUP_TYPE"),CommonUtil.escapeString(searchText, escapeChars),2));
  			searchCriteria = searchCriteria.or(new Criteria(Column.getColumn("ADSMGroupGeneralDetails","OU_NAME"),CommonUtil.escapeString(searchText, escapeChars),2));
  			criteria = criteria.and(searchCriteria);
  		}             
		if (!popupReqParams.getLoginId().equals(CommonUtil.ADMIN_LOGIN_ID)) {
			Criteria ouCrit = null;
			// The OU_BASED_DELEGATION setting picks the source of the OU limit: the role-action
			// delegation map when true, the login's plain OU list otherwise. A null result leaves
			// the query limited only by domain and search.
			if(Boolean.parseBoolean(ADSMPersUtil.getSyMParameter("OU_BASED_DELEGATION")))
			{
				HashMap ouAndExcludeMap = HelpdeskUtil.getDelegatedOUAndExcludeMapForAction(domainName, popupReqParams.getRoleActionId(), popupReqParams.getAuthObject());
				ouCrit= OUUtil.getOUCriteriaForExludedOus("ADSMGroupGeneralDetails", ouAndExcludeMap);
			}
			else
			{
				ouCrit = HelpdeskUtil.getOUCriteria(popupReqParams.getLoginId(), domainName);
			}
			if (ouCrit != null) {
				criteria = criteria.and(ouCrit);
			}
		}
		return criteria;
  	}

	/**
	 * Besides returning criteria, this method can add OU restrictions straight onto m365GrpsQuery,
	 * so it must be given the same query object that is later executed. On an exception it returns
	 * whatever criteria were built up to that point.
	 */
	public static Criteria getCriteriaForM365Groups(SelectQuery m365GrpsQuery, Long waadDomainId, PopupReqParams popupReqParams) {
		Criteria criteria = new Criteria(Column.getColumn("O365Groups","IS_DELETED"),false,0);
		try {
			// Both the account id and the tenant id come from the tenant's domain id. The account
			// id drives the account and report-generation conditions, and the tenant id drives the
			// delegation lookups.
			Long o365AccountId = O365MgmtHandler.getOMPAccountIDFromWaadValue(waadDomainId);
			String waadTenantId = O365MgmtHandler.getWaadTenantId(waadDomainId);
			criteria = criteria.and(Column.getColumn("O365Groups","GROUP_ID"),"",1);

			Criteria domainCrit = new Criteria(Column.getColumn("O365Groups","O365_ACCOUNT_ID"),o365AccountId,0);
			criteria = criteria.and(domainCrit);
			
			// Delegated domains are requested for app id 3 only, and their criteria are always
			// combined with AND, even for admin logins.
			ArrayList delegatedO365Domains = popupReqParams.getAuthObject().getDelegatedIamAppDomains(waadTenantId, new int[] { 3 });

			criteria = criteria.and(O365DelegationUtil.getO365DelegatedDomainCrit(delegatedO365Domains, waadDomainId, "group", "O365Groups"));
			
			String searchText = popupReqParams.getSearchTxt();
			// Same escaping and asterisk wrapping as the on-premises search, matched against
			// display name, type and email address.
			if(searchText!=null && !searchText.equals("")){
				searchText = searchText.replaceAll("\\\\", "\\\\\\\\");
				searchText = DBUtil.escapeDBWildChars(searchText);
	  			searchText = "*"+searchText+"*";
	  		}
	  		else{
	  			searchText = "";
	  		}
  			if (!searchText.isEmpty()){
  				String[] escapeChars = new String[] {"\\"};
  				Criteria searchCriteria = new Criteria(Column.getColumn("O365Groups", "DISPLAY_NAME"), CommonUtil.escapeString(searchText, escapeChars), 2);
  				searchCriteria = searchCriteria.or(new Criteria(Column.getColumn("O365Groups", "GROUP_TYPE"), CommonUtil.escapeString(searchText, escapeChars), 2));
				searchCriteria = searchCriteria.or(new Criteria(Column.getColumn("O365Groups","EMAIL_ADDRESS"), CommonUtil.escapeString(searchText, escapeChars), 2));
  				criteria = criteria.and(searchCriteria);
  			}  
  			ADMPAuthObject authObject = popupReqParams.getAuthObject();
			// The OU limit here is added to the query itself rather than to the returned criteria.
			boolean applyOURestriction = authObject.getApplyOURestriction(waadTenantId, "group");
			if(applyOURestriction) {
				ArrayList authOUList = O365DelegationUtil.getAuthorizedOUList(authObject, waadTenantId);
				O365DelegationUtil.addOURestrictionToQuery(authOUList, null, null, false, waadDomainId, m365GrpsQuery, "group", "O365Groups");
			}
			
			// When a generation condition exists for the ALL_GROUPS report, rows are narrowed by
			// it. A null result leaves them unfiltered by generation.
			Long reportId = ReportHandler.getReportId("ALL_GROUPS");
			Criteria reportGenIdCriteria = O365ReportRefreshListener.O365ReportGenerationIdCriteria(o365AccountId, reportId);
			if(reportGenIdCriteria != null) {
				criteria = criteria.and(reportGenIdCriteria);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return criteria;
	}
}
