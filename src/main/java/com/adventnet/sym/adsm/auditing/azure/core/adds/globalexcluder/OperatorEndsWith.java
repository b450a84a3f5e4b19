/*
 * Operator ID 8 matches when the actual String ends with the target, e.g. ".log" and "app.log".
 */
package com.adventnet.sym.adsm.auditing.azure.core.adds.globalexcluder;

public class OperatorEndsWith implements Operator {
    public static final int ID = 8;
    
    @Override
    public boolean compute(Object TargetValue, Object actualValue) {
        return ((String)actualValue).endsWith((String)TargetValue);
    }
}
