package com.adventnet.sym.adsm.common.webclient.util;

/**
 * Errors for the user's pages. The directory reports an error by a bare code such as
 * "specified_network_password_not_correct"; the page shows the customizable text kept under
 * "adssp.custom.error.text." + code. A message that already is a resource key or a sentence is
 * shown as it is.
 */
public class CustomUtil {

	private static final String CUSTOM_ERROR_PREFIX = "adssp.custom.error.text.";

	public static String getCustomizedError(String errorMessage) {
		if (errorMessage == null || !errorMessage.matches("[A-Za-z0-9_]+")) {
			return errorMessage;
		}
		return CUSTOM_ERROR_PREFIX + errorMessage;
	}
}
