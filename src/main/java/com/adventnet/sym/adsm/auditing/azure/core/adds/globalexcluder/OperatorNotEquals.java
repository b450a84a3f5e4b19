/*
 * Operator ID 2 matches when target.equals(actual) is false; a null actual value counts as
 * different.
 */
package com.adventnet.sym.adsm.auditing.azure.core.adds.globalexcluder;

public class OperatorNotEquals implements Operator {
    public static final int ID = 2;

    @Override
    public boolean compute(Object TargetValue, Object actualValue) {
        return !TargetValue.equals(actualValue);
    }
}
