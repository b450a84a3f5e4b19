/*
 * Builds SQL text for select, join, insert, update and delete requests from table names, column
 * maps and criteria maps, then runs it through the shared run helper. Every table or column name
 * passes through name, which keeps the security utility's checked result and throws when it is
 * rejected. Each value is added to a parameter list in the same order its placeholder is appended.
 * run turns result rows into maps keyed by lower-case column label. Inserts use RETURNING *, so
 * the stored row comes back in that same form.
 */
package com.me.apm.tpiservice.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.me.opmanager.service.tpiservice.dao.TPIJoinModel;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs the record operations of TPIGenericDao over the monitoring database. Table and column names
 * must be plain names (they become part of the SQL text); values are always bound as parameters.
 * A failing statement is logged; queries then answer null, writes do nothing.
 */
public class TPIQueryProcessor {

	/**
	 * run writes each failing SQL text and its exception here at SEVERE.
	 */
	private static final Logger RDBLOGERR = Logger.getLogger("com.adventnet.opmanager.tpilogerr");

	public static List<Map<String, Object>> queryRecords(String tableName) {
		return queryRecordsWithCriteria(tableName, null);
	}

	/** Rows whose columns equal every criteria value (a null value matches NULL). */
	public static List<Map<String, Object>> queryRecordsWithCriteria(String tableName, Map<String, Object> criteriaMap) {
		// where fills params as it appends placeholders, so the same list must go to run with the
		// query.
		List<Object> params = new ArrayList<>();
		return run("SELECT * FROM " + name(tableName) + where(criteriaMap, params), params);
	}

	public static List<Map<String, Object>> queryRecordsWithColumns(String tableName, List<String> columnNames) {
		StringBuilder columns = new StringBuilder();
		for (String column : columnNames) {
			// The separator depends on whether anything has been appended yet; for columns [a, b]
			// this gives "SELECT a, b FROM t".
			columns.append(columns.length() == 0 ? "" : ", ").append(name(column));
		}
		return run("SELECT " + columns + " FROM " + name(tableName), new ArrayList<>());
	}

	/** The tables joined on the models' conditions; each model must name two of the tables. */
	public static List<Map<String, Object>> joinTablesAndQueryRecord(String[] tables, TPIModelList<TPIJoinModel> joins) {
		StringBuilder query = new StringBuilder("SELECT * FROM ");
		for (int i = 0; i < tables.length; i++) {
			query.append(i == 0 ? "" : ", ").append(name(tables[i]));
		}
		List<String> tableList = Arrays.asList(tables);
		String separator = " WHERE ";
		// A null joins list counts as empty, giving the plain cross product of the tables with no
		// WHERE.
		for (TPIJoinModel join : joins == null ? new TPIModelList<TPIJoinModel>() : joins) {
			// Membership is checked on the raw names before name validates them, so a join must
			// spell each table exactly as it appears in tables.
			if (!tableList.contains(join.getLeftTable()) || !tableList.contains(join.getRightTable())) {
				throw new IllegalArgumentException("Join on a table not queried: " + join.getLeftTable() + ", " + join.getRightTable());//No I18N
			}
			query.append(separator).append(name(join.getLeftTable())).append('.').append(name(join.getLeftColumn()))
					.append(" = ").append(name(join.getRightTable())).append('.').append(name(join.getRightColumn()));
			// The first condition opens with WHERE and later ones are joined by AND, e.g. "...
			// WHERE a.x = b.y AND b.z = c.w".
			separator = " AND ";
		}
		return run(query.toString(), new ArrayList<>());
	}

	public static void updateRecord(String tableName, Map<String, Object> updateValues, Map<String, Object> criteriaMap) {
		List<Object> params = new ArrayList<>();
		StringBuilder query = new StringBuilder("UPDATE ").append(name(tableName)).append(" SET ");
		for (Map.Entry<String, Object> entry : updateValues.entrySet()) {
			// SET values enter params before where adds criteria values, matching the order of the
			// ? marks in the text.
			query.append(params.isEmpty() ? "" : ", ").append(name(entry.getKey())).append(" = ?");
			params.add(entry.getValue());
		}
		// A null or empty criteria map updates every row of the table.
		query.append(where(criteriaMap, params));
		run(query.toString(), params);
	}

	public static void deleteRecord(String tableName, Map<String, Object> criteria) {
		List<Object> params = new ArrayList<>();
		// A null or empty criteria map deletes every row of the table.
		run("DELETE FROM " + name(tableName) + where(criteria, params), params);
	}

	public static void addRecord(String tableName, Map<String, Object> values) {
		addAndFetchRecord(tableName, values);
	}

	public static void addRecords(String tableName, List<Map<String, Object>> values) {
		// Each row is its own INSERT; a failing statement is logged and the loop goes on, but a
		// rejected name throws and stops it, leaving earlier rows stored.
		for (Map<String, Object> row : values) {
			addAndFetchRecord(tableName, row);
		}
	}

