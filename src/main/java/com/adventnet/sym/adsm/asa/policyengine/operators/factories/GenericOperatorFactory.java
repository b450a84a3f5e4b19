/*
 * Builds the word operators IN, EXISTS, CONTAINS, STARTS WITH and ENDS WITH, each optionally
 * preceded by NOT. It consumes a leading not if present, then switches on the lowercase text of
 * the current token. It consumes the operator's keyword tokens so that the parser is left on the
 * operator's value.
 */
package com.adventnet.sym.adsm.asa.policyengine.operators.factories;

import com.adventnet.sym.adsm.asa.policyengine.IllegalSyntaxException;
import com.adventnet.sym.adsm.asa.policyengine.operators.Operator;
import com.adventnet.sym.adsm.asa.policyengine.operators.OperatorContains;
import com.adventnet.sym.adsm.asa.policyengine.operators.OperatorEndsWith;
import com.adventnet.sym.adsm.asa.policyengine.operators.OperatorExists;
import com.adventnet.sym.adsm.asa.policyengine.operators.OperatorIn;
import com.adventnet.sym.adsm.asa.policyengine.operators.OperatorStartsWith;
import com.adventnet.sym.adsm.asa.policyengine.parser.Parser;
import com.adventnet.sym.adsm.asa.policyengine.tokenizer.Token;

public class GenericOperatorFactory implements OperatorFactory {

    /**
     * OperatorFactoryImpl routes a token here only when its text equals one of these keys exactly.
     */
    public static final String IN = "in";
    public static final String NOT = "not";
    public static final String STARTS_WITH = "starts";
    public static final String ENDS_WITH = "ends";
    public static final String CONTAINS = "contains";
    public static final String EXISTS = "exists";
    /**
     * Not a registry key, because with never starts an operator and is only checked after starts
     * or ends.
     */
    private static final String WITH = "with";

    @Override
    public Operator getOperator(final Token token, final Parser parser) throws IllegalSyntaxException {
        boolean negate = false;
        String value = (String)token.value;
        // For not contains, not is consumed and contains becomes current. Without not, the re-read
        // below sees the start token again, provided the caller passed the current token.
        if (value.equalsIgnoreCase(NOT)) {
            negate = true;
            parser.consumeToken();
        }
        value = (String)parser.currentToken().value;
        final Operator operator;
        switch (value.toLowerCase()) {
            case IN:
                operator = new OperatorIn(negate);
                parser.consumeToken();
                break;
            case EXISTS:
                operator = new OperatorExists(negate);
                parser.consumeToken();
                break;
            case CONTAINS:
                operator = new OperatorContains(negate);
                parser.consumeToken();
                break;
            // Both starts and the following token are consumed before the check, so on failure the
            // parser has already moved past the unexpected word.
            case STARTS_WITH:
                parser.consumeToken();
                final Token token1 = parser.consumeToken();
                final String value1 = (String)token1.value;
                if (!WITH.equalsIgnoreCase(value1)) {
                    throw new IllegalSyntaxException("Expected 'with' after starts");
                }
                operator = new OperatorStartsWith(negate);
                break;
            case ENDS_WITH:
                parser.consumeToken();
                final Token token2 = parser.consumeToken();
                final String value2 = (String)token2.value;

                if (!WITH.equalsIgnoreCase(value2)) {
                    throw new IllegalSyntaxException("Expected 'with' after ends");
                }
                operator = new OperatorEndsWith(negate);
                break;
            // The message shows the start token, so for not foo it reports not rather than foo.
            default:
                throw new IllegalSyntaxException(String.format("Unknown operator starting with %s", token.value));
        }
        return operator;
    }
}
