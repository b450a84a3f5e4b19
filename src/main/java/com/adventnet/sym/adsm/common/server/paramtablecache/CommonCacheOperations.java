package com.adventnet.sym.adsm.common.server.paramtablecache;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * Reading and writing one parameter of a table of PARAM_NAME / PARAM_VALUE rows, for the
 * parameter caches.
 */
public abstract class CommonCacheOperations {

	/** The stored value, or null when the table has no such parameter. */
	protected String readParam(String tableName, String paramName) throws Exception {
		DataObject dobj = DataAccess.get(tableName, new Criteria(Column.getColumn(tableName, "PARAM_NAME"), paramName, 0));
		return dobj.isEmpty() ? null : (String) dobj.getFirstValue(tableName, "PARAM_VALUE");
	}

	/** Adds or updates the parameter's row. */
	protected void writeParam(String tableName, String paramName, String paramValue) throws Exception {
		DataObject dobj = DataAccess.get(tableName, new Criteria(Column.getColumn(tableName, "PARAM_NAME"), paramName, 0));
		if (dobj.isEmpty()) {
			Row row = new Row(tableName);
			row.set("PARAM_NAME", paramName);
			row.set("PARAM_VALUE", paramValue);
			dobj.addRow(row);
			DataAccess.add(dobj);
		} else {
			Row row = dobj.getFirstRow(tableName);
			row.set("PARAM_VALUE", paramValue);
			dobj.updateRow(row);
			DataAccess.update(dobj);
		}
	}
}
