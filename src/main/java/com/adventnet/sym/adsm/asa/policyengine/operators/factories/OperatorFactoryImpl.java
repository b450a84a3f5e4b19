/*
 * Picks the factory that handles an operator by looking up the exact text of its first token,
 * builds a fresh instance of that factory by reflection, and delegates to it. The static map is
 * filled once when the class loads and is only read afterwards.
 */
package com.adventnet.sym.adsm.asa.policyengine.operators.factories;

import com.adventnet.sym.adsm.asa.policyengine.IllegalSyntaxException;
import com.adventnet.sym.adsm.asa.policyengine.operators.Operator;
import com.adventnet.sym.adsm.asa.policyengine.parser.Parser;
import com.adventnet.sym.adsm.asa.policyengine.tokenizer.Token;

import java.util.HashMap;
import java.util.Map;

public class OperatorFactoryImpl {
    // matched [all, any, none, in, not in, is true, is false, =, !=, >, <, >=, <=, exists, not exists, contains, not contains]
    // startsWith, endsWith, exists, not exists
    private static final Map<String, Class<?>> OPERATOR_FACTORY = new HashMap<String, Class<?>>() {
        {
            // Keys are the strings the factories define. Only the first word of an operator is a
            // key, such as not, starts or ends, because the chosen factory reads any following
            // words itself.
            this.put(OperatorIsFactory.IS, OperatorIsFactory.class);

            this.put(GroupOperatorFactory.ALL, GroupOperatorFactory.class);
            this.put(GroupOperatorFactory.ANY, GroupOperatorFactory.class);
            this.put(GroupOperatorFactory.NONE, GroupOperatorFactory.class);

            this.put(PrimaryOperatorFactory.EQUALS, PrimaryOperatorFactory.class);
            this.put(PrimaryOperatorFactory.NOT_EQUALS, PrimaryOperatorFactory.class);
            this.put(PrimaryOperatorFactory.EQUAL_IGNORE_CASE, PrimaryOperatorFactory.class);
            this.put(PrimaryOperatorFactory.LESS_THAN, PrimaryOperatorFactory.class);
            this.put(PrimaryOperatorFactory.LESS_THAN_OR_EQUAL, PrimaryOperatorFactory.class);
            this.put(PrimaryOperatorFactory.GREATER_THAN, PrimaryOperatorFactory.class);
            this.put(PrimaryOperatorFactory.GREATER_THAN_OR_EQUAL, PrimaryOperatorFactory.class);

            this.put(GenericOperatorFactory.NOT, GenericOperatorFactory.class);
            this.put(GenericOperatorFactory.IN, GenericOperatorFactory.class);
            this.put(GenericOperatorFactory.EXISTS, GenericOperatorFactory.class);
            this.put(GenericOperatorFactory.CONTAINS, GenericOperatorFactory.class);
            this.put(GenericOperatorFactory.STARTS_WITH, GenericOperatorFactory.class);
            this.put(GenericOperatorFactory.ENDS_WITH, GenericOperatorFactory.class);
        }
    };

    public static Operator matches(final Token operatorStartToken, final Parser parser) throws IllegalSyntaxException {
        final String tokenValue = (String)operatorStartToken.value;
        // HashMap lookup is case-sensitive, so IN finds nothing even though the factories compare
        // case-insensitively. A null value also finds nothing and is reported as Unknown operator
        // null.
        final Class<?> factoryClass = OPERATOR_FACTORY.get(tokenValue);
        if (factoryClass == null) {
            throw new IllegalSyntaxException(String.format("Unknown operator %s", tokenValue));
        }
        final OperatorFactory factory;
        try {
            // Each call builds a new factory through Class.newInstance, which needs an accessible
            // no-argument constructor. Reflection failures are wrapped in an unchecked
            // RuntimeException rather than reported as syntax errors.
            factory = (OperatorFactory)factoryClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return factory.getOperator(operatorStartToken, parser);
    }
}
