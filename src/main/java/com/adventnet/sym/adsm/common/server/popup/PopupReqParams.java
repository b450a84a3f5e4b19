package com.adventnet.sym.adsm.common.server.popup;

import com.adventnet.sym.adsm.common.server.helpdesk.ADMPAuthObject;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The inputs of one popup request: which popup and data model, the signed-in login and its delegation, the domain
 * (its default naming context), the directory filter ("", "AD" or "M365"), the search text, the role action whose
 * delegated OUs apply, and the page (1-based first row, row count).
 */
public class PopupReqParams {

	private final String popupId;
	private final Long pdmId;
	private final Long loginId;
	private final ADMPAuthObject authObject;
	private final String domainName;
	private final String filterValue;
	private final String searchTxt;
	private final Long roleActionId;
	private final int startingIndex;
	private final int range;
	private final AdventNetResourceBundle rb;

	/** The login's delegation is read once per session and kept there (ADMP_AUTH_OBJECT). */
	public PopupReqParams(HttpServletRequest request) {
		HttpSession session = request.getSession();
		this.loginId = (Long) session.getAttribute("ADMP_SESSION_LOGIN_ID");
		ADMPAuthObject auth = (ADMPAuthObject) session.getAttribute("ADMP_AUTH_OBJECT");
		if (auth == null && loginId != null) {
			auth = new ADMPAuthObject(loginId);
			session.setAttribute("ADMP_AUTH_OBJECT", auth);
		}
		this.authObject = auth;
		this.popupId = request.getParameter("popupId");
		this.pdmId = Long.valueOf(value(request, "pdmId", "1"));
		this.domainName = request.getParameter("domainName");
		this.filterValue = value(request, "filterValue", "");
		this.searchTxt = request.getParameter("searchTxt");
		String actionId = request.getParameter("roleActionId");
		this.roleActionId = actionId == null || actionId.isEmpty() ? null : Long.valueOf(actionId);
		this.startingIndex = Integer.parseInt(value(request, "startingIndex", "1"));
		this.range = Integer.parseInt(value(request, "range", "25"));
		this.rb = ResourceBundleMgr.getInstance().getBundle(request);
	}

	private static String value(HttpServletRequest request, String name, String absent) {
		String v = request.getParameter(name);
		return v == null || v.isEmpty() ? absent : v;
	}

	public String getPopupId() {
		return popupId;
	}

	public Long getPDMId() {
		return pdmId;
	}

	public Long getLoginId() {
		return loginId;
	}

	public ADMPAuthObject getAuthObject() {
		return authObject;
	}

	public String getDomainName() {
		return domainName;
	}

	public String getFilterValue() {
		return filterValue;
	}

	public String getSearchTxt() {
		return searchTxt;
	}

	public Long getRoleActionId() {
		return roleActionId;
	}

	public int getStartingIndex() {
		return startingIndex;
	}

	public int getRange() {
		return range;
	}

	public AdventNetResourceBundle getRb() {
		return rb;
	}
}
