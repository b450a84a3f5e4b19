package com.me.apm.cmdb.cisync.SDPOD;

import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.me.apm.cmdb.cisync.FieldsMetadata;

import java.util.List;

/** Helpers for reading the identifying fields of monitors. */
public class SDPODCISyncUtil {

	/** Whether the text is a whole number (an attribute ID rather than a column name). */
	public static boolean isNumber(String text) {
		return text != null && text.matches("-?\\d+");
	}

	/**
	 * SELECT of the resource ID (first column) and each field's column under the field's help-desk
	 * name, for the resource IDs bound to the count placeholders. A resource ID column of
	 * AM_ManagedObject joins that table on the resource name (InetService names it NAME).
	 */
	public static String getQueryForFields(String tableName, int resIdCount, List<FieldsMetadata> fields) {
		String table = AMSecurityUtil.matchTableNamePattern(tableName);
		String resIdColumn = AMSecurityUtil.matchColumnNamePattern(fields.get(0).getResIdColumnaName());
		StringBuilder query = new StringBuilder("SELECT ").append(resIdColumn);
		for (FieldsMetadata field : fields) {
			query.append(", ").append(AMSecurityUtil.matchColumnNamePattern(field.getColumnName()))
					.append(" AS \"").append(field.getHdFieldName().replace("\"", "")).append('"');
		}
		query.append(" FROM ").append(table);
		if (resIdColumn.startsWith("AM_ManagedObject.")) {
			query.append(" JOIN AM_ManagedObject ON AM_ManagedObject.RESOURCENAME = ").append(table)
					.append("InetService".equalsIgnoreCase(table) ? ".NAME" : ".RESOURCENAME");
		}
		return query.append(" WHERE ").append(resIdColumn).append(DBQueryUtil.getInPreparedStmt(resIdCount)).toString();
	}

	/**
	 * As getQueryForFields, for a raw data table holding one row per collection: the rows come
	 * oldest first, so the latest value is the last one read.
	 */
	public static String getQueryForConfigRawDataTable(String tableName, int resIdCount, List<FieldsMetadata> fields) {
		return getQueryForFields(tableName, resIdCount, fields) + " ORDER BY COLLECTIONTIME";
	}
}
