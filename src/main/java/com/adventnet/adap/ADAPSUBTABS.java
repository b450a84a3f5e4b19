/*
 * Names a table and gives each of its nine columns a name string and a 1-based position,
 * SUB_TAB_ID first at 1 and ACTION_ID last at 9, with no gaps.
 */
package com.adventnet.adap;

public final class ADAPSUBTABS
{
    /**
     * Blocks instantiation; every member is a static constant.
     */
    private ADAPSUBTABS(){}
    public static final String TABLE= "ADAPSubTabs";
    public static final String SUB_TAB_ID= "SUB_TAB_ID";
    public static final int SUB_TAB_ID_IDX= 1;
    public static final String TAB_ID= "TAB_ID";
    public static final int TAB_ID_IDX= 2;
    public static final String TAB_NAME= "TAB_NAME";
    public static final int TAB_NAME_IDX= 3;
    public static final String TAB_DISPLAY_NAME= "TAB_DISPLAY_NAME";
    public static final int TAB_DISPLAY_NAME_IDX= 4;
    /**
     * Positions follow declaration order only, so inserting a pair here would shift
     * DEFAULT_ROUTE_IDX and every later index by one.
     */
    public static final String DEFAULT_ROUTE= "DEFAULT_ROUTE";
    public static final int DEFAULT_ROUTE_IDX= 5;
    public static final String ROUTE_PATTERN= "ROUTE_PATTERN";
    public static final int ROUTE_PATTERN_IDX= 6;
    public static final String ICON_CLASS= "ICON_CLASS";
    public static final int ICON_CLASS_IDX= 7;
    public static final String PRIORITY_ID= "PRIORITY_ID";
    public static final int PRIORITY_ID_IDX= 8;
    public static final String ACTION_ID= "ACTION_ID";
    public static final int ACTION_ID_IDX= 9;
}
