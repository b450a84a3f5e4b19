/*
 * Keeps workflow requests in WFRequestDetails, one row for each request, and keeps those rows in
 * step with what the provider reports. saveRequest writes a row from REQUEST_DETAILS and stores
 * INPUT_DETAILS as JSON text, and getPendingRequestDetails rebuilds that same shape from the rows.
 * A pending request is one whose REQUEST_STATUS equals REQUEST_STATUS_OPEN, so when updateRequests
 * takes in a new status from the provider, that request leaves the pending count and list.
 * updateRequests and deleteUnMatchedRequests both read the provider's REQUEST_LIST and match the
 * stored rows by REQUEST_ID within one provider action.
 */
package com.adventnet.sym.adsm.common.server.workflow;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The workflow requests that users raised, kept in WFRequestDetails (one row a request: the
 * provider's REQUEST_ID, WF_PROVIDER_ACTION_ID, LOGIN_ID, USER_NAME, DOMAIN_NAME, the request's
 * texts and statuses, UPDATED_TIME and the INPUT_DETAILS as JSON) until the provider no longer
 * lists them.
 */
public class WFRequestHandler implements WFConstants
{
	private static final String TABLE = "WFRequestDetails";

	/**
	 * saveRequest and getPendingRequestDetails both use these names, as JSON keys and as column
	 * names, so a name added here is written and read back under the same key.
	 */
	private static final String[] DETAIL_COLUMNS = { "REQUEST_ID", "SUBJECT", "DESCRIPTION", "PRIORITY", "ASSIGNED_TO", "WORKFLOW_STATUS",
			"REQUEST_STATUS" };

	/** Stores a request: REQUEST_DETAILS as the row's columns, INPUT_DETAILS as JSON. */
	public static void saveRequest(JSONObject wfrequest) throws Exception
	{
		JSONObject requestDetails = wfrequest.getJSONObject("REQUEST_DETAILS");
		Row row = new Row(TABLE);
		for (String column : DETAIL_COLUMNS)
		{
			// A key missing from REQUEST_DETAILS leaves the column null instead of throwing.
			row.set(column, requestDetails.optString(column, null));
		}
		// User and domain come from the camel-case keys userName and domainName, not from the
		// column names; deleteAllRequests later matches rows on this DOMAIN_NAME.
		row.set("USER_NAME", requestDetails.optString("userName", null));
		row.set("DOMAIN_NAME", requestDetails.optString("domainName", null));
		// has() followed by getLong: an absent key gives null, but a value that is present and not
		// numeric throws, and then no row is added.
		row.set("WF_PROVIDER_ACTION_ID", requestDetails.has("WF_PROVIDER_ACTION_ID") ? requestDetails.getLong("WF_PROVIDER_ACTION_ID") : null);
		row.set("LOGIN_ID", requestDetails.has("LOGIN_ID") ? requestDetails.getLong("LOGIN_ID") : null);
		row.set("UPDATED_TIME", requestDetails.optLong("UPDATED_TIME", System.currentTimeMillis()));
		// The column always gets JSON object text, "{}" when there is no INPUT_DETAILS, so rows
		// saved here parse again in getPendingRequestDetails.
		row.set("INPUT_DETAILS", wfrequest.optJSONObject("INPUT_DETAILS") == null ? "{}" : wfrequest.getJSONObject("INPUT_DETAILS").toString());
		DataObject dataObject = new WritableDataObject();
		dataObject.addRow(row);
		DataAccess.add(dataObject);
	}

	public static int getPendingRequestCount(Long loginId, Long providerActionId) throws Exception
	{
		DataObject pending = DataAccess.get(TABLE, pendingCriteria(loginId, providerActionId));
		// An empty result gives 0 without asking for the table's row count.
		return pending.isEmpty() ? 0 : pending.size(TABLE);
	}

	/** The open requests of the login (of every provider action when providerActionId is null). */
	public static JSONArray getPendingRequestDetails(Long loginId, Long providerActionId) throws Exception
	{
		JSONArray requests = new JSONArray();
		Iterator rows = DataAccess.get(TABLE, pendingCriteria(loginId, providerActionId)).getRows(TABLE);
		while (rows.hasNext())
		{
			Row row = (Row) rows.next();
			JSONObject requestDetails = new JSONObject();
			for (String column : DETAIL_COLUMNS)
			{
				// With org.json, putting a null value removes the key, so a null column is simply
				// absent from the rebuilt REQUEST_DETAILS.
				requestDetails.put(column, row.get(column));
			}
			requestDetails.put("WF_PROVIDER_ACTION_ID", row.get("WF_PROVIDER_ACTION_ID"));
			requestDetails.put("LOGIN_ID", row.get("LOGIN_ID"));
			requestDetails.put("UPDATED_TIME", row.get("UPDATED_TIME"));
			JSONObject request = new JSONObject();
			request.put("REQUEST_DETAILS", requestDetails);
			// The stored text is parsed again; if any row holds text that is not JSON, the whole
			// call throws.
			request.put("INPUT_DETAILS", new JSONObject((String) row.get("INPUT_DETAILS")));
			requests.put(request);
		}
		return requests;
	}

