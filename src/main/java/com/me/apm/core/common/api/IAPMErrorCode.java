package com.me.apm.core.common.api;

import java.util.Map;

/**
 * An error that the REST API reports: its code, the i18n key (or text) of its message, and
 * details that go with it.
 */
public interface IAPMErrorCode
{
    String getI18nErrorMessage();

    String getErrorCode();

    Map<String, Object> getAdditionalInfo();
}
