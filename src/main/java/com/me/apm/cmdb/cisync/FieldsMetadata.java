package com.me.apm.cmdb.cisync;

/**
 * Where one identifying field of a monitor is read from: the attribute, the name the help desk knows
 * the field by, the value column, the column holding the resource ID and the column holding the
 * attribute ID ("-1" when the table has none), and the field's place in the identifier.
 */
public class FieldsMetadata {

	private final String attributeId;
	private final String hdFieldName;
	private final String columnName;
	private final String resIdColumnName;
	private final String attrIdColumnName;
	private int attrOrder;

	/** The flag (false from every caller in this tree) is not read. */
	public FieldsMetadata(String attributeId, String hdFieldName, String columnName, String resIdColumnName, String attrIdColumnName, boolean flag) {
		this.attributeId = attributeId;
		this.hdFieldName = hdFieldName;
		this.columnName = columnName;
		this.resIdColumnName = resIdColumnName;
		this.attrIdColumnName = attrIdColumnName;
	}

	public String getAttributeId() {
		return attributeId;
	}

	public String getHdFieldName() {
		return hdFieldName;
	}

	public String getColumnName() {
		return columnName;
	}

	public String getResIdColumnaName() {
		return resIdColumnName;
	}

	public String getAttrIdColumnName() {
		return attrIdColumnName;
	}

	public int getAttrOrder() {
		return attrOrder;
	}

	public void setAttrOrder(int attrOrder) {
		this.attrOrder = attrOrder;
	}
}
