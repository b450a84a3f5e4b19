/*
 * Error codes for the actions API, each able to carry extra key-value details. A constant's name
 * serves both as its error code and as the suffix of its i18n message key. Enum constants are
 * single shared instances, so a constant's details map is shared by every place that uses it.
 * Entries added through setInfo stay until the same key is written again.
 */
package com.me.apm.actions.api.v3;

import com.me.apm.core.common.api.IAPMErrorCode;

import java.util.LinkedHashMap;
import java.util.Map;

public enum ActionsErrorCodesImpl implements IAPMErrorCode {
	DUPLICATE_ACTION_NAME,
	INVALID_ACTION_ID,
	INVALID_NOTIFICATION_ID,
	INVALID_BUSINESS_HOUR_ID,
	INVALID_OAUTH_PROVIDER_ID,
	INVALID_HOST_SELECTION,
	INVALID_HOST_ID,
	INVALID_MONITOR_GROUP_ID,
	NOT_AUTHORIZED,
	UNSUPPORTED_ACTION_TYPE,
	MAIL_SERVER_NOT_CONFIGURED,
	SMS_GATEWAY_NOT_CONFIGURED,
	SMS_MODEM_NOT_CONFIGURED,
	ACTION_PROFILE_INSERT_DB_ERROR,
	ACTION_PROFILE_UPDATE_DB_ERROR,
	ACTION_PROFILE_DELETE_DB_ERROR,
	ACTION_PROFILE_GET_DB_ERROR,
	ACTION_PROFILE_RETRIEVAL_DB_ERROR,
	SMS_GATEWAY_ACTION_INSERT_DB_ERROR,
	SMS_GATEWAY_ACTION_UPDATE_DB_ERROR,
	SMS_GATEWAY_ACTION_DELETE_DB_ERROR,
	SMS_GATEWAY_ACTION_RETRIEVAL_DB_ERROR,
	SMS_MODEM_ACTION_INSERT_DB_ERROR,
	SMS_MODEM_ACTION_UPDATE_DB_ERROR,
	SMS_MODEM_ACTION_DELETE_DB_ERROR,
	SMS_MODEM_ACTION_RETRIEVAL_DB_ERROR,
	SMS_EMAIL_MODE_ACTION_INSERT_DB_ERROR,
	SMS_EMAIL_MODE_ACTION_UPDATE_DB_ERROR,
	SMS_EMAIL_MODE_ACTION_DELETE_DB_ERROR,
	SMS_EMAIL_MODE_ACTION_RETRIEVAL_DB_ERROR,
	WEBHOOK_ACTION_INSERT_DB_ERROR,
	WEBHOOK_ACTION_UPDATE_DB_ERROR,
	WEBHOOK_HEADERS_PARSE_ERROR,
	WEBHOOK_PARAMS_PARSE_ERROR,
	PROGRAM_ACTION_INSERT_DB_ERROR,
	PROGRAM_ACTION_UPDATE_DB_ERROR,
	PROGRAM_ACTION_DELETE_DB_ERROR,
	PROGRAM_ACTION_RETRIEVAL_DB_ERROR,
	ACTIONS_BH_CONFIG_INSERT_DB_ERROR,
	ACTIONS_BH_CONFIG_UPDATE_DB_ERROR,
	ACTIONS_BH_CONFIG_DELETE_DB_ERROR,
	ACTIONS_BH_CONFIG_RETRIEVAL_DB_ERROR,;

	private final Map<String, Object> additionalInfo = new LinkedHashMap<>();

	@Override
	public String getI18nErrorMessage() {
		// For INVALID_ACTION_ID this yields am.webclient.api.actions.error.INVALID_ACTION_ID.
		return "am.webclient.api.actions.error." + this.name();
	}

	@Override
	public String getErrorCode() {
		return this.name();
	}

	@Override
	public Map<String, Object> getAdditionalInfo() {
		return additionalInfo;
	}

	/**
	 * Returns the constant itself, so a detail can be attached inline where the code is thrown or
	 * passed on.
	 */
	public ActionsErrorCodesImpl setInfo(String key, Object data) {
		this.additionalInfo.put(key, data);
		return this;
	}
}
