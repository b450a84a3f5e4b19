/*
 * Supplies a selection popup's table with one page of directory users drawn from the on-premises
 * AD user table (ADSMUserGeneralDetails) and the Microsoft 365 user table (O365Users).
 * fillTableDataModel resolves the request's domain and decides whether M365 users may be shown for
 * the login. It loads the column configuration, then calls getAllDirUsersCount and getAllDirUsers
 * with the same domain, tenant id and request. Both of those build their filters from
 * getCriteriaForADUsers, getCriteriaForM365Users and setCriteriaForM365HybridUsers, so a change to
 * one builder changes the total and the rows together. The request's filter value picks AD only
 * ("AD"), M365 only ("M365"), or, when empty, a merged view.
 */
package com.adventnet.sym.adsm.common.server.popup.datasource;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Query;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UnionQueryImpl;
import com.adventnet.sym.adsm.common.server.DomainInfoCache;
import com.adventnet.sym.adsm.common.server.O365MgmtHandler;
import com.adventnet.sym.adsm.common.server.O365MgmtHandlerUtil;
import com.adventnet.sym.adsm.common.server.customview.ColumnConfiguration;
import com.adventnet.sym.adsm.common.server.delegation.DelegationUtil;
import com.adventnet.sym.adsm.common.server.delegation.O365DelegationUtil;
import com.adventnet.sym.adsm.common.server.helpdesk.ADMPAuthObject;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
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

public class AllDirUsersDataSource implements FillDataModel {
	/**
	 * Starts at 1 but is overwritten by init with the request's PDM id before any read.
	 */
	protected Long pdmId = 1L;
	/**
	 * Filled by init; fillTableDataModel reads its module name and selection mode, so init must
	 * run first.
	 */
	protected PopupDataModel pdmObject = null;
	protected PopupReqParams popupReqParams = null;
	
	protected Boolean isExcludeChildOu = false;

	/**
	 * Stores the request and fetches the popup data model registered in PopupSingleton for this
	 * popup, login and PDM id; later calls in fillTableDataModel depend on these fields being set.
	 */
	public void init(PopupReqParams popupReqParams) {
		this.popupReqParams = popupReqParams;

		pdmId = popupReqParams.getPDMId();
		pdmObject = PopupSingleton.getInstance().getPopupSelection(popupReqParams.getPopupId(),popupReqParams.getLoginId()).getPDM(pdmId);

	}

