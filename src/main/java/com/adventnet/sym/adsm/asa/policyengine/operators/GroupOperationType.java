/*
 * Lists the forms of value test that a group operator can apply to its members.
 */
package com.adventnet.sym.adsm.asa.policyengine.operators;

public enum GroupOperationType {
    TRUE,
    FALSE,
    EMPTY,
    EQUAL,
    START_WITH,
    END_WITH
}
