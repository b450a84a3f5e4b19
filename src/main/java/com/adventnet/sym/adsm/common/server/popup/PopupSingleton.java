package com.adventnet.sym.adsm.common.server.popup;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.popup.datamodel.PopupTableDataModel;
import com.adventnet.sym.adsm.common.webclient.util.ClientUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * The popups of the program: each popup id holds data models (rows of ADMPPopupDataModel) that name their data
 * source. Serves the popup's table (ADAPRestApiMapping /Popup/getTableData).
 */
public class PopupSingleton {

	private static final Logger LOGGER = Logger.getLogger(PopupSingleton.class.getName());

	private static volatile PopupSingleton instance = null;

	public static PopupSingleton getInstance() {
		if (instance == null) {
			synchronized (PopupSingleton.class) {
				if (instance == null) {
					instance = new PopupSingleton();
				}
			}
		}
		return instance;
	}

	/** The data models of the popup that the login opened; empty for an unknown popup. */
	public PopupSelection getPopupSelection(String popupId, Long loginId) {
		PopupSelection selection = new PopupSelection();
		try {
			DataObject dobj = DataAccess.get("ADMPPopupDataModel", new Criteria(Column.getColumn("ADMPPopupDataModel", "POPUP_ID"), popupId, 0));
			Iterator rows = dobj.getRows("ADMPPopupDataModel");
			while (rows.hasNext()) {
				Row row = (Row) rows.next();
				selection.pdms.put((Long) row.get("PDM_ID"), new PopupDataModel((String) row.get("MODULE_NAME"),
						(String) row.get("IS_SINGLE_OR_MULTIPLE"), (String) row.get("DATA_SOURCE")));
			}
		} catch (Exception e) {
			throw new IllegalStateException("Popup " + popupId + " can't be read", e);
		}
		return selection;
	}

	/** Fills the table of the requested popup data model with its data source and writes it as JSON. */
	public void getTableData(HttpServletRequest request, HttpServletResponse response) throws Exception {
		PopupReqParams params = new PopupReqParams(request);
		PopupDataModel pdm = getPopupSelection(params.getPopupId(), params.getLoginId()).getPDM(params.getPDMId());
		if (pdm == null || params.getLoginId() == null) {
			LOGGER.log(Level.INFO, "No popup data model {0}/{1} for this request", new Object[] {params.getPopupId(), params.getPDMId()});
			ClientUtil.writeJSONResponse(response, new JSONObject().put("status", "error"));
			return;
		}
		FillDataModel dataSource = (FillDataModel) Class.forName(pdm.getDataSource()).getDeclaredConstructor().newInstance();
		PopupTableDataModel model = new PopupTableDataModel();
		dataSource.fillTableDataModel(params, model);
		ClientUtil.writeJSONResponse(response, model.toJSON());
	}

	/** The data models of one popup, by PDM id. */
	public static class PopupSelection {
		private final HashMap<Long, PopupDataModel> pdms = new HashMap<Long, PopupDataModel>();

		public PopupDataModel getPDM(Long pdmId) {
			return pdms.get(pdmId);
		}
	}
}
