package com.adventnet.sym.adsm.auditing.server.monitor;

/**
 * One event variable (a row of AUDRuleVariables): the localized name under which the parsers put
 * its value in the event table, and whether that value is a list.
 */
public class RuleVariable {

    private final Long id;
    private final String name;
    private final boolean multiValued;
    private final Integer dataType;

    public RuleVariable(Long id, String name, boolean multiValued, Integer dataType) {
        this.id = id;
        this.name = name;
        this.multiValued = multiValued;
        this.dataType = dataType;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isMultiValued() {
        return multiValued;
    }

    public Integer getDataType() {
        return dataType;
    }
}
