package com.adventnet.sym.adsm.auditing.server.monitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A group of rules of an action (a row of AUDGroup with its AUDRule rows). The rules are joined by
 * the group's logic operator (ActionConstants AND, OR, NOT = none of them); each rule compares one
 * event variable with a value by a relational operator of ActionConstants.
 */
public class Group {

    /** One AUDRule row: the event-table name of the variable, the operator and the value. */
    static final class Rule {
        final String variableName;
        final int operator;
        final String value;

        Rule(String variableName, int operator, String value) {
            this.variableName = variableName;
            this.operator = operator;
            this.value = value;
        }
    }

    private final Long id;
    private final Integer priorityId;
    private final int logicOperator;
    private final List<Rule> rules = new ArrayList<>();

    Group(Long id, Integer priorityId, Integer logicOperator) {
        this.id = id;
        this.priorityId = priorityId;
        this.logicOperator = logicOperator == null ? ActionConstants.AND : logicOperator;
    }

    void addRule(String variableName, int operator, String value) {
        rules.add(new Rule(variableName, operator, value));
    }

    public Long getId() {
        return id;
    }

    public Integer getPriorityId() {
        return priorityId;
    }

    /** A group without rules matches every event. */
    public boolean evaluate(HashMap<String, Object> eventTable) {
        if (rules.isEmpty()) {
            return true;
        }
        for (Rule rule : rules) {
            boolean matched = evaluateRule(rule, eventTable);
            if (logicOperator == ActionConstants.OR && matched) {
                return true;
            }
            if (logicOperator == ActionConstants.AND && !matched) {
                return false;
            }
            if (logicOperator == ActionConstants.NOT && matched) {
                return false;
            }
        }
        return logicOperator != ActionConstants.OR;
    }

    private static boolean evaluateRule(Rule rule, HashMap<String, Object> eventTable) {
        Object eventValue = eventTable.get(rule.variableName);
        if (eventValue instanceof Collection) {
            // A list value matches when any of its items does.
            for (Object item : (Collection<?>) eventValue) {
                if (compare(rule.operator, item, rule.value)) {
                    return true;
                }
            }
            return false;
        }
        return compare(rule.operator, eventValue, rule.value);
    }

    static boolean compare(int operator, Object eventValue, String ruleValue) {
        String actual = eventValue == null ? "" : eventValue.toString().trim();
        String expected = ruleValue == null ? "" : ruleValue.trim();
        String a = actual.toLowerCase();
        String e = expected.toLowerCase();
        switch (operator) {
            case ActionConstants.EQUALS:
                return a.equals(e);
            case ActionConstants.NOT_EQUALS:
                return !a.equals(e);
            case ActionConstants.LESS_THAN:
                return compareNumbers(actual, expected) < 0;
            case ActionConstants.LESS_THAN_OR_EQUAL:
                return compareNumbers(actual, expected) <= 0;
            case ActionConstants.GREATER_THAN:
                return compareNumbers(actual, expected) > 0 && compareNumbers(actual, expected) != Integer.MAX_VALUE;
            case ActionConstants.GREATER_THAN_OR_EQUAL:
                return compareNumbers(actual, expected) >= 0 && compareNumbers(actual, expected) != Integer.MAX_VALUE;
            case ActionConstants.STARTS_WITH:
                return a.startsWith(e);
            case ActionConstants.ENDS_WITH:
                return a.endsWith(e);
            case ActionConstants.NOT_STARTS_WITH:
                return !a.startsWith(e);
            case ActionConstants.NOT_ENDS_WITH:
                return !a.endsWith(e);
            case ActionConstants.LIKE:
                return likeToRegex(e).matcher(a).matches();
            case ActionConstants.NOTLIKE:
                return !likeToRegex(e).matcher(a).matches();
            case ActionConstants.CONTAINS:
                return a.contains(e);
            case ActionConstants.NOTCONTAINS:
                return !a.contains(e);
            case ActionConstants.MATCHESREGEX:
                return Pattern.compile(expected, Pattern.CASE_INSENSITIVE).matcher(actual).find();
            default:
                return false;
        }
    }

    /**
     * Numeric comparison (hex values such as 0x10 included); Integer.MAX_VALUE when either side is
     * not a number, which fails every ordering test.
     */
    private static int compareNumbers(String actual, String expected) {
        try {
            long a = Long.decode(actual);
            long b = Long.decode(expected);
            return Long.compare(a, b);
        } catch (NumberFormatException ex) {
            return Integer.MAX_VALUE;
        }
    }

    /** "*" and "%" stand for any run of characters, "?" and "_" for one. */
    private static Pattern likeToRegex(String like) {
        StringBuilder regex = new StringBuilder();
        for (char c : like.toCharArray()) {
            if (c == '*' || c == '%') {
                regex.append(".*");
            } else if (c == '?' || c == '_') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL);
    }
}
