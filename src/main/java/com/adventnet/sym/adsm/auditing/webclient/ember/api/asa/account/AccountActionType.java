/*
 * Maps integer account action codes to enum constants by ordinal: from(0) gives ADD and from(5)
 * gives RUN, so the constant order must match the codes.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.asa.account;

enum AccountActionType {
    ADD, EDIT, DELETE, ENABLE, DISABLE, RUN;

    private static final AccountActionType[] VALUES;

    static {
        VALUES = AccountActionType.values();
    }

    public static AccountActionType from(int actionType) {
        if(actionType >= VALUES.length){
            throw new IndexOutOfBoundsException("provided action type exceeds the max enum constant.");
        }
        return VALUES[actionType];
    }
}
