// Stands in for the identity framework's conditional-access helpers (com.calvodex.idmf.fw.conditionalaccess.policies.CAPUtil): the rule that denied this
// thread's request.
package com.calvodex.idmf.fw.conditionalaccess.policies;

public class CAPUtil {
    private static final ThreadLocal<String> DENYING_RULE = new ThreadLocal<>();

    static void setDenyingRule(String rule) {
        DENYING_RULE.set(rule);
    }

    public static String getDenyingRule() {
        return DENYING_RULE.get();
    }

    public static void clearThreadLocal() {
        DENYING_RULE.remove();
    }
}
