/*
 * Defines the comparison operators a ThreatRule can use. Each has a display string and a distinct
 * single-bit id, and lookups by id fall back to EQUALS.
 */
package com.adventnet.sym.adsm.auditing.server.threat.threatchecker.group;

public class ThreatRuleOperator {

	public enum RuleOperator {

		/**
		 * The ids are successive powers of two from 0x0001 to 0x4000, so each operator has its own
		 * bit.
		 */
		EQUALS("equals", 0x0001), STARTSWITH("startsWith", 0x0002), ENDSWITH("endsWith", 0x0004),
		CONTAINS("contains", 0x0008), REGEX("regex", 0x0010), OR("or", 0x0020),
		AND("and", 0x0040), NOT_EQUALS("notEquals", 0x0080), NOT_CONTAINS("notContains", 0x0100),
		NOT_STARTSWITH("notStartsWith", 0x0200), NOT_ENDSWITH("notEndsWith", 0x0400),
		CONTAINS_MULTIPLE_OR("containsMultipleOr", 0x800), STARTSWTIH_MULTIPLE_OR("startsWithMultipleOr", 0x1000),
		NOT_AND("notAnd", 0x2000), EQUALS_MULTIPLE_OR("equalsMultipleOr", 0x4000);

		private String i18nString;
		private Integer value;

		private RuleOperator(String i18nString, Integer value){
			this.i18nString = i18nString;
			this.value = value;
		}

		@Override
		public String toString() {
			return this.i18nString;
		}

		public Integer toValue(){
			return this.value;
		}

		/**
		 * Linear scan over all constants. An unknown or null id returns "equals" instead of
		 * failing.
		 */
		public static String getI18nString(Integer id) {
			for (RuleOperator status : RuleOperator.values()) {
				if (status.value.equals(id)) {
					return status.i18nString;
				}
			}
			return "equals";
		}

		/**
		 * Same fallback as getI18nString, so an unrecognized id gives EQUALS.
		 */
		public static RuleOperator getRuleOperator(Integer id) {
			for (RuleOperator status : RuleOperator.values()) {
				if (status.value.equals(id)) {
					return status;
				}
			}
			return RuleOperator.EQUALS;
		}
	}

}
