/*
 * Supplies the incident management framework with access checks, a holder for an authentication
 * value and the ticketing tool configuration. Access is decided by whether the current user is an
 * admin. getUserTicketConfigData serves the configuration from the framework cache. When the cache
 * is empty, it joins ADSIncidentToolConfiguration, ADSIncidentToolVsConfig,
 * ADSIncidentManagementCenter and ADSIncidentToolConfigurationHeaders and caches the result. The
 * ticket detail callbacks store nothing in this class.
 */
package com.adventnet.sym.adsm.auditing.server.alert.actions.ticket;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.calvodex.ads.fw.common.incident.IncidentManagementTicketDetailsAdapter;
import com.calvodex.ads.fw.common.incident.IncidentManagementUtil;
import com.calvodex.ads.fw.common.user.UserHandler;
import com.calvodex.ads.fw.common.util.CommonUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class TicketDetailsHandler implements IncidentManagementTicketDetailsAdapter {
	private static Logger logger = Logger.getLogger(TicketDetailsHandler.class.getName());
	private static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();
	private String authentication = null;
	/**
	 * Reported to the framework through getIsAccessTokenNeededToBeInCache. Nothing in this class
	 * changes it from true.
	 */
	private boolean isAccessTokenNeededToBeInCache = true;

	public boolean hasAccessforDefaultAction(Long userId) {
		return hasAccess(userId, "CONFIGURE_TICKETING_TOOLS");
	}

	public boolean hasAccess(Long userId, String action) {
		return hasAccess(userId, action, null);
	}

	/**
	 * The user id, action and request body are not consulted. The result is whatever
	 * UserHandler.isAdmin reports, and an exception during that check yields false.
	 */
	public boolean hasAccess(Long userId, String action, JSONObject requestBody) {

		boolean hasAccess = Boolean.FALSE;

		try {
			hasAccess = UserHandler.isAdmin();
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception While checking the delegation ", e);
		}

		return hasAccess;
	}
	
	public boolean getIsAccessTokenNeededToBeInCache() {
		return this.isAccessTokenNeededToBeInCache;
	}

	public String getAuthentication() {
		return this.authentication;
	}

	public void setAuthentication(String authentication) {
		this.authentication = authentication;
	}

	@Override
	public DataObject getUserTicketConfigData(Long toolID) throws Exception {

		DataObject dataObject = (DataObject) IncidentManagementUtil
				.getFromCache("TICKETING_TOOL_CONFIGURATION_DATA");

		// A non-empty cached object is returned as is, whatever toolID is passed. When a query
		// filtered by toolID runs, its result is cached under the same shared key for later calls.
		if (dataObject == null || dataObject.isEmpty()) {


			SelectQuery query = new SelectQueryImpl(Table.getTable("ADSIncidentToolConfiguration"));
			query.addSelectColumn(Column.getColumn("ADSIncidentToolConfiguration", "*"));
			query.addSelectColumn(Column.getColumn("ADSIncidentToolVsConfig", "*"));
			query.addSelectColumn(Column.getColumn("ADSIncidentManagementCenter", "*"));
			query.addSelectColumn(Column.getColumn("ADSIncidentToolConfigurationHeaders", "*"));
			// With a null toolID no criteria is set, and every configured tool is read.
			if (toolID != null) {
				query.setCriteria(new Criteria(
						Column.getColumn("ADSIncidentToolVsConfig", "TOOL_ID"), toolID,
						0));
			}

			query.addJoin(new Join("ADSIncidentToolConfiguration", "ADSIncidentToolVsConfig",
					new String[]{"CONFIG_ID"}, new String[]{"CONFIG_ID"}, 2));
			query.addJoin(new Join("ADSIncidentToolVsConfig", "ADSIncidentManagementCenter",
					new String[]{"TOOL_ID"}, new String[]{"TOOL_ID"}, 2));
			query.addJoin(new Join("ADSIncidentToolVsConfig", "ADSIncidentToolConfigurationHeaders",
					new String[]{"TOOL_ID"}, new String[]{"TOOL_ID"}, 1));

			dataObject = CommonUtil.getPersistence().get(query);

			if (dataObject != null) {
				IncidentManagementUtil.saveInCache("TICKETING_TOOL_CONFIGURATION_DATA", dataObject);
			}

		}
		return dataObject;
	}

    public boolean addTicketDetails(JSONObject ticketDetails, JSONObject requestBody) {
        // getString throws when alert_id is absent, so a request body without it ends in an
        // exception instead of true.
        requestBody.getString("alert_id");

        boolean result= true;
        return result;
    }

    public boolean updateTicketDetails(JSONObject ticketDetails, JSONObject requestBody) {
        boolean result= true;
        return result;
    }

    public JSONObject getTicketDetails(String alertID) {

        JSONObject result = new JSONObject();

        return result;
    }

}
