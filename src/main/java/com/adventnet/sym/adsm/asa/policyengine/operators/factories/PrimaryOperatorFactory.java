/*
 * Maps the comparison symbols =, ~=, !=, <, <=, > and >= to PrimaryOperator instances of the
 * matching type, consuming the symbol token before choosing.
 */
package com.adventnet.sym.adsm.asa.policyengine.operators.factories;

import com.adventnet.sym.adsm.asa.policyengine.IllegalSyntaxException;
import com.adventnet.sym.adsm.asa.policyengine.operators.Operator;
import com.adventnet.sym.adsm.asa.policyengine.operators.PrimaryOperator;
import com.adventnet.sym.adsm.asa.policyengine.operators.PrimaryOperatorType;
import com.adventnet.sym.adsm.asa.policyengine.parser.Parser;
import com.adventnet.sym.adsm.asa.policyengine.tokenizer.Token;

public class PrimaryOperatorFactory implements OperatorFactory {
    /**
     * These symbols are also the OperatorFactoryImpl registry keys that route a token here, so a
     * symbol added to the switch below also needs a registry entry.
     */
    public static final String EQUALS = "=";
    public static final String EQUAL_IGNORE_CASE = "~=";
    public static final String NOT_EQUALS = "!=";
    public static final String LESS_THAN = "<";
    public static final String LESS_THAN_OR_EQUAL = "<=";
    public static final String GREATER_THAN = ">";
    public static final String GREATER_THAN_OR_EQUAL = ">=";

    @Override
    public Operator getOperator(final Token operatorStartToken, final Parser parser) throws IllegalSyntaxException {
        // Consuming comes before the switch, so an unknown symbol has already been consumed when
        // the syntax error is thrown. This assumes the start token is the parser's current token.
        parser.consumeToken();
        final String value = (String)operatorStartToken.value;
        // Exact, case-sensitive match on the symbol text. Switching on a null String throws a
        // NullPointerException.
        switch (value) {
            case EQUALS:
                return new PrimaryOperator(PrimaryOperatorType.EQUAL);
            case EQUAL_IGNORE_CASE:
                return new PrimaryOperator(PrimaryOperatorType.EQUAL_IGNORE_CASE);
            case NOT_EQUALS:
                return new PrimaryOperator(PrimaryOperatorType.NOT_EQUAL);
            case LESS_THAN:
                return new PrimaryOperator(PrimaryOperatorType.LESS_THAN);
            case LESS_THAN_OR_EQUAL:
                return new PrimaryOperator(PrimaryOperatorType.LESS_THAN_OR_EQUAL);
            case GREATER_THAN:
                return new PrimaryOperator(PrimaryOperatorType.GREATER_THAN);
            case GREATER_THAN_OR_EQUAL:
                return new PrimaryOperator(PrimaryOperatorType.GREATER_THAN_OR_EQUAL);
            default:
                throw new IllegalSyntaxException(String.format("Unknown operator %s", operatorStartToken));
        }
    }
}
