package com.adventnet.sym.adsm.common.server.delegation;

import com.adventnet.sym.adsm.common.server.util.CommonUtil;

/**
 * Delegation facts shared by the technician screens.
 */
public class DelegationUtil {

	/** The built-in admin login, which every action is delegated to. */
	public static final Long ADMIN_LOGIN_ID = CommonUtil.ADMIN_LOGIN_ID;

	/** The role action (ADAPUserRoleActions) that opens the technician logon report and signs technicians out. */
	public static final Long HDT_LOGON_REPORT_ACTION_ID = 4001L;
}
