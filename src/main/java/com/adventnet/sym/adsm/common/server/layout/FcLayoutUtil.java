package com.adventnet.sym.adsm.common.server.layout;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.helpdesk.ADMPAuthObject;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/** Helpers of the layout form flow: rule conditions, data provider input and the look-ups of imported rule values. */
public class FcLayoutUtil
{
	/** What a domain-specific field's data provider is given: the template category, login, domain and view. */
	public static Hashtable getDPValues(Long templateCategoryId, Long loginId, String domainName, AdventNetResourceBundle rb)
	{
		return getDPValues(templateCategoryId, loginId, domainName, rb, true);
	}

	public static Hashtable getDPValues(Long templateCategoryId, Long loginId, String domainName, AdventNetResourceBundle rb, boolean isAdminView)
	{
		Hashtable dpValues = new Hashtable();
		dpValues.put("TEMPLATE_CATEGORY_ID", templateCategoryId);
		dpValues.put("LOGIN_ID", loginId);
		dpValues.put("DOMAIN_NAME", domainName);
		dpValues.put("ADMIN_VIEW", isAdminView);
		return dpValues;
	}

	/**
	 * Whether the conditions hold, each given by processingOrder, processMatchCriteria ("and"/"or",
	 * joining it to those before) and status. Without grouping they are taken from left to right;
	 * with it, "and" binds before "or".
	 */
	public static boolean isConditionsSatisfied(JSONArray critFieldsStatusArray, boolean isConditionGroupingFlow)
	{
		ArrayList<JSONObject> conditions = new ArrayList<JSONObject>();
		for (int i = 0; i < critFieldsStatusArray.length(); i++)
		{
			conditions.add(critFieldsStatusArray.getJSONObject(i));
		}
		conditions.sort((a, b) -> Integer.compare(a.getInt("processingOrder"), b.getInt("processingOrder")));
		if (conditions.isEmpty())
		{
			return false;
		}
		boolean result = conditions.get(0).getBoolean("status");
		boolean anyGroup = false;
		for (int i = 1; i < conditions.size(); i++)
		{
			boolean status = conditions.get(i).getBoolean("status");
			boolean or = "or".equalsIgnoreCase(conditions.get(i).getString("processMatchCriteria"));
			if (isConditionGroupingFlow && or)
			{
				anyGroup |= result;
				result = status;
			}
			else
			{
				result = or ? result || status : result && status;
			}
		}
		return anyGroup || result;
	}

	private static SelectQuery dnQuery(String table, String[] dns, String domainName)
	{
		SelectQuery query = new SelectQueryImpl(Table.getTable(table));
		query.addSelectColumn(Column.getColumn(table, "DISTINGUISHED_NAME", "DISTINGUISHED_NAME_ALIAS"));
		query.setCriteria(new Criteria(Column.getColumn(table, "DISTINGUISHED_NAME"), dns, 8, false)
			.and(new Criteria(Column.getColumn(table, "DOMAIN_NAME"), domainName, 0, false)));
		return query;
	}

	/** SQL giving DISTINGUISHED_NAME_ALIAS of the users and groups of the domain among the DNs. */
	public static String getQueryForValidatingAuthOrg(String[] dns, String domainName, Long templateCategoryId, Long loginId, ADMPAuthObject authObject,
		Boolean isUnAuthOrg) throws Exception
	{
		RelationalAPI api = RelationalAPI.getInstance();
		return api.getSelectSQL(dnQuery("ADSMUserGeneralDetails", dns, domainName)) + " UNION " + api.getSelectSQL(dnQuery("ADSMGroupGeneralDetails", dns, domainName));
	}

