/*
 * Builds delegation data for user roles. getActionDetails loads every ADAPUserRoleActions row
 * sorted by PRIORITY_ID and turns the rows into a tree of Hashtables. The tree starts at actions
 * whose PARENT_ID is 0, and each entry holds localized names and, where it has children, a
 * CHILD_LIST. getRoleDetails reads a role's name, description and mapped actions into JSON. The
 * one query result is reused at every recursion level, so the tree is built without further
 * queries on that table. Errors while building the tree are printed, and the list built so far is
 * returned.
 */
package com.adventnet.sym.adsm.common.server.admin.delegation;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class ADAPUserActionsHandler {

	private static Logger logger = Logger.getLogger("QueryLogger");

	public static ArrayList getActionDetails (HttpServletRequest request) {
		ArrayList<Hashtable> actionList = new ArrayList<Hashtable> ();
		try {
			SelectQuery query = new SelectQueryImpl(Table.getTable("ADAPUserRoleActions"));
			ArrayList<SortColumn> list = new ArrayList<SortColumn>();
			list.add(new SortColumn(Column.getColumn("ADAPUserRoleActions","PRIORITY_ID"), true));
			query.addSortColumns(list);
			query.addSelectColumn(Column.getColumn("ADAPUserRoleActions", "*"));
			DataObject dObj = CommonUtil.getPersistence().get(query);
			// The root level of the tree: actions whose PARENT_ID is 0.
			Criteria crit = new Criteria(Column.getColumn("ADAPUserRoleActions","PARENT_ID"), 0L, QueryConstants.EQUAL);
			AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
			actionList = getActionDetails (dObj, crit, rb);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return actionList;
	}

	/**
	 * Recursive step: each row matching crit records its localized name, raw name key and id.
	 * Unless its id is a skipped action, the method then recurses on rows whose PARENT_ID equals
	 * that id. A skipped action is dropped together with its whole subtree.
	 */
	public static ArrayList<Hashtable> getActionDetails (DataObject dObj, Criteria crit, AdventNetResourceBundle rb) {
		ArrayList<Hashtable> actionDetailsList = new ArrayList<Hashtable> ();
		try {
			Iterator it = dObj.getRows("ADAPUserRoleActions", crit);
			// The ids to skip come from DBObjectUtil.getUVHValues for these five keys and are
			// fetched again on every recursive call.
			Long[] skipActionIds = (Long []) DBObjectUtil.getUVHValues("ADAPUserRoleActions", new String[] {"ADAPUserRoleActions:action_id:3031",
					"ADAPUserRoleActions:action_id:3040","ADAPUserRoleActions:action_id:3068","ADAPUserRoleActions:action_id:128",
					"ADAPUserRoleActions:action_id:7"});
			ArrayList<Long> skipActionIdsList = new ArrayList<Long>(Arrays.asList(skipActionIds));
			while (it.hasNext()) {
				Hashtable<String, Object> actionDetails = new Hashtable<String, Object>();
				Row r = (Row) it.next();
				Long actionId = (Long) r.get("ACTION_ID");
				actionDetails.put("ACTION_NAME", rb.getString((String) r.get("ACTION_NAME")));
				actionDetails.put("ACTION_NAME_KEY", (String) r.get("ACTION_NAME"));
				actionDetails.put("ACTION_ID", actionId);
				boolean skip = false;
				for (int i = 0; i < skipActionIdsList.size(); i++) {
					// compareTo compares the Long values themselves, whereas == on boxed Longs
					// would compare object identity.
					if (actionId.compareTo(skipActionIdsList.get(i)) == 0) {
						skip = true;
						break;
					}
				}
				if (!skip) {
					Criteria childCrit = new Criteria(Column
							.getColumn("ADAPUserRoleActions", "PARENT_ID"), actionId, QueryConstants.EQUAL);
					ArrayList childActionsList = getActionDetails (dObj, childCrit, rb);
					// CHILD_LIST is set only when children exist, so leaf entries lack that key.
					if (childActionsList.size() > 0) {
						actionDetails.put("CHILD_LIST", childActionsList);
					}
					actionDetailsList.add(actionDetails);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return actionDetailsList;
	}

	public static JSONObject getRoleDetails (Long roleId) throws Exception {
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
		return getRoleDetails(roleId, rb);
	}
	public static JSONObject getRoleDetails (Long roleId, AdventNetResourceBundle rb) throws Exception {
		// Only the first ADAPUserRoles row is used; NAME and DESCRIPTION are resource keys
		// translated through rb.
		DataObject dObj = TDUtil.getRoleDetailsDO(roleId);
		JSONObject roleDetails = new JSONObject();
		Row row = dObj.getFirstRow("ADAPUserRoles");
		roleDetails.put("NAME", rb.getString((String) row.get("NAME")));
		roleDetails.put("DESCRIPTION", rb.getString((String) row.get("DESCRIPTION")));
		roleDetails.put("selectedActions", getRoleActions (dObj));
		return roleDetails;
	}

	/**
	 * Builds a comma-separated list of ACTION_ID::ACCESS_TYPE pairs, e.g. rows (3001, 1) and
	 * (3002, 2) give 3001::1,3002::2; with no mapping rows the result is an empty string.
	 */
	public static String getRoleActions (DataObject dObj) throws Exception {
		String selectedActions = "";
		Iterator it = dObj.getRows("ADAPRoleActionMapping");
		while (it.hasNext()) {
			Row row = (Row) it.next();
			// The != test compares references with the empty literal, which matches only the
			// initial value; after the first row, selectedActions is a newly built string, so the
			// comma branch is taken.
			selectedActions = (selectedActions != "") ? (selectedActions + "," + String.valueOf((Long) row.get("ACTION_ID")) + "::" + String.valueOf((Integer) row.get("ACCESS_TYPE")))
			: (String.valueOf((Long) row.get("ACTION_ID")) + "::" + String.valueOf((Integer) row.get("ACCESS_TYPE"))); //No I18N
		}
		return selectedActions;
	}
}
