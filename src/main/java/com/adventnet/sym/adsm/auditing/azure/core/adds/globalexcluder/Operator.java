/*
 * Compares a rule's target value with an event's actual value; true means match.
 */
package com.adventnet.sym.adsm.auditing.azure.core.adds.globalexcluder;

public interface Operator {
    public boolean compute(Object TargetValue, Object actualValue);
}