	/** The row as stored, generated columns included; null when the insert failed. */
	public static Map<String, Object> addAndFetchRecord(String tableName, Map<String, Object> values) {
		List<Object> params = new ArrayList<>();
		StringBuilder columns = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			columns.append(params.isEmpty() ? "" : ", ").append(name(entry.getKey()));
			// columns and marks grow in step, so {a=1, b=2} gives "(a, b) VALUES (?, ?)" with
			// params [1, 2].
			marks.append(params.isEmpty() ? "?" : ", ?");
			params.add(entry.getValue());
		}
		List<Map<String, Object>> rows = run("INSERT INTO " + name(tableName) + " (" + columns + ") VALUES (" + marks + ") RETURNING *", params);
		// run answers null on failure, and an empty result is also mapped to null.
		return rows == null || rows.isEmpty() ? null : rows.get(0);
	}

	/**
	 * Adds the primary table's row, then the foreign table's row with foreignKeyColumn set to the
	 * primary row's value of that column. Answers the primary row as stored.
	 */
	public static Map<String, Object> addRecordToPrimaryAndForeignTables(String primaryTable, String foreignKeyColumn, String foreignTable,
			Map<String, Map<String, Object>> tableNamesVsColumnsAndValues) {
		// The primary row goes in first because the foreign row needs one of its stored values,
		// such as a generated key.
		Map<String, Object> primaryRow = addAndFetchRecord(primaryTable, tableNamesVsColumnsAndValues.get(primaryTable));
		// If the primary insert fails, nothing is written to the foreign table and null is
		// returned.
		if (primaryRow != null) {
			Map<String, Object> foreignValues = new LinkedHashMap<>(tableNamesVsColumnsAndValues.get(foreignTable));
			// run keys rows by lower-case label, so a key column named ID is read back as id.
			foreignValues.put(foreignKeyColumn, primaryRow.get(foreignKeyColumn.toLowerCase()));
			addAndFetchRecord(foreignTable, foreignValues);
		}
		return primaryRow;
	}

	/**
	 * Caller-written SQL is run as given; only params are bound, and a null list counts as no
	 * parameters.
	 */
	public static List<Map<String, Object>> getQueryOutput(String query, List<Object> params) {
		return run(query, params == null ? new ArrayList<>() : params);
	}

	/**
	 * Criteria values are appended after any already in params, in map order; {host=x, port=null}
	 * gives " WHERE host = ? AND port IS NULL" and adds only x.
	 */
	private static String where(Map<String, Object> criteria, List<Object> params) {
		if (criteria == null || criteria.isEmpty()) {
			return "";
		}
		StringBuilder where = new StringBuilder(" WHERE ");
		boolean first = true;
		for (Map.Entry<String, Object> entry : criteria.entrySet()) {
			where.append(first ? "" : " AND ").append(name(entry.getKey()));
			first = false;
			// A null value becomes IS NULL with no placeholder, because = NULL never matches in
			// SQL.
			if (entry.getValue() == null) {
				where.append(" IS NULL");
			} else {
				where.append(" = ?");
				params.add(entry.getValue());
			}
		}
		return where.toString();
	}

	private static String name(String name) {
		// The checked name returned by the utility is what goes into the SQL; a null answer means
		// the pattern rejected the argument.
		String checked = AMSecurityUtil.matchColumnNamePattern(name);
		if (checked == null) {
			throw new IllegalArgumentException("Not a plain table or column name: " + name);//No I18N
		}
		return checked;
	}

	/** Rows keyed by lower-case column label; a statement giving no rows answers an empty list. */
	private static List<Map<String, Object>> run(String query, List<Object> params) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			// JDBC parameter indexes start at 1, hence i + 1.
			for (int i = 0; i < params.size(); i++) {
				ps.setObject(i + 1, params.get(i));
			}
			List<Map<String, Object>> rows = new ArrayList<>();
			// execute answers true only when the statement produced a result set; updates, deletes
			// and inserts without RETURNING leave rows empty.
			if (ps.execute()) {
				rs = ps.getResultSet();
				ResultSetMetaData meta = rs.getMetaData();
				while (rs.next()) {
					Map<String, Object> row = new LinkedHashMap<>();
					for (int i = 1; i <= meta.getColumnCount(); i++) {
						// Labels are lower-cased so keys look the same whatever case the database
						// reports.
						row.put(meta.getColumnLabel(i).toLowerCase(), rs.getObject(i));
					}
					rows.add(row);
				}
			}
			return rows;
		} catch (SQLException e) {
			RDBLOGERR.log(Level.SEVERE, "TPIQueryProcessor | Failed: " + query, e);//No I18N
			return null;
		} finally {
			// Runs on every path, including the null answer after a failure; rs may still be null
			// here.
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}
}
