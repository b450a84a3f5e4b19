// Stands in for the IT-service framework's alert helpers (com.calvodex.itsf.common.alert.util.AlertUtil): for each alert criteria condition
// code, the Java fragments that a generated alert class tests a log field with ("conditionOperator" before it,
// "conditionMethod" to call, "conditionOperatorBetweenValues" to join several values). Codes: 1 is, 2 is not, 3 contains,
// 4 does not start with, 5 between, 6 does not end with, 7 is (case-sensitive), 8 does not contain, 10 not between,
// 11 less than, 12 greater than, 13 matches, 14 does not match, 15 starts with, 16 ends with, 17 present, 18 absent,
// 19 wildcard.
package com.calvodex.itsf.common.alert.util;

import org.json.JSONObject;

public class AlertUtil {
    private static JSONObject c(String operator, String method, String between) {
        return new JSONObject().put("conditionOperator", operator).put("conditionMethod", method).put("conditionOperatorBetweenValues", between);
    }

    public static JSONObject alertConditionVsComparator() {
        String su = "org.apache.commons.lang3.StringUtils.";
        return new JSONObject()
                .put("1", c("", ".equalsIgnoreCase", " || "))
                .put("2", c("!", ".equalsIgnoreCase", " && "))
                .put("3", c("", su + "containsIgnoreCase", " || "))
                .put("4", c("", "!" + su + "startsWithIgnoreCase", " && "))
                .put("5", c("", ".compareToIgnoreCase", " || "))
                .put("6", c("", "!" + su + "endsWithIgnoreCase", " && "))
                .put("7", c("", "java.util.Objects.equals", " || "))
                .put("8", c("!", su + "containsIgnoreCase", " && "))
                .put("10", c("!", ".compareToIgnoreCase", " && "))
                .put("11", c("", "", " || "))
                .put("12", c("", "", " || "))
                .put("13", c("", "", " || "))
                .put("14", c("!", "", " && "))
                .put("15", c("", su + "startsWithIgnoreCase", " || "))
                .put("16", c("", su + "endsWithIgnoreCase", " || "))
                .put("17", c("", "log.containsKey", " || "))
                .put("18", c("!", "log.containsKey", " && "))
                .put("19", c("", ".equalsIgnoreCase", " || "));
    }
}
