package com.calvodex.apminsight.common.util;

public class StringUtils {

	/** True for null, "" and text of blanks only. */
	public static boolean isEmptyString(String value) {
		return value == null || value.trim().isEmpty();
	}
}
