/*
 * Decides whether a column's values should be hidden, by its name, by its DATA_TYPE in the
 * ColumnDetails table, or by its JDBC type code.
 */
package com.adventnet.sym.adsm.common.server.sql;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.Types;
import java.util.Iterator;

import org.apache.commons.lang.StringUtils;

public class ColumnVisibiltyHandler {
	/**
	 * A null header throws; "password" in any case returns true. Otherwise a ColumnDetails row for
	 * the name, narrowed to tableName when non-empty, decides: true only for DATA_TYPE "SCHAR".
	 */
	static boolean shouldHideValue(String header,String tableName,int type) throws Exception {
		if(header==null)
		{
			throw new Exception("Query not allowed");
		}
		if(header!=null && header.equalsIgnoreCase("password")) {
			return true;
		}  
		Criteria criteria = new Criteria(Column.getColumn("ColumnDetails", "COLUMN_NAME"), header, 2);
		Join join = new Join("ColumnDetails", "TableDetails", new String[] {
				"TABLE_ID" 
				}, new String[] {
				"TABLE_ID" 
				}, 2);
		SelectQuery query = new SelectQueryImpl(Table.getTable("ColumnDetails"));
		query.addJoin(join);		
		if(!StringUtils.isEmpty(tableName))
		{
			criteria = criteria.and(Column.getColumn("TableDetails", "TABLE_NAME"), tableName, 2);
		}
		query.setCriteria(criteria);
		query.addSelectColumn(Column.getColumn("ColumnDetails", "*"));		
		DataObject dataObject = DataAccess.get(query);
		Iterator<Row> iterator = dataObject.getRows("ColumnDetails");		
		// Only the first row is checked, so without a tableName a name present in several tables
		// takes whichever row comes first.
		if(iterator.hasNext())
		{
			Row r = iterator.next();
			String dataType = (String) r.get("DATA_TYPE");
			if(dataType.equals("SCHAR"))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			// No metadata row falls back to the JDBC type passed in.
			return isCharType(type);
		}	
	}


	/**
	 * Every type not listed, such as Types.VARCHAR or Types.OTHER, returns true.
	 */
	static boolean isCharType(int type)	{	
		switch (type)  {  
		case Types.BIT:
		case Types.TINYINT:
		case Types.BIGINT:
		case Types.NUMERIC:
		case Types.DECIMAL:
		case Types.INTEGER:
		case Types.SMALLINT:
		case Types.FLOAT:
		case Types.REAL:
		case Types.DOUBLE:
		case Types.BOOLEAN:
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
		case Types.TIME_WITH_TIMEZONE:
		case Types.TIMESTAMP_WITH_TIMEZONE:
			return false;
		}
		return true;      
	}

}
