/*
 * Builds a DEParams query description for a compliance report out of a request-style parameter
 * map, and rewrites SQL-like search text into the data engine's search form. The time range comes
 * from the first and last "inputParams" entries, and the domain is read from the numeric prefix of
 * the table name. Paging and sorting are applied only when their keys are present.
 */
package com.adventnet.sym.adsm.auditing.webclient.compliance;

import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.calvodex.dataengine.controller.DE;
import com.calvodex.dataengine.controller.view.DEParams;

import java.util.ArrayList;
import java.util.HashMap;

public class ComplianceDEReportHandler
{
	/**
	 * Preconditions: "inputParams" is a non-empty list of HashMaps, and its first entry's
	 * tableName holds an underscore with a number before it. "from" is read from the first entry
	 * and "to" from the last, so several entries together span one range. For example, tableName
	 * "12_events" gives domain 12, whose flat and DNS name lists are joined with OR.
	 */
	public static DEParams getDEParams(final HashMap inputParamsMap, final long cvId) {
		final HashMap inputMap = new HashMap();
		final ArrayList inpParamsArr = (ArrayList)inputParamsMap.get("inputParams");
		inputMap.put("from", ((HashMap)inpParamsArr.get(0)).get("from"));
		inputMap.put("to", ((HashMap)inpParamsArr.get(inpParamsArr.size() - 1)).get("to"));
		inputMap.put("tableName", ((HashMap)inpParamsArr.get(0)).get("tableName"));
		final DEParams deParams = new DEParams();
		deParams.viw.element_id = cvId;
		final String tableName = (String)inputMap.get("tableName");
		final String domain_id = tableName.substring(0, tableName.indexOf("_"));
		final Long domainId = Long.parseLong(domain_id);
		final HashMap<String, String> domainMap = DomainHandler.getConfiguredDomainFromDomainID(domainId);
		deParams.viw.domain_flat_name = DE.drGeneralQueryParser().parseCommaToLogicalOperator(domainMap.get("DomainFlatNameList"), "OR", true, true);
		deParams.viw.domain_dns_name = DE.drGeneralQueryParser().parseCommaToLogicalOperator(domainMap.get("domainDnsNameList"), "OR", true, true);
		if (inputMap.containsKey("to")) {
			deParams.viw.to_time = Long.valueOf((String)inputMap.get("to"));
		}
		else {
			deParams.viw.to_time = System.currentTimeMillis() / 1000L - 1L;
		}
		if (inputMap.containsKey("from")) {
			deParams.viw.from_time = Long.valueOf((String)inputMap.get("from"));
		}
		else {
			deParams.viw.from_time = 0L;
		}
		if (inputParamsMap.containsKey("offset")) {
			// The offset is zero-based but row_from is one-based: an offset of "0" gives row 1,
			// and "25" gives row 26.
			deParams.viw.rtable.row_from = Integer.valueOf((String)inputParamsMap.get("offset")) + 1;
		}
		if (inputParamsMap.containsKey("limit")) {
			deParams.viw.rtable.page_size = Integer.valueOf((String)inputParamsMap.get("limit"));
		}
		if (inputParamsMap.containsKey("orderBy")) {
			// orderBy must be "column direction" separated by a single space, such as "time desc";
			// with no space, orderBy[1] throws ArrayIndexOutOfBoundsException.
			final String[] orderBy = ((String)inputParamsMap.get("orderBy")).split(" ");
			deParams.viw.query.sort_col_list.add(orderBy[0]);
			deParams.viw.query.sort_col_order.add(orderBy[1]);
		}
		return deParams;
	}
	
	/**
	 * Turns a SQL LIKE clause into colon-and-star form, for example "name LIKE '%adm%'" becomes
	 * "name:*adm*"; every quote is removed, including quotes inside values.
	 */
	public static String getDESearchCriteria(String searchCriteria) {
		searchCriteria = searchCriteria.replaceAll(" LIKE ", ":");
		searchCriteria = searchCriteria.replaceAll("'", "");
		searchCriteria = searchCriteria.replaceAll("%", "*");
		return searchCriteria;
	}
}