	/** The Google Apps groups of the domain whose e-mail address is among the given. */
	public static DataObject getQueryForValidatingGAppGroups(String[] emails, String domainName, HttpServletRequest request) throws Exception
	{
		return DataAccess.get("GAppsGroupGeneralDetails", new Criteria(Column.getColumn("GAppsGroupGeneralDetails", "GROUP_EMAIL"), emails, 8, false)
			.and(new Criteria(Column.getColumn("GAppsGroupGeneralDetails", "DOMAIN_NAME"), domainName, 0, false)));
	}

	/** The Office 365 groups of the domain whose display name is among the given. */
	public static DataObject getQueryForValidatingO365Groups(String[] names, String domainName, HttpServletRequest request) throws Exception
	{
		return DataAccess.get("O365Groups", new Criteria(Column.getColumn("O365Groups", "DISPLAY_NAME"), names, 8, false)
			.and(new Criteria(Column.getColumn("O365Groups", "DOMAIN_NAME"), domainName, 0, false)));
	}

	/**
	 * The ids of the named teams and channels, by lower-case value: "team" gives the team id,
	 * "team\channel" gives "teamId\channelId".
	 */
	public static Hashtable<String, String> getTeamsandChannelsvalIdvsVal(ArrayList<String> teams, ArrayList<String> channels) throws Exception
	{
		Hashtable<String, String> valVsId = new Hashtable<String, String>();
		if (teams.isEmpty())
		{
			return valVsId;
		}
		HashMap<String, String> teamIdVsName = new HashMap<String, String>();
		DataObject teamRows = DataAccess.get("O365TeamsDetails", new Criteria(Column.getColumn("O365TeamsDetails", "TEAM_NAME"), teams.toArray(), 8, false));
		for (Iterator it = teamRows.getRows("O365TeamsDetails"); it.hasNext();)
		{
			Row row = (Row) it.next();
			String name = ((String) row.get("TEAM_NAME")).toLowerCase();
			teamIdVsName.put((String) row.get("TEAM_ID"), name);
			valVsId.put(name, (String) row.get("TEAM_ID"));
		}
		if (!channels.isEmpty() && !teamIdVsName.isEmpty())
		{
			DataObject channelRows = DataAccess.get("O365ChannelDetails", new Criteria(Column.getColumn("O365ChannelDetails", "CHANNEL_NAME"), channels.toArray(), 8, false)
				.and(new Criteria(Column.getColumn("O365ChannelDetails", "TEAM_ID"), teamIdVsName.keySet().toArray(), 8)));
			for (Iterator it = channelRows.getRows("O365ChannelDetails"); it.hasNext();)
			{
				Row row = (Row) it.next();
				String teamId = (String) row.get("TEAM_ID");
				valVsId.put(teamIdVsName.get(teamId) + "\\" + ((String) row.get("CHANNEL_NAME")).toLowerCase(), teamId + "\\" + row.get("CHANNEL_ID"));
			}
		}
		return valVsId;
	}

	/** The action id of the category's field for each attribute; 0 where it has none. */
	public static HashMap getActionIdMapByLdapNames(Long templateCategoryId, String[] ldapNames, boolean isModify) throws Exception
	{
		HashMap<String, Long> actionIds = new HashMap<String, Long>();
		DataObject dobj = DataAccess.get("FcLayoutFields", new Criteria(Column.getColumn("FcLayoutFields", "TEMPLATE_CATEGORY_ID"), templateCategoryId, 0)
			.and(new Criteria(Column.getColumn("FcLayoutFields", "LDAP_NAME"), ldapNames, 8, false)));
		for (String ldapName : ldapNames)
		{
			actionIds.put(ldapName, 0L);
		}
		for (Iterator it = dobj.getRows("FcLayoutFields"); it.hasNext();)
		{
			Row row = (Row) it.next();
			for (String ldapName : ldapNames)
			{
				if (ldapName.equalsIgnoreCase((String) row.get("LDAP_NAME")) && row.get("ACTION_ID") != null)
				{
					actionIds.put(ldapName, ((Number) row.get("ACTION_ID")).longValue());
				}
			}
		}
		return actionIds;
	}
}
