package com.adventnet.sym.adsm.common.server.popup;

import com.adventnet.sym.adsm.common.server.popup.datamodel.DataModel;

/**
 * A popup data source: the class that a popup data model (PopupDataModel) names fills the models of one request.
 */
public interface FillDataModel {

	void fillTableDataModel(PopupReqParams popupreqparams, DataModel idataModel);

	void fillTreeDataModel(PopupReqParams popupreqparams, DataModel idataModel);

	void fillAddRemoveDataModel(PopupReqParams popupreqparams, DataModel idataModel);

	void fillSearchDataModel(PopupReqParams popupreqparams, DataModel idataModel);
}
