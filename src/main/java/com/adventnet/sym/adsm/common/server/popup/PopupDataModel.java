package com.adventnet.sym.adsm.common.server.popup;

/**
 * One data model of a popup (a row of ADMPPopupDataModel): the custom view module whose columns it shows, whether one
 * or many rows are picked ("single" / "multiple"), and the FillDataModel class that fills it.
 */
public class PopupDataModel {

	private final String moduleName;
	private final String isSingleOrMultiple;
	private final String dataSource;

	public PopupDataModel(String moduleName, String isSingleOrMultiple, String dataSource) {
		this.moduleName = moduleName;
		this.isSingleOrMultiple = isSingleOrMultiple;
		this.dataSource = dataSource;
	}

	public String getModuleName() {
		return moduleName;
	}

	public String getIsSingleOrMultiple() {
		return isSingleOrMultiple;
	}

	public String getDataSource() {
		return dataSource;
	}
}
