/*
 * A single condition on one event column: the column name, the operator and the value to compare
 * against, which ThreatRuleUtil.isRuleSatisfied evaluates.
 */
package com.adventnet.sym.adsm.auditing.server.threat.threatchecker.group;

import com.adventnet.sym.adsm.auditing.server.threat.threatchecker.group.ThreatRuleOperator.RuleOperator;

public class ThreatRule {

	/**
	 * Key looked up in the event table to get the value being tested.
	 */
	private String variableName;
	private Integer dataType;
	/**
	 * A String for single-value operators, a String[] for the multiple-OR operators, and a number
	 * string accepted by Long.decode for OR, AND and NOT_AND.
	 */
	private Object value;
	private RuleOperator ruleOperator;
	/**
	 * The operator that isRuleSatisfied switches on.
	 */
	private RuleOperator operator;
	
	public String getVariableName() {
		return variableName;
	}
	public void setVariableName(String variableName) {
		this.variableName = variableName;
	}
	public Integer getDataType() {
		return dataType;
	}
	public void setDataType(Integer dataType) {
		this.dataType = dataType;
	}
	public Object getValue() {
		return value;
	}
	public void setValue(Object value) {
		this.value = value;
	}
	public RuleOperator getOperator() {
		return operator;
	}
	public void setOperator(RuleOperator operator) {
		this.operator = operator;
	}
	public RuleOperator getRuleOperator() {
		return ruleOperator;
	}
	public void setRuleOperator(RuleOperator ruleOperator) {
		this.ruleOperator = ruleOperator;
	}
}
