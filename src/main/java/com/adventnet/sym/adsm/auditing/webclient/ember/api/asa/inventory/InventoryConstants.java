/*
 * Holds the string keys the inventory and filter handlers share: SUCCESS, RESULT and REASON form
 * the JSON response envelope, and PROPERTY_NAME and UNIQUE_ID are read from filter value maps.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.asa.inventory;

public class InventoryConstants {

    public static final String TOTAL_COUNT = "TOTAL_COUNT";

    public static final String PASS_COUNT = "PASS_COUNT";

    public static final String FAIL_COUNT = "FAIL_COUNT";

    public static final String UNIQUE_ID = "UNIQUE_ID";


    public static final String ASSET_STATUS = "ASSET_STATUS";

    public static final String SUCCESS = "SUCCESS";
    public static final String RESULT = "RESULT";
    public static final String REASON = "REASON";

    public static final String PROPERTY_NAME = "PROPERTY_NAME";
}
