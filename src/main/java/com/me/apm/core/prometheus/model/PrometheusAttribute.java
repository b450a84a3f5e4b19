package com.me.apm.core.prometheus.model;

import java.util.Map;

/**
 * One attribute of a Prometheus monitor type, as its framework file defines it (the settings of its
 * Attribute element): name, the query it comes from (query), where its value is (source "metric": the
 * label named by mapping; "value": the sample), default, the labels that key its table row
 * (primaryColumn, "a,b"), a label condition (conditionName, conditionValue), labels appended to the value
 * (combineMapping, combineOperator), conversions (dateConversion "true": epoch seconds to a date;
 * bytesUnitLevel: the MathUtil.memoryConvertion level), a value mapping (replaceValues: the name of a
 * ReplaceValues element) and multipleValues "true" (a row gathers the values of all its series).
 */
public class PrometheusAttribute {

    private final Map<String, String> settings;

    public PrometheusAttribute(Map<String, String> settings) {
        this.settings = settings;
    }

    private String get(String name) {
        String value = settings.get(name);
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }

    public String getAttributeName() {
        return get("name");//No I18N
    }

    public String getSource() {
        return get("source") == null ? "value" : get("source");//No I18N
    }

    public String getMappingName() {
        return get("mapping");//No I18N
    }

    public String getDefaultValue() {
        return settings.getOrDefault("default", "-");//No I18N
    }

    public String getPrimaryColumn() {
        return get("primaryColumn");//No I18N
    }

    public boolean isConditionCheckNeed() {
        return get("conditionName") != null;//No I18N
    }

    public String getConditionName() {
        return get("conditionName");//No I18N
    }

    public String getConditionValue() {
        return get("conditionValue");//No I18N
    }

    public boolean isCombineMappingExist() {
        return get("combineMapping") != null;//No I18N
    }

    public String getCombineMappingName() {
        return get("combineMapping");//No I18N
    }

    public String getCombineOperator() {
        return settings.getOrDefault("combineOperator", "");//No I18N
    }

    public boolean isDateConversionNeeded() {
        return "true".equalsIgnoreCase(get("dateConversion"));//No I18N
    }

    public boolean isBytesUnitConversionNeeded() {
        return get("bytesUnitLevel") != null;//No I18N
    }

    public Integer getBytesUnitConversionLevel() {
        return Integer.valueOf(get("bytesUnitLevel"));//No I18N
    }

    public boolean isReplaceValuesNeeded() {
        return get("replaceValues") != null;//No I18N
    }

    public String getReplaceValueMappingName() {
        return get("replaceValues");//No I18N
    }

    public boolean isMultipleValues() {
        return "true".equalsIgnoreCase(get("multipleValues"));//No I18N
    }
}
