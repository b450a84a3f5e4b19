/*
 * Holds the two table and column pairs of one equality join; all four names are final, set once by
 * the constructor and returned unchanged by the getters.
 */
package com.adventnet.me.opmanager.service.tpiservice.dao;

/** One join condition: leftTable.leftColumn = rightTable.rightColumn. */
public class TPIJoinModel {

	private final String leftTable;
	private final String leftColumn;
	private final String rightTable;
	private final String rightColumn;

	/**
	 * The names are neither checked nor trimmed; a null is kept as given.
	 */
	public TPIJoinModel(String leftTable, String leftColumn, String rightTable, String rightColumn) {
		this.leftTable = leftTable;
		this.leftColumn = leftColumn;
		this.rightTable = rightTable;
		this.rightColumn = rightColumn;
	}

	public String getLeftTable() {
		return leftTable;
	}

	public String getLeftColumn() {
		return leftColumn;
	}

	public String getRightTable() {
		return rightTable;
	}

	public String getRightColumn() {
		return rightColumn;
	}
}
