/*
 * Evaluates one ThreatRule against one event value by converting the value to a string and
 * applying the rule's operator.
 */
package com.adventnet.sym.adsm.auditing.server.threat.threatchecker.group;

import com.adventnet.sym.adsm.auditing.server.threat.threatchecker.group.ThreatRuleOperator.RuleOperator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ThreatRuleUtil {

	/**
	 * A null or empty value fails every operator, including the negated ones. Case handling varies
	 * by operator: EQUALS, NOT_EQUALS, CONTAINS, REGEX, CONTAINS_MULTIPLE_OR and
	 * EQUALS_MULTIPLE_OR ignore case, while the others compare exactly.
	 */
	public static boolean isRuleSatisfied(ThreatRule threatRule, Object value){
		boolean isRuleSatisfied=false;
		RuleOperator operator=threatRule.getOperator();

		if(value==null || value.toString().isEmpty()) {
			return isRuleSatisfied;	
		}

		switch(operator){
		case EQUALS:
			isRuleSatisfied=value.toString().equalsIgnoreCase((String)threatRule.getValue());
			break;
		case NOT_EQUALS:
			isRuleSatisfied=!value.toString().equalsIgnoreCase((String)threatRule.getValue());
			break;
		case STARTSWITH:
			isRuleSatisfied=value.toString().startsWith((String)threatRule.getValue());
			break;
		case ENDSWITH:
			isRuleSatisfied=value.toString().endsWith((String)threatRule.getValue());
			break;
		case CONTAINS:
			isRuleSatisfied=value.toString().toLowerCase().contains(((String)threatRule.getValue()).toLowerCase());
			break;
		case NOT_CONTAINS:
			isRuleSatisfied=!value.toString().contains((String)threatRule.getValue());
			break;
		case NOT_STARTSWITH:
			isRuleSatisfied=!value.toString().startsWith((String)threatRule.getValue());
			break;
		case NOT_ENDSWITH:
			isRuleSatisfied=!value.toString().endsWith((String)threatRule.getValue());
			break;
		case REGEX:
			// The pattern is compiled on each call, and find() accepts a match anywhere in the
			// value rather than the whole string.
			Pattern pattern = Pattern.compile((String)threatRule.getValue(), Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(value.toString());
			isRuleSatisfied = matcher.find();
			break;
		case OR:
			// Long.decode accepts decimal, "0x" or "#" hex and leading-zero octal, and a
			// non-numeric value throws NumberFormatException to the caller. With this operator the
			// result is false only when both numbers are 0.
			long eventValue = Long.decode(value.toString());
			long ruleValue = Long.decode((String)threatRule.getValue());
			isRuleSatisfied = (eventValue | ruleValue) != 0;
			break;
		case AND:
			eventValue = Long.decode(value.toString());
			ruleValue = Long.decode((String)threatRule.getValue());
			// True only when every bit of the rule value is set in the event value. For example,
			// event 0x15 and rule 0x05 give 0x05, which is true.
			isRuleSatisfied = (eventValue & ruleValue) == ruleValue;
			break;
		case NOT_AND:
			eventValue=Long.decode(value.toString());
			ruleValue=Long.decode((String)threatRule.getValue());
			// True only when no bit of the rule value is set in the event value. For example,
			// event 0x12 and rule 0x05 give 0, which is true.
			isRuleSatisfied=(eventValue & ruleValue) == 0; 
			break;
		case CONTAINS_MULTIPLE_OR:
			// Stops at the first listed fragment found in the value. An empty array leaves the
			// result false.
			String[] containsMultipleOrRuleValues=(String[])threatRule.getValue();
			for (String ruleVal: containsMultipleOrRuleValues) {
				if(value.toString().toLowerCase().contains(ruleVal.toLowerCase())) {
					isRuleSatisfied=true;
					break;
				}
			}
			break;
		case STARTSWTIH_MULTIPLE_OR:
			String[] startsWithMultipleOrRuleValues=(String[])threatRule.getValue();
			for (String ruleVal: startsWithMultipleOrRuleValues) {
				if(value.toString().startsWith(ruleVal)) {
					isRuleSatisfied=true;
					break;
				}
			}
			break;
		case EQUALS_MULTIPLE_OR:
			String[] equalsMultipleOrRuleValues=(String[])threatRule.getValue();
			for (String ruleVal: equalsMultipleOrRuleValues) {
				if(value.toString().equalsIgnoreCase(ruleVal)) {
					isRuleSatisfied=true;
					break;
				}
			}
			break;
		}
		return isRuleSatisfied;
	}
}
