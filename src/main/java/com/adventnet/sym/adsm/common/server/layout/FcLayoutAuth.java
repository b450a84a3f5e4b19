package com.adventnet.sym.adsm.common.server.layout;

import com.adventnet.sym.adsm.common.server.helpdesk.ADMPAuthObject;
import com.adventnet.sym.adsm.common.server.util.DomainUtil;
import com.adventnet.sym.adsm.common.server.util.HelpdeskUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Whether a technician may use the objects named in imported rule rows: each row is a Vector of the
 * value (DNs split by ';') and the row number. An object is allowed when it lies in one of the
 * technician's OUs and in none excluded from it; with no auth object (an administrator), or no OUs
 * delegated, all are allowed.
 */
public class FcLayoutAuth
{
	/** The first DN of the rows outside the OUs, with its row; null when all are inside. */
	private static Object[] firstUnauthorized(int index, ArrayList<Vector> rows, ADMPAuthObject authObject, String domainName, HashMap ouAndExcludeMap,
		Hashtable domainOUList, boolean isOUDelegation, Long actionId) throws Exception
	{
		if (authObject == null)
		{
			return null;
		}
		for (Vector row : rows)
		{
			for (String dn : row.get(index).toString().split(";"))
			{
				dn = dn.trim();
				if (dn.isEmpty())
				{
					continue;
				}
				String domain = domainName != null ? domainName : DomainUtil.getDomainNamefromDN(dn.toLowerCase());
				HashMap ous = ouAndExcludeMap;
				if (ous == null && isOUDelegation && actionId != null && actionId != 0)
				{
					ous = HelpdeskUtil.getDelegatedOUAndExcludeMapForAction(domain, actionId, authObject);
				}
				Collection ouList = ous != null ? ous.keySet() : null;
				if (ouList == null)
				{
					if (domainOUList != null && domainOUList.containsKey(domain))
					{
						ouList = (Collection) domainOUList.get(domain);
					}
					else if (authObject.getDomainOUsMap() != null)
					{
						ouList = (Collection) authObject.getDomainOUsMap().get(domain);
						if (domainOUList != null && ouList != null)
						{
							domainOUList.put(domain, ouList);
						}
					}
				}
				if (!isInOUs(dn, ouList, ous))
				{
					return new Object[] { dn, row.get(1) };
				}
			}
		}
		return null;
	}

	/** Whether the DN is one of the OUs or lies below one, and not below an OU excluded from it. No OUs: true. */
	static boolean isInOUs(String dn, Collection ouList, HashMap ouAndExcludeMap)
	{
		if (ouList == null || ouList.isEmpty())
		{
			return true;
		}
		String lower = dn.toLowerCase();
		for (Object ou : ouList)
		{
			String ouDn = ou.toString().toLowerCase();
			if (!lower.equals(ouDn) && !lower.endsWith("," + ouDn))
			{
				continue;
			}
			Object excludes = ouAndExcludeMap != null ? ouAndExcludeMap.get(ou) : null;
			boolean excluded = false;
			if (excludes instanceof Collection)
			{
				for (Object ex : (Collection) excludes)
				{
					String exDn = ex.toString().toLowerCase();
					excluded |= lower.equals(exDn) || lower.endsWith("," + exDn);
				}
			}
			if (!excluded)
			{
				return true;
			}
		}
		return false;
	}

	private static JSONObject result(Object[] unauthorized, String allKey, String nameKey) throws Exception
	{
		JSONObject result = new JSONObject().put(allKey, unauthorized == null);
		if (unauthorized != null)
		{
			result.put(nameKey, unauthorized[0]).put("rowIndex", unauthorized[1]);
		}
		return result;
	}

	/** isAllGroupsAuthorized; else groupName and rowIndex of the first group not allowed. */
	public static JSONObject isAuthorizedGroups(int index, ArrayList<Vector> rows, Long loginId, String domainName, boolean isObjectGUID, boolean isRemoveAttr,
		Long actionId, boolean isOUDelegation, ADMPAuthObject authObject, boolean isImport) throws Exception
	{
		return result(firstUnauthorized(index, rows, authObject, domainName, null, null, isOUDelegation, actionId), "isAllGroupsAuthorized", "groupName");
	}

	/** isAllMembersAuthorized; else memberName and rowIndex of the first object not allowed. */
	public static JSONObject isAuthorizedMember(int index, ArrayList<Vector> rows, ADMPAuthObject authObject, boolean isObjectGUID, Long loginId,
		boolean isOUDelegation, Long actionId, boolean isImport) throws Exception
	{
		return result(firstUnauthorized(index, rows, authObject, null, null, null, isOUDelegation, actionId), "isAllMembersAuthorized", "memberName");
	}

	/** isAllUsersAuthorized; else userName and rowIndex of the first user not allowed. domainOUList keeps the OUs read per domain. */
	public static JSONObject isAuthorizedUser(int index, ArrayList<Vector> rows, ADMPAuthObject authObject, Hashtable domainOUList, boolean isObjectGUID,
		Long loginId, HashMap ouAndExcludeMap) throws Exception
	{
		return result(firstUnauthorized(index, rows, authObject, null, ouAndExcludeMap, domainOUList, false, null), "isAllUsersAuthorized", "userName");
	}

	/** isAllOusAuthorized; else ouName and rowIndex of the first OU outside ouList (the domain's root only when listed). */
	public static JSONObject isAuthorizedOUNames(int index, ArrayList<Vector> rows, ArrayList ouList, String defaultNamingContext, boolean isDN,
		boolean isObjectGUID, HashMap ouAndExcludeMap, boolean isImport) throws Exception
	{
		for (Vector row : rows)
		{
			String ou = row.get(index).toString().trim();
			if (!isInOUs(ou, ouList, ouAndExcludeMap))
			{
				return result(new Object[] { ou, row.get(1) }, "isAllOusAuthorized", "ouName");
			}
		}
		return result(null, "isAllOusAuthorized", "ouName");
	}
}
