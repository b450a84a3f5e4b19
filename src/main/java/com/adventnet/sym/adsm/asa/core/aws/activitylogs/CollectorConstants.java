/*
 * Shared CloudTrail collection constants: a lookup filter for events whose ReadOnly attribute is
 * false, and event-name prefixes such as Describe, List and Get marked for exclusion.
 */
package com.adventnet.sym.adsm.asa.core.aws.activitylogs;

import com.amazonaws.services.cloudtrail.model.LookupAttribute;

import java.util.Arrays;
import java.util.List;

public class CollectorConstants {
    public static final LookupAttribute READ_ONLY_ATTRIBUTE = new LookupAttribute().withAttributeKey("ReadOnly").withAttributeValue("false");
    public static final List<String> EXCLUDED_EVENT_PREFIXES = Arrays.asList("Describe", "List", "Get", "LookupEvents");
}
