/*
 * Operator ID 1 matches when target.equals(actual); a null target throws NullPointerException.
 */
package com.adventnet.sym.adsm.auditing.azure.core.adds.globalexcluder;

public class OperatorEquals implements Operator {
    public static final Integer ID = 1;
    
    @Override
    public boolean compute(Object TargetValue, Object actualValue) {
        return TargetValue.equals(actualValue);
    }
}
