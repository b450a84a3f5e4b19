package com.adventnet.sym.adsm.common.server.sql;

import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Utility class containing all necessary validation needed before running a query.
 * To avoid SQL injection,query should validate all the parameter provided by the user, which includes table name and column name.
 */
public class SqlQueryValidator {
	
	/**
	 * Validates the column's existence in the provided tables. To confirm the column, table name is provided as an argument
	 * @param column Column to be validated, can be provided in the format of TableName.ColumnName or just ColumnName
	 * @param tableList name of the tables to be validated
	 * @param extraColumnList If there is any alias/column name from previous DB operation(JOIN/UNION etc), these should also be checked while validating
	 * @param checkTableName boolean to check if the table name provided is matching with the table details; set it to false if using multiple subquery joins
	 * @throws QueryValidationException if exception/error occurs while trying to validating the provided column
	 */
	public static void isValidColumn(final String column, final List<String> tableList, final List<String> extraColumnList, final boolean checkTableName) throws QueryValidationException {
		// A null column is reported as QueryValidationException wrapping the NullPointerException.
		try {
			Objects.requireNonNull(column);
		} catch (final NullPointerException e) {
			final String errorMessage = "Got NULL as column name while validating column";
			throw new QueryValidationException(errorMessage, e);
		}
		
		final String columnName;
		// If possible columns are collated as TABLENAME.COLUMN_NAME
		// Add an extra validation on the table name
		if(column.contains(".")) {
			// Only TABLE.COLUMN is accepted. "s.t.c" gives three parts and "t." gives one, so both
			// are rejected.
			final String[] array = column.split("\\.");
			if(array.length != 2) {
				final String errorMessage = "Cannot parse the column name properly, check the provided column : "+column;
				throw new QueryValidationException(errorMessage);
			}
			final String tableName = array[0];
			// The prefix is compared case-insensitively, and only when checkTableName is true and
			// tableList is not null.
			if(checkTableName &&(tableList != null && tableList.stream().noneMatch(tableName::equalsIgnoreCase))) {
				final String errorMessage = "Table Name doesn't match. Column: "+column+" TableList: "+tableList;
				throw new QueryValidationException(errorMessage);
			}
			columnName = array[1];
		}
		else {
			columnName = column;
		}
		
		
		// Holds the column names of every listed table. A table with no definition aborts
		// validation instead of being skipped. With no tables and no extra columns this list stays
		// empty and every column is rejected.
		final List<String> expectedColumnsList = new ArrayList<>();
		try {
			if(tableList != null) {
				for (final String table : tableList) {
					final TableDefinition tableDefinition = MetaDataUtil.getTableDefinitionByName(table);
					Objects.requireNonNull(tableDefinition);
					expectedColumnsList.addAll(tableDefinition.getColumnNames());
				}
			}
		} catch (MetaDataException | NullPointerException e1) {
			final String errorMessage = String.format("Failed while validating column: %s, cannot get details of one of the tables: %s", column,tableList);
			throw new QueryValidationException(errorMessage,e1);
		}
		
		if(extraColumnList != null) {
			expectedColumnsList.addAll(extraColumnList);
		}
		
		// Matches case-insensitively against the columns of any listed table, not only the table
		// named in the prefix.
		for (final String expectedColumnName : expectedColumnsList) {
			if(expectedColumnName.equalsIgnoreCase(columnName)) {
				// iff column name matches with column according to meta data return
				return;
			}
		}
		final String errorMessage = "Invalid column provided. Column: "+column;
		throw new QueryValidationException(errorMessage);
	}
	
	/**
	 * Validates the column's existence in the provided tables. To confirm the column, table name is provided as an argument
	 * Calls one of the overload function internally with the list of table, extra column list as null
	 * @param column Column to be validated
	 * @param table name of the table in which column is expected
	 * @throws QueryValidationException if exception/error occurs while trying to validating the provided column
	 */
	public static void isValidColumn(final String column, final String table) throws QueryValidationException {
		// Wraps the single table in a one-element list and keeps the table-name check on.
		isValidColumn(column, Collections.singletonList(table),null,true);
	}
	
	/**
	 * Validates the column's existence in the provided tables. To confirm the column, table name is provided as an argument
	 * Calls one of the overload function internally with the extra column list as null
	 * @param column Column to be validated
	 * @param tableList name of the tables to be validated
	 * @throws QueryValidationException if exception/error occurs while trying to validating the provided column
	 */
	public static void isValidColumn(final String column, final List<String> tableList) throws QueryValidationException {
		isValidColumn(column, tableList,null,true);
	}
	
	/**
	 * Validates the column's existence in the provided tables. To confirm the column, table name is provided as an argument
	 * Calls one of the overload function internally
	 * @param column Column to be validated
	 * @param tableList name of the tables to be validated
	 * @param extraColumnList If there is any alias/column name from previous DB operation(JOIN/UNION etc), these should also be checked while validating
	 * @throws QueryValidationException if exception/error occurs while trying to validating the provided column
	 */
	public static void isValidColumn(final String column, final List<String> tableList, final List<String> extraColumnList) throws QueryValidationException {
		isValidColumn(column, tableList, extraColumnList,true);
	}
	
	/**
	 * Validates if the provided table exists in the meta data information
	 * @param tableName Table name to be validated
	 * @throws QueryValidationException if exception/error while validating the table name
	 */
	public static void isValidTableName(final String tableName) throws QueryValidationException {
		// Only a thrown MetaDataException or NullPointerException counts as failure; the returned
		// definition is not inspected.
		if(tableName == null) {
			final String errorMessage = "NULL provided as table name";
			throw new QueryValidationException(errorMessage);
		}
		
		try {
			MetaDataUtil.getTableDefinitionByName(tableName);
		} catch (MetaDataException | NullPointerException e) {
			final String errorMessage = String.format("Failed to given table: %s",tableName);
			throw new QueryValidationException(errorMessage,e);
		}
	}
}
