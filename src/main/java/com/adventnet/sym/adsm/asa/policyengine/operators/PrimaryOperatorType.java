/*
 * Lists the comparison kinds that a primary operator can perform.
 */
package com.adventnet.sym.adsm.asa.policyengine.operators;

public enum PrimaryOperatorType {
    EQUAL,
    EQUAL_IGNORE_CASE,
    NOT_EQUAL,
    LESS_THAN,
    LESS_THAN_OR_EQUAL,
    GREATER_THAN,
    GREATER_THAN_OR_EQUAL
}
