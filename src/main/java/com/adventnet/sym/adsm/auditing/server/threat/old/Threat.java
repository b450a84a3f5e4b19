/*
 * Lists the detectable threats, each with a display key and a distinct power-of-two value;
 * getI18nString finds the key for a value.
 */
package com.adventnet.sym.adsm.auditing.server.threat.old;

public enum Threat {
	DC_SHADOW("dc_shadow",1),
	BRUTE_FORCE("brute_force",2),
	PASSWORD_SPRAY("password_spray",4),
	GOLDEN_OR_SILVER_TICKET("golden_or_silver_ticket",8),
	PASS_THE_TICKET 			("golden_or_silver_ticket",     16);

	private String i18nString;
	private Integer value;

	Threat(String i18nString,Integer value) {
		this.i18nString = i18nString;
		this.value=value;
	}

	public static String getI18nString(Integer id) {
		for (Threat status : values()) {
			if (status.value.equals(id)) {
				return status.i18nString;
			}
		}
		// Returned for any value with no matching constant, including null.
		return "there is no threat ";
	}


	@Override
	public String toString() {
		return i18nString;
	}
	public Integer toValue()
	{
		return value;
	}
}
