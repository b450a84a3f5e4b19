/*
 * Helpers that turn a UI table request, held in a JSONObject, into a data-engine search and run
 * it. They also read advanced search options from the database and narrow a search to one account.
 * getSearchDEParams maps time range, paging, sorting and search text into DEParams, and
 * getThreatSearchDataDE runs that query. Several methods write back into the request object: the
 * total hit count, and the normalized domainName.
 */
package com.adventnet.sym.adsm.asa.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.asa.common.ASAAccounts;
import com.adventnet.sym.adsm.asa.core.AsaAccount;
import com.adventnet.sym.adsm.auditing.server.threat.util.ThreatDataUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.calvodex.dataengine.controller.DE;
import com.calvodex.dataengine.controller.view.DEParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.lucene.queryparser.classic.QueryParserBase;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AsaSearchUtil {
	private static final Logger LOGGER = LoggerFactory.getLogger(AsaSearchUtil.class);

	/**
	 * toTime and fromTime are read as strings and parsed, so a numeric JSON value there would fail
	 * the String cast. The defaults give a range from 0 to one second before now, in epoch
	 * seconds.
	 */
	public static DEParams getSearchDEParams(JSONObject tableInputParams, String advSearchCriteria, Long cvId, Boolean isAllRows) {
		DEParams deParams = new DEParams();
		deParams.viw.element_id = cvId;
		deParams.viw.to_time = tableInputParams.has("toTime")
				? Long.parseLong((String) tableInputParams.get("toTime"))
				: ((System.currentTimeMillis() / 1000) - 1);
		deParams.viw.from_time = tableInputParams.has("fromTime")
				? Long.parseLong((String) tableInputParams.get("fromTime"))
				: 0L;

		// Unboxes isAllRows, so it must not be null. For paging, startValue "26" and rangeValue
		// "25" give row_from 26 and page_size 25. A missing key yields "" and a
		// NumberFormatException.
		if (!isAllRows) {
			deParams.viw.rtable.page_size = Integer.parseInt(tableInputParams.optString("rangeValue"));
			deParams.viw.rtable.row_from = Integer.parseInt(tableInputParams.optString("startValue"));
		} else {
			deParams.viw.rtable.page_size = Integer.MAX_VALUE;
			deParams.viw.rtable.row_from = 1;
		}

		// An empty sortColumn adds no sort. Without a sortOrder, sorting is descending.
		if (tableInputParams.has("sortColumn")) {
			String sortCol = tableInputParams.optString("sortColumn");
			if (sortCol != null && !sortCol.isEmpty()) {
				deParams.viw.query.sort_col_list.add(sortCol);
				deParams.viw.query.sort_col_order.add(tableInputParams.optString("sortOrder", "desc"));
			}
		}
		if (advSearchCriteria != null && !advSearchCriteria.isEmpty()) {
			deParams.viw.query.search_text = advSearchCriteria;
		}

		return deParams;
	}

	public static ArrayList<HashMap<String, ArrayList<HashMap<String, Object>>>> getThreatSearchDataDE(
			JSONObject tableInputParams,
			ArrayList<HashMap<String, Object>> tableAllColumnList,
			String advSearchCriteria) throws Exception {

		// Always requests a single page (isAllRows false), so startValue and rangeValue are
		// required, and cvId must be readable as a long.
		HashMap<String, Object> result = DE.reportViewActions().getQueryResult(
				getSearchDEParams(tableInputParams, advSearchCriteria, tableInputParams.getLong("cvId"), false),
				tableAllColumnList);
		// Stores the total hit count back into the request so the caller can read it alongside the
		// returned page of rows.
		tableInputParams.put("totalCount", ((Integer) result.get("totalHits")).intValue());
		return (ArrayList<HashMap<String, ArrayList<HashMap<String, Object>>>>) result.get("rowsList");
	}

	/**
	 * Returns a map from COLUMN_NAME to OPTION_TO_SELECT. A later row with the same COLUMN_NAME
	 * overwrites an earlier one. On any error it logs and returns the entries collected so far,
	 * possibly none.
	 */
	public static HashMap<String, Object> getAdvSelectOptions() {
		HashMap<String, Object> retMap = new HashMap<>();
		Criteria criteria = new Criteria(Column.getColumn("AUDAdvAsaOptSelectionTable", "COLUMN_NAME"), null, 1);
		SelectQuery query = new SelectQueryImpl(Table.getTable("AUDAdvAsaOptSelectionTable"));
		query.setCriteria(criteria);
		query.addSelectColumn(Column.getColumn(null, "*"));

		try {
			DataObject dataObj = CommonUtil.getAsaPersistence().get(query);
			if (!dataObj.isEmpty()) {
				Iterator<?> it = dataObj.getRows("AUDAdvAsaOptSelectionTable");
				while (it.hasNext()) {
					Row row = (Row) it.next();
					retMap.put(row.getString("COLUMN_NAME"), row.getString("OPTION_TO_SELECT"));
				}
			}
		} catch (Exception e) {
			LOGGER.error("Error getting advanced select options", e);
		}
		return retMap;
	}

	/**
	 * Normalizes domainName in place: any case of "All" becomes "All" and the method returns null;
	 * otherwise the value is parsed as an account id and stored back as a long. A missing
	 * domainName makes opt return null and the toString call throw.
	 */
	public static AsaAccount getAsaAccount(JSONObject tableInputParams) {

		// Fetch account id or All accounts from the table input params
		Object domainName = tableInputParams.opt("domainName");
		if (domainName.toString().equalsIgnoreCase("All")) {
			tableInputParams.put("domainName", "All");
			return null;
		}
		long accId = Long.parseLong(domainName.toString());
		tableInputParams.put("domainName", accId);

		return ASAAccounts.getAccount(accId);
	}

	/**
	 * Only an exact "All" leaves the criteria unchanged. Otherwise the account's name is turned
	 * into an ACCOUNT_NAME clause. With current criteria X and account clause C, the result is (X)
	 * and (C) joined by Lucene's AND operator; with empty criteria it is just C. currentCriteria
	 * must not be null.
	 */
	public static String setAccountCriteriaForDE(JSONObject tableInputParams, String currentCriteria) {
		if (tableInputParams.opt("domainName").toString().equals("All")) {
			return currentCriteria;
		}

		AsaAccount account = getAsaAccount(tableInputParams);

		// Get the account name from the account object
		String accountName = account.getAccountName();

		// Build the criteria string with the account name
		String accountNameCriteria = ThreatDataUtil.buildQueryClauseStr("ACCOUNT_NAME",
				new String[] { accountName }, 1, false, true);

		// If currentCriteria is empty, return the account name criteria, otherwise combine both
		return currentCriteria.isEmpty() ? accountNameCriteria
				: "(" + currentCriteria + ")" + QueryParserBase.AND_OPERATOR + "(" + accountNameCriteria + ")";
	}


}
