/*
 * Operator ID 7 matches when the actual String starts with the target, e.g. "svc" and
 * "svc_backup".
 */
package com.adventnet.sym.adsm.auditing.azure.core.adds.globalexcluder;

public class OperatorStartsWith implements Operator {
    public static final int ID = 7;
    
    @Override
    public boolean compute(Object TargetValue, Object actualValue) {
        return ((String)actualValue).startsWith((String)TargetValue);
    }
}
