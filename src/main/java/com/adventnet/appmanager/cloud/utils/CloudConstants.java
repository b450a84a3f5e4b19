package com.adventnet.appmanager.cloud.utils;

import java.util.Arrays;
import java.util.List;

/**
 * Constants shared by the cloud monitors.
 */
public class CloudConstants
{
    /** The content types of JSON answers of the cloud APIs. */
    public static final List<String> JSON_RESPONSE_LIST = Arrays.asList("application/json", "application/json; charset=utf-8", "application/json;charset=UTF-8", "application/x-amz-json-1.0", "application/x-amz-json-1.1", "application/x-amz-json-1.1; charset=UTF-8");//No I18N
}
