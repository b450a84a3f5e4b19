package com.adventnet.sym.adsm.common.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Criteria that keep directory objects to delegated organizational units.
 */
public class OUUtil {

	/**
	 * Objects of the table (its DISTINGUISHED_NAME; a null table leaves the column unqualified) that lie under one of
	 * the map's OU DNs and under none of the child OU DNs listed for it. Null, no limit, for a null or empty map.
	 */
	public static Criteria getOUCriteriaForExludedOus(String tableName, HashMap ouAndExcludeMap) {
		if (ouAndExcludeMap == null || ouAndExcludeMap.isEmpty()) {
			return null;
		}
		Column dn = Column.getColumn(tableName, "DISTINGUISHED_NAME");
		Criteria ouCrit = null;
		for (Iterator it = ouAndExcludeMap.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			Criteria crit = new Criteria(dn, "," + entry.getKey(), QueryConstants.ENDS_WITH, false);
			if (entry.getValue() != null) {
				for (Object excluded : (List) entry.getValue()) {
					crit = crit.and(new Criteria(dn, "," + excluded, QueryConstants.ENDS_WITH, false).negate());
				}
			}
			ouCrit = ouCrit == null ? crit : ouCrit.or(crit);
		}
		return ouCrit;
	}
}