	/**
	 * Any exception is printed and swallowed, so the model can be left partly filled, for example
	 * with columns set but no count or rows.
	 */
	@Override
	public void fillTableDataModel(PopupReqParams popupreqparams, DataModel idataModel) {
		try {
			PopupTableDataModel popupTableModel = (PopupTableDataModel) idataModel;
			
			init(popupreqparams);
			Long loginId = popupreqparams.getLoginId();
			// The request carries the default naming context; this cache map turns it into the
			// domain name that every AD query and mapping lookup below uses.
			String domainName = (String)DomainInfoCache.getInstance().getDefaultNamingContextVsDomainName().get(popupreqparams.getDomainName());
			// A non-null WAAD_DOMAIN_ID ties the domain to a Microsoft 365 tenant; it is the
			// switch that enables every M365 query in the count and the list.
			Long waadDomainId = (Long) DomainInfoCache.getInstance().getO356AccountProperties(domainName).get("WAAD_DOMAIN_ID");
				
			// For a non-admin login, M365 users stay visible only if one of its authorized IAM app
			// accounts has iamAppId 3 with isWaadAccountSelected true; otherwise waadDomainId is
			// cleared, which drops every M365 branch downstream.
			if(waadDomainId != null && !loginId.equals(CommonUtil.ADMIN_LOGIN_ID)) {	
				Hashtable iamAccountVsDetails = popupreqparams.getAuthObject().getAuthorizedIamAppAccountDetails();
				
				Enumeration e = iamAccountVsDetails.keys();
				boolean isO365AccountDelegated = false;
				while (e.hasMoreElements()) {
					String iamAppAccount = (String)e.nextElement();
					
					Hashtable iamAccountDetails = (Hashtable)iamAccountVsDetails.get(iamAppAccount);
					
					int iamAppId = (int)iamAccountDetails.get("iamAppId");
					
					if(iamAppId == 3 && (boolean)iamAccountDetails.get("isWaadAccountSelected")) {
						isO365AccountDelegated = true;
						// The first matching account is enough, so the scan stops there.
						break;
					}
				}
				if(!isO365AccountDelegated) {
					waadDomainId = null;	
				} 
			}
			// The view id is looked up under the admin login, while the column lists below are
			// fetched for the current login.
			Long cvId = ColumnConfiguration.getCVId(pdmObject.getModuleName(), DelegationUtil.ADMIN_LOGIN_ID);
			ArrayList viewColumn = ColumnConfiguration.getViewColumnList(cvId, loginId);
			popupTableModel.setColumnList(viewColumn);
			
			ArrayList totalColumn = ColumnConfiguration.getTotalColumnList(cvId, loginId);
			popupTableModel.setTotalColumns(totalColumn);
			// Marks the unique value column and the unique display column; if several maps carry a
			// flag, each setter call replaces the previous one, so the last flagged map wins.
			for (int j = 0; j < totalColumn.size(); j++) {
				HashMap map = (HashMap) totalColumn.get(j);
				Boolean isUniqueColumn = (Boolean) map.get("IS_UNIQUE_VALUE_COLUMN");
				if (isUniqueColumn) {
					popupTableModel.setUniqueColumnMap(map);

				}
				Boolean isUniqueDisplayColumn = (Boolean) map.get("IS_UNIQUE_DISPLAY_COLUMN");
				if (isUniqueDisplayColumn) {
					popupTableModel.setUniqueDisplayColumnMap(map);
				}
			}
			
			ArrayList column = popupTableModel.getColumnList();
			// The APPLICATIONS column gets an imgClassesNames entry so it can render the icon list
			// that getAllDirUsers stores under the same key.
			for (int i = 0; i < column.size(); i++) {
				HashMap mapDetails = (HashMap) column.get(i);
				String columnName = (String) mapDetails.get("COLUMN_NAME");
				if (columnName.equalsIgnoreCase("APPLICATIONS")) {
					mapDetails.put("imgClassesNames", "APPLICATIONS");
				}					
			}
			
			// The total comes from separate count queries and the rows from one paged query, both
			// driven by the same domain, tenant id and request.
			popupTableModel.setTotalResultCount(getAllDirUsersCount(domainName,waadDomainId,popupReqParams));
            popupTableModel.setTableData(getAllDirUsers(domainName,waadDomainId,popupReqParams));

			popupTableModel.setIsSingleOrMultiple(pdmObject.getIsSingleOrMultiple()); // set the single or multiple selection
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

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
	 * Counts users for the current filter. With an empty filter it adds the AD count to the M365
	 * users not linked to an AD user. Example: 120 AD, 50 M365 and 30 linked gives 120 + (50 - 30)
	 * = 140. On an exception, 0 is returned.
	 */
	public static Integer getAllDirUsersCount(String domainName,Long waadDomainId,PopupReqParams popupReqParams) {
		Integer count = 0;
		try {
			Integer adCount = 0;
			Integer m365Count = 0;
			Integer m365HybridUsersCount = 0;

			String filterValue = popupReqParams.getFilterValue();
			// The AD count is skipped only for "M365"; the empty filter and "AD" both run it.
			if(!filterValue.equalsIgnoreCase("M365")) {
				SelectQuery adUsersQuery = new SelectQueryImpl(Table.getTable("ADSMUserGeneralDetails"));
				adUsersQuery.addSelectColumn(Column.getColumn("ADSMUserGeneralDetails","OBJECT_GUID").count());
				adUsersQuery.setCriteria(getCriteriaForADUsers(domainName,popupReqParams));
				adCount = DBUtil.getCount(adUsersQuery);
			}
			
			// M365 users are counted only when the filter is not "AD" and a tenant id survived the
			// delegation check.
			if(!filterValue.equalsIgnoreCase("AD") && waadDomainId != null) {
					
				SelectQuery m365UsersQuery = new SelectQueryImpl(Table.getTable("O365Users"));
				m365UsersQuery.addSelectColumn(Column.getColumn("O365Users","OBJECT_ID").count());
					
				Criteria m365UsersCriteria = getCriteriaForM365Users(m365UsersQuery,waadDomainId,popupReqParams);
				m365UsersQuery.setCriteria(m365UsersCriteria);
				m365Count = DBUtil.getCount(m365UsersQuery);
					
				if(!filterValue.equalsIgnoreCase("M365")) {
					// Reuses the same query object: adds the AD join with join type 2 and replaces
					// its criteria with the M365 criteria plus the AD domain and deletion
					// conditions, so this second count covers M365 users linked to AD users of
					// this domain.
					setCriteriaForM365HybridUsers(domainName,m365UsersQuery,m365UsersCriteria,2);
					m365HybridUsersCount = DBUtil.getCount(m365UsersQuery);
				}
			}
			
			if(filterValue.equalsIgnoreCase("AD")) {
				return adCount;
			} else if(filterValue.equalsIgnoreCase("M365")) {
				return m365Count;
			} else {
				Integer onlyM365User = 0;
				// If the linked count ever exceeds the M365 count, the M365-only part stays 0
				// rather than going negative.
				if(m365Count >= m365HybridUsersCount) {
					onlyM365User = m365Count - m365HybridUsersCount;
				}
				count = adCount + onlyM365User;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return count;
	}
	
	/**
	 * Builds up to three selects that share five aliases (OBJECT_GUID, SAM_ACCOUNT_NAME, NAME,
	 * OU_NAME, M365_USER_PRINCIPAL_NAME), unions them, and sorts and pages the result. Each row
	 * becomes a map with an icon list. On an exception the rows read so far are returned.
	 */
	public static List getAllDirUsers(String domainName,Long waadDomainId,PopupReqParams popupReqParams) {
		DataSet dataSet = null;
		Connection connection = null;
		List<HashMap> data = new ArrayList<HashMap>();
		try {

            SelectQuery m365UsersQuery = new SelectQueryImpl(Table.getTable("O365Users"));
			Criteria m365UsersCriteria = getCriteriaForM365Users(m365UsersQuery,waadDomainId,popupReqParams);

			// Selects the IMMUTABLE_ID of M365 users joined to AD users of this domain. It is
			// wrapped as the derived column M365_SYNCED_USERS and compared against in both the AD
			// and the M365 criteria.
			SelectQuery m365HybridUsersSubQuery = new SelectQueryImpl(Table.getTable("O365Users"));
			m365HybridUsersSubQuery.addSelectColumn(Column.getColumn("O365Users", "IMMUTABLE_ID"));
			setCriteriaForM365HybridUsers(domainName,m365HybridUsersSubQuery,m365UsersCriteria,2);
			DerivedColumn column = new DerivedColumn("M365_SYNCED_USERS",m365HybridUsersSubQuery);
			
			Criteria adFilteredUsersCriteria = null;
			Hashtable keyProps = O365MgmtHandlerUtil.getADO365MappingKeyPropsFromDomainName(domainName);
			
			String mapKey = (String) keyProps.get("ATTRIB_COLUMN_NAME");
			// The mapping attribute names the AD column that holds the M365 IMMUTABLE_ID. Without
			// it, the AD query falls back to the plain AD criteria below.
			if(mapKey != null) {
				adFilteredUsersCriteria = new Criteria(Column.getColumn("ADSMUserGeneralDetails",mapKey),column,9);
				adFilteredUsersCriteria = adFilteredUsersCriteria.and(getCriteriaForADUsers(domainName,popupReqParams));
			}
			
			// The M365 branch compares IMMUTABLE_ID with the synced-ID subquery, or-ed with a
			// comparison of IMMUTABLE_ID with null, and then and-ed with the shared M365 criteria.
			Criteria m365FilteredUsersCriteria = new Criteria(Column.getColumn("O365Users", "IMMUTABLE_ID"),column,9);
			m365FilteredUsersCriteria = m365FilteredUsersCriteria
								.or(new Criteria(Column.getColumn("O365Users", "IMMUTABLE_ID"),null,22));
			m365FilteredUsersCriteria = m365FilteredUsersCriteria.and(m365UsersCriteria);

            SelectQuery adUsersQuery = new SelectQueryImpl(Table.getTable("ADSMUserGeneralDetails"));
			adUsersQuery.addSelectColumn(Column.getColumn("ADSMUserGeneralDetails", "OBJECT_GUID", "OBJECT_GUID"));
			adUsersQuery.addSelectColumn(Column.getColumn("ADSMUserGeneralDetails", "SAM_ACCOUNT_NAME", "SAM_ACCOUNT_NAME"));
			adUsersQuery.addSelectColumn(Column.getColumn("ADSMUserGeneralDetails", "COMMON_NAME", "NAME"));
			adUsersQuery.addSelectColumn(Column.getColumn("ADSMUserGeneralDetails", "OU_NAME", "OU_NAME"));
			// Sources that lack a column select an empty CHAR DUMMY_COL under the missing alias,
			// so all union branches have the same columns in the same order.
			Column upnDummy = Column.createFunction("DUMMY_COL", new Object[] {""});
			upnDummy.setDataType("CHAR");
			upnDummy.setColumnAlias("M365_USER_PRINCIPAL_NAME");
			adUsersQuery.addSelectColumn(upnDummy);
			
			if(adFilteredUsersCriteria != null) {
				adUsersQuery.setCriteria(adFilteredUsersCriteria);
			} else {
				adUsersQuery.setCriteria(getCriteriaForADUsers(domainName,popupReqParams));
			}

			// The M365 OBJECT_ID is aliased as OBJECT_GUID so the row loop reads one key from
			// either source.
			m365UsersQuery.addSelectColumn(Column.getColumn("O365Users", "OBJECT_ID","OBJECT_GUID"));
			Column sAMAccountNameDummy = Column.createFunction("DUMMY_COL", new Object[] {""});
			sAMAccountNameDummy.setDataType("CHAR");
			sAMAccountNameDummy.setColumnAlias("SAM_ACCOUNT_NAME");
			m365UsersQuery.addSelectColumn(sAMAccountNameDummy);

			m365UsersQuery.addSelectColumn(Column.getColumn("O365Users", "DISPLAY_NAME", "NAME"));

			Column ouNameDummy = Column.createFunction("DUMMY_COL", new Object[] {""});
			ouNameDummy.setDataType("CHAR");
			ouNameDummy.setColumnAlias("OU_NAME");
			m365UsersQuery.addSelectColumn(ouNameDummy);
			m365UsersQuery.addSelectColumn(Column.getColumn("O365Users", "USER_PRINCIPAL_NAME", "M365_USER_PRINCIPAL_NAME"));
			m365UsersQuery.setCriteria(m365FilteredUsersCriteria);
			
			// By default only AD users are queried. An empty filter with a tenant unions AD and
			// M365 users. "M365" switches to M365 users alone, sorted by DISPLAY_NAME.
			Query unionQuery = adUsersQuery;
			
			// COMMON_NAME is the column selected under the alias NAME in the AD and hybrid
			// branches.
			SortColumn sortColumn = new SortColumn(Column.getColumn("ADSMUserGeneralDetails", "COMMON_NAME"), true);
			
			String filterValue = popupReqParams.getFilterValue();
			if(filterValue.isEmpty() && waadDomainId != null) {
				unionQuery = new UnionQueryImpl(adUsersQuery, m365UsersQuery, true);
			} else if(filterValue.equalsIgnoreCase("M365")) {
				sortColumn = new SortColumn(Column.getColumn("O365Users", "DISPLAY_NAME"), true);
				unionQuery = m365UsersQuery;
			}
			
			// Hybrid rows join the AD user table with join type 1 and take the AD identity columns
			// together with the M365 principal name, so they carry both a SAM_ACCOUNT_NAME and a
			// UPN.
			SelectQuery m365HybridUsersQuery = new SelectQueryImpl(Table.getTable("O365Users"));
			setCriteriaForM365HybridUsers(domainName,m365HybridUsersQuery,m365UsersCriteria,1);
			m365HybridUsersQuery.addSelectColumn(Column.getColumn("ADSMUserGeneralDetails", "OBJECT_GUID", "OBJECT_GUID"));
			m365HybridUsersQuery.addSelectColumn(Column.getColumn("ADSMUserGeneralDetails", "SAM_ACCOUNT_NAME", "SAM_ACCOUNT_NAME"));
			m365HybridUsersQuery.addSelectColumn(Column.getColumn("ADSMUserGeneralDetails", "COMMON_NAME", "NAME"));
			m365HybridUsersQuery.addSelectColumn(Column.getColumn("ADSMUserGeneralDetails", "OU_NAME", "OU_NAME"));
			m365HybridUsersQuery.addSelectColumn(Column.getColumn("O365Users", "USER_PRINCIPAL_NAME", "M365_USER_PRINCIPAL_NAME"));
			
			Query finalQuery = unionQuery;
			// Hybrid rows are appended whenever a tenant id is present, whichever filter value was
			// chosen.
			if(waadDomainId != null) {
				
				finalQuery = new UnionQueryImpl(unionQuery, m365HybridUsersQuery, true);
			}

			finalQuery.addSortColumn(sortColumn);
		
			// The range is applied to the final unioned and sorted query, so paging counts rows
			// across all branches.
			finalQuery.setRange(new Range(popupReqParams.getStartingIndex(), popupReqParams.getRange()));

			RelationalAPI relationalAPI = RelationalAPI.getInstance();
			connection = relationalAPI.getConnection();
			dataSet = relationalAPI.executeQuery(finalQuery, connection);

			AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();

			while (dataSet.next()) {
				HashMap<String, Object> hash = new HashMap<String, Object>();
				hash.put("SAM_ACCOUNT_NAME", dataSet.getAsString("SAM_ACCOUNT_NAME"));
				hash.put("NAME", dataSet.getAsString("NAME"));
				hash.put("OU_NAME", dataSet.getAsString("OU_NAME"));
				hash.put("M365_USER_PRINCIPAL_NAME", dataSet.getAsString("M365_USER_PRINCIPAL_NAME"));

				// The two icon maps are rebuilt per row, with tooltips taken from the resource
				// bundle.
				ArrayList icnList = new ArrayList();

				HashMap adIcnMap = new HashMap();
				adIcnMap.put("icnClass", "icn-active-directory-blue");
				adIcnMap.put("icnToolTip", rb.getString("admp.workflow.business_workflow.wf_elements_activedirectory"));

				HashMap m365IcnMap = new HashMap();
				m365IcnMap.put("icnClass", "icn-microsoft365-blue");
				m365IcnMap.put("icnToolTip", rb.getString("client.admin.AdminController.title.configure_office_365"));

				// An empty SAM_ACCOUNT_NAME marks an M365-only row and an empty UPN an AD-only
				// row. Otherwise both icons are shown. For example, an AD branch row has the empty
				// UPN dummy and so gets only the AD icon.
				if(dataSet.getAsString("SAM_ACCOUNT_NAME").isEmpty()) {
					icnList.add(m365IcnMap);
				} else if(dataSet.getAsString("M365_USER_PRINCIPAL_NAME").isEmpty()) {
					icnList.add(adIcnMap);
				} else {
					icnList.add(adIcnMap);
					icnList.add(m365IcnMap);
				}

				hash.put("APPLICATIONS", icnList);
				// OBJECT_ID holds either the AD object GUID or the M365 OBJECT_ID, depending on
				// which branch produced the row.
				hash.put("OBJECT_ID", dataSet.getAsString("OBJECT_GUID"));

				data.add(hash);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on success and on failure, so the connection from RelationalAPI is always
			// handed back.
			DBUtil.closeDataSetAndConnection(dataSet, connection);

		}
		return data;
	}
	
	/**
	 * Restricts AD users to the domain and an IS_DELETED condition, then adds an optional
	 * name/email search and, for non-admin logins, an OU restriction.
	 */
	public static Criteria getCriteriaForADUsers(String domainName,PopupReqParams popupReqParams) {
		Criteria criteria = new Criteria(Column.getColumn("ADSMUserGeneralDetails", "DOMAIN_NAME"), domainName, 0);
		criteria = criteria.and(new Criteria(Column.getColumn("ADSMUserGeneralDetails", "IS_DELETED"),1, 0));

		

		String searchText = popupReqParams.getSearchTxt();

		if(searchText != null && !searchText.equals("")) {
			// Backslashes are doubled and DB wildcard characters escaped before the text is
			// wrapped in asterisks. For example, a\b first becomes a\\b. A null or empty search
			// adds no condition.
			searchText = searchText.replaceAll("\\\\", "\\\\\\\\");
			searchText = DBUtil.escapeDBWildChars(searchText);
			searchText = new StringBuilder("*").append(searchText).append("*").toString();
		} else {
			searchText = "";
		}
		
		if(!searchText.isEmpty()) {
			String[] escapeChars = new String[] {"\\"};
			// The search matches either FULL_NAME or EMAIL_ADDRESS, with backslashes escaped once
			// more by CommonUtil.escapeString.
			Criteria searchCriteria = new Criteria(Column.getColumn("ADSMUserGeneralDetails", "FULL_NAME"),CommonUtil.escapeString(searchText, escapeChars),2);
			searchCriteria = searchCriteria
								.or(new Criteria(Column.getColumn("ADSMUserGeneralDetails", "EMAIL_ADDRESS"),CommonUtil.escapeString(searchText, escapeChars),2));
			criteria = criteria.and(searchCriteria);
		}
		
		if(!popupReqParams.getLoginId().equals(CommonUtil.ADMIN_LOGIN_ID)) {
			Criteria ouCrit = null;
			// When the OU_BASED_DELEGATION parameter parses as true, the OU filter comes from the
			// OUs and exclusions delegated for the request's role action. Otherwise it comes from
			// the login's OU criteria. A null result adds no restriction.
			if(Boolean.parseBoolean(ADSMPersUtil.getSyMParameter("OU_BASED_DELEGATION"))) {
				
				java.util.HashMap ouAndExcludeMap =  HelpdeskUtil.getDelegatedOUAndExcludeMapForAction(domainName, popupReqParams.getRoleActionId(), popupReqParams.getAuthObject());
				ouCrit = OUUtil.getOUCriteriaForExludedOus("ADSMUserGeneralDetails", ouAndExcludeMap);
			
			} else {
					ouCrit = HelpdeskUtil.getOUCriteria(popupReqParams.getLoginId(), domainName);
			}
			
			if(ouCrit != null) {
				criteria = criteria.and(ouCrit);
			}
		}
		
		return criteria;
	}

	/**
	 * Builds the M365 user filter for the tenant: deletion state, account, delegated domains,
	 * search and report generation. The OU restriction is added to the passed query itself, not to
	 * the returned criteria. On an exception, the criteria built so far is returned.
	 */
	public static Criteria getCriteriaForM365Users(SelectQuery m365UsersQuery,Long waadDomainId,PopupReqParams popupReqParams) {
		Criteria criteria = new Criteria(Column.getColumn("O365Users", "IS_DELETED"),false, 0);
		
		try {
			Long o365AccountId = O365MgmtHandler.getOMPAccountIDFromWaadValue(waadDomainId); 
			String waadTenantId = O365MgmtHandler.getWaadTenantId(waadDomainId);

			criteria = criteria.and(Column.getColumn("O365Users", "OBJECT_ID"), (String) "", 1);
					
			Criteria domainCrit = new Criteria(Column.getColumn("O365Users", "O365_ACCOUNT_ID"), o365AccountId, 0);
			criteria = criteria.and(domainCrit);
					
			// Only domains delegated to the login for this tenant under app id 3 are allowed.
			ArrayList delegatedO365Domains = popupReqParams.getAuthObject().getDelegatedIamAppDomains(waadTenantId, new int[] {3});
			criteria = criteria.and(O365DelegationUtil.getO365DelegatedDomainCrit(delegatedO365Domains, waadDomainId, "user", "O365Users"));
		
			String searchText = popupReqParams.getSearchTxt();

			if(searchText != null && !searchText.equals("")) {
				searchText = searchText.replaceAll("\\\\", "\\\\\\\\");
				searchText = DBUtil.escapeDBWildChars(searchText);
				searchText = new StringBuilder("*").append(searchText).append("*").toString();
			} else {
				searchText = "";
			}
			
			if(!searchText.isEmpty()) {
				String[] escapeChars = new String[] {"\\"};
				// The M365 search matches DISPLAY_NAME or USER_PRINCIPAL_NAME, with the same
				// escaping and asterisk wrapping as the AD search.
				Criteria searchCriteria = new Criteria(Column.getColumn("O365Users", "DISPLAY_NAME"),CommonUtil.escapeString(searchText, escapeChars),2);
				searchCriteria = searchCriteria
								.or(new Criteria(Column.getColumn("O365Users", "USER_PRINCIPAL_NAME"),CommonUtil.escapeString(searchText, escapeChars),2));
				
				criteria = criteria.and(searchCriteria);
			}

			ADMPAuthObject authObject = popupReqParams.getAuthObject();
			boolean applyOURestriction = authObject.getApplyOURestriction(waadTenantId, "user");
			// Other queries that reuse the returned criteria do not get this OU restriction; only
			// m365UsersQuery receives it.
			if(applyOURestriction) {
				ArrayList authOUList = O365DelegationUtil.getAuthorizedOUList(authObject, waadTenantId);
				O365DelegationUtil.addOURestrictionToQuery(authOUList, null, null, false, waadDomainId,m365UsersQuery,"user","O365Users");
			}

			// Narrows rows to the generation criteria the refresh listener supplies for the
			// ALL_USERS report of this account. A null result adds nothing.
			Long reportId = ReportHandler.getReportId("ALL_USERS");
			Criteria reportGenIdCriteria = O365ReportRefreshListener.O365ReportGenerationIdCriteria(o365AccountId, reportId);
			
			if(reportGenIdCriteria != null) {
				criteria = criteria.and(reportGenIdCriteria);
			}
			
		} catch(Exception e) {
			e.printStackTrace();			
		}
		return criteria;
	}

	/**
	 * Joins O365Users to the AD user table on IMMUTABLE_ID equal to the domain's mapping
	 * attribute, using the caller's join type. It then replaces the query's criteria with the M365
	 * criteria plus the AD domain and IS_DELETED conditions. Exceptions are printed and leave the
	 * query as built so far.
	 */
	public static void setCriteriaForM365HybridUsers(String domainName,SelectQuery m365HybridUsersQuery,Criteria m365UsersCriteria,int joinType) {
		try {
			Hashtable keyProps = O365MgmtHandlerUtil.getADO365MappingKeyPropsFromDomainName(domainName);
			
			String mapKey = (String) keyProps.get("ATTRIB_COLUMN_NAME");
			if(mapKey != null) {
				Join join = new Join("O365Users","ADSMUserGeneralDetails",new String[]{"IMMUTABLE_ID"},new String[]{mapKey},joinType);
				m365HybridUsersQuery.addJoin(join);
			}

			m365UsersCriteria = m365UsersCriteria.and(new Criteria(Column.getColumn("ADSMUserGeneralDetails", "DOMAIN_NAME"), domainName, 0));
			m365UsersCriteria = m365UsersCriteria.and(new Criteria(Column.getColumn("ADSMUserGeneralDetails", "IS_DELETED"),1, 0));
			m365HybridUsersQuery.setCriteria(m365UsersCriteria);			
		} catch(Exception e) {
			e.printStackTrace();			
		}
	}
}