	/** Takes the statuses that the provider reports into the stored requests of the same REQUEST_ID. */
	public static void updateRequests(JSONObject providerRequests, Long providerActionId) throws Exception
	{
		JSONArray requestList = providerRequests.optJSONArray("REQUEST_LIST");
		if (requestList == null)
		{
			// With no REQUEST_LIST, no stored row changes.
			return;
		}
		for (int i = 0; i < requestList.length(); i++)
		{
			JSONObject details = requestList.getJSONObject(i).getJSONObject("REQUEST_DETAILS");
			String requestId = details.optString("REQUEST_ID", null);
			if (requestId == null)
			{
				continue;
			}
			// The match needs both REQUEST_ID and the provider action, so the same id stored under
			// another action is left alone.
			Criteria criteria = new Criteria(Column.getColumn(TABLE, "REQUEST_ID"), requestId, 0)
					.and(new Criteria(Column.getColumn(TABLE, "WF_PROVIDER_ACTION_ID"), providerActionId, 0));
			DataObject dataObject = DataAccess.get(TABLE, criteria);
			Iterator rows = dataObject.getRows(TABLE);
			boolean changed = false;
			while (rows.hasNext())
			{
				Row row = (Row) rows.next();
				// Each status falls back to its stored value, so a status the provider leaves out
				// stays as it was.
				row.set("REQUEST_STATUS", details.optString("REQUEST_STATUS", (String) row.get("REQUEST_STATUS")));
				row.set("WORKFLOW_STATUS", details.optString("WORKFLOW_STATUS", (String) row.get("WORKFLOW_STATUS")));
				// UPDATED_TIME moves forward on every matched row, even when neither status
				// changed.
				row.set("UPDATED_TIME", System.currentTimeMillis());
				dataObject.updateRow(row);
				changed = true;
			}
			// The update is written only when some row matched, with one write per request id.
			if (changed)
			{
				DataAccess.update(dataObject);
			}
		}
	}

	/** Drops the login's stored requests of this provider action that the provider does not list. */
	public static void deleteUnMatchedRequests(JSONObject providerRequests, Long providerActionId, Long loginId) throws Exception
	{
		Set<String> listed = new HashSet<>();
		JSONArray requestList = providerRequests.optJSONArray("REQUEST_LIST");
		// A null REQUEST_LIST leaves listed empty, so every stored row of this login and provider
		// action is then deleted.
		for (int i = 0; requestList != null && i < requestList.length(); i++)
		{
			String requestId = requestList.getJSONObject(i).getJSONObject("REQUEST_DETAILS").optString("REQUEST_ID", null);
			if (requestId != null)
			{
				listed.add(requestId);
			}
		}
		Criteria criteria = new Criteria(Column.getColumn(TABLE, "LOGIN_ID"), loginId, 0)
				.and(new Criteria(Column.getColumn(TABLE, "WF_PROVIDER_ACTION_ID"), providerActionId, 0));
		DataObject dataObject = DataAccess.get(TABLE, criteria);
		Iterator rows = dataObject.getRows(TABLE);
		while (rows.hasNext())
		{
			Row row = (Row) rows.next();
			if (!listed.contains((String) row.get("REQUEST_ID")))
			{
				// Unmatched rows are deleted one by one as the iteration finds them.
				DataAccess.delete(row);
			}
		}
	}

	/** Drops every stored request of the domain's users. */
	public static void deleteAllRequests(String domainName) throws Exception
	{
		DataAccess.delete(TABLE, new Criteria(Column.getColumn(TABLE, "DOMAIN_NAME"), domainName, 0, false));
	}

	private static Criteria pendingCriteria(Long loginId, Long providerActionId)
	{
		Criteria criteria = new Criteria(Column.getColumn(TABLE, "LOGIN_ID"), loginId, 0)
				.and(new Criteria(Column.getColumn(TABLE, "REQUEST_STATUS"), REQUEST_STATUS_OPEN, 0));
		if (providerActionId != null)
		{
			// A null providerActionId adds no action filter, so the open requests of every
			// provider action are counted or listed.
			criteria = criteria.and(new Criteria(Column.getColumn(TABLE, "WF_PROVIDER_ACTION_ID"), providerActionId, 0));
		}
		return criteria;
	}
}
