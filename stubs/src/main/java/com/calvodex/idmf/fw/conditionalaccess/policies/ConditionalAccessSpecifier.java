// Stands in for the identity framework's conditional-access verdict (com.calvodex.idmf.fw.conditionalaccess.policies.ConditionalAccessSpecifier).
package com.calvodex.idmf.fw.conditionalaccess.policies;

public class ConditionalAccessSpecifier {
    private final boolean permitted;
    private final String ruleName;

    public ConditionalAccessSpecifier(boolean permitted, String ruleName) {
        this.permitted = permitted;
        this.ruleName = ruleName;
    }

    public boolean checkPermission() {
        return permitted;
    }

    /** The rule that decided, null when none applied. */
    public String getRuleName() {
        return ruleName;
    }
}
