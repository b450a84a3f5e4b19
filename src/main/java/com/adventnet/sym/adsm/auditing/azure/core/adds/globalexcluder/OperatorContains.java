/*
 * Operator ID 13 matches when the actual String contains the target String, e.g. "adm" in
 * "sysadmin".
 */
package com.adventnet.sym.adsm.auditing.azure.core.adds.globalexcluder;

public class OperatorContains implements Operator {
    public static final Integer ID = 13;
    
    @Override
    public boolean compute(Object TargetValue, Object actualValue) {
        return ((String)actualValue).contains((String)TargetValue);
    }
}
