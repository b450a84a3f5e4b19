package com.adventnet.sym.adsm.common.server.helpdesk;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.delegation.DelegationUtil;
import com.adventnet.sym.adsm.common.server.util.HelpdeskUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * What is delegated to a signed-in login, kept in its session (ADMP_AUTH_OBJECT): the OUs of each domain, and the
 * cloud (IAM application) accounts of ADMPTechIamAppAccounts with their delegated mail domains, whether their objects
 * are limited to authorized OUs (OU_RESTRICTED_OBJECTS: "user,group") and those OUs. The admin login has every account
 * domain delegated.
 */
public class ADMPAuthObject implements Serializable {

	private final Long loginId;
	private final Hashtable<String, Hashtable> iamAccounts = new Hashtable<String, Hashtable>();
	private final Hashtable domainOUsMap = new Hashtable();

	public ADMPAuthObject(Long loginId) {
		this.loginId = loginId;
		try {
			Iterator rows = DataAccess.get("ADMPTechIamAppAccounts", new Criteria(Column.getColumn("ADMPTechIamAppAccounts", "LOGIN_ID"), loginId, 0))
					.getRows("ADMPTechIamAppAccounts");
			while (rows.hasNext()) {
				Row row = (Row) rows.next();
				Hashtable details = new Hashtable();
				details.put("iamAppId", row.get("IAM_APP_ID"));
				details.put("isWaadAccountSelected", Boolean.TRUE.equals(row.get("IS_WAAD_ACCOUNT_SELECTED")));
				// a column left NULL (no limit) leaves its key out
				for (String[] key : new String[][] {{"delegatedDomains", "DELEGATED_DOMAINS"}, {"ouRestrictedObjects", "OU_RESTRICTED_OBJECTS"},
						{"authorizedOUs", "AUTHORIZED_OUS"}}) {
					if (row.get(key[1]) != null) {
						details.put(key[0], new ArrayList(Arrays.asList(((String) row.get(key[1])).split("\\s*,\\s*"))));
					}
				}
				iamAccounts.put((String) row.get("ACCOUNT_NAME"), details);
			}
			Iterator domains = DataAccess.get("ADSMDomainConfiguration", (Criteria) null).getRows("ADSMDomainConfiguration");
			while (domains.hasNext()) {
				String domainName = (String) ((Row) domains.next()).get("DOMAIN_NAME");
				ArrayList ous = HelpdeskUtil.getOUList(domainName, loginId);
				if (!ous.isEmpty()) {
					domainOUsMap.put(domainName, ous);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Long getLoginId() {
		return loginId;
	}

	/** The login's delegated OU DNs of each domain that has any. */
	public Hashtable getDomainOUsMap() {
		return domainOUsMap;
	}

	/** Each delegated cloud account vs. its iamAppId and isWaadAccountSelected (and the delegation details). */
	public Hashtable getAuthorizedIamAppAccountDetails() {
		return iamAccounts;
	}

	/**
	 * The mail domains of the tenant delegated through accounts of the given applications; null when all are (the
	 * admin, or an account without a domain list), empty when none is.
	 */
	public ArrayList getDelegatedIamAppDomains(String tenantId, int[] iamAppIds) {
		if (DelegationUtil.ADMIN_LOGIN_ID.equals(loginId)) {
			return null;
		}
		ArrayList domains = new ArrayList();
		Hashtable details = iamAccounts.get(String.valueOf(tenantId));
		if (details != null) {
			for (int iamAppId : iamAppIds) {
				if (details.get("iamAppId").equals(iamAppId)) {
					if (details.get("delegatedDomains") == null) {
						return null;
					}
					domains.addAll((ArrayList) details.get("delegatedDomains"));
				}
			}
		}
		return domains;
	}

	/** Whether the tenant's objects of the type ("user", "group") are limited to the account's authorized OUs. */
	public boolean getApplyOURestriction(String tenantId, String objectType) {
		Hashtable details = iamAccounts.get(String.valueOf(tenantId));
		ArrayList types = details == null ? null : (ArrayList) details.get("ouRestrictedObjects");
		return types != null && types.contains(objectType);
	}

	/** The administrative units authorized in the tenant; empty when none is. */
	public ArrayList getAuthorizedOUs(String tenantId) {
		Hashtable details = iamAccounts.get(String.valueOf(tenantId));
		ArrayList ous = details == null ? null : (ArrayList) details.get("authorizedOUs");
		return ous == null ? new ArrayList() : ous;
	}
}
