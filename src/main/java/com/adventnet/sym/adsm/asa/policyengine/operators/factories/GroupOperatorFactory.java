/*
 * Builds ANY, ALL and NONE group operators and then sets their operation type from the words that
 * follow. The start token picks the class. The parser is then advanced, and the next token selects
 * the type: a true or false token, or one of the words empty, equal, start with or end with.
 * GroupOperator.consumeValue later relies on the type set here.
 */
package com.adventnet.sym.adsm.asa.policyengine.operators.factories;

import com.adventnet.sym.adsm.asa.policyengine.IllegalSyntaxException;
import com.adventnet.sym.adsm.asa.policyengine.operators.GroupOperationType;
import com.adventnet.sym.adsm.asa.policyengine.operators.GroupOperator;
import com.adventnet.sym.adsm.asa.policyengine.operators.Operator;
import com.adventnet.sym.adsm.asa.policyengine.operators.OperatorAll;
import com.adventnet.sym.adsm.asa.policyengine.operators.OperatorAny;
import com.adventnet.sym.adsm.asa.policyengine.operators.OperatorNone;
import com.adventnet.sym.adsm.asa.policyengine.parser.Parser;
import com.adventnet.sym.adsm.asa.policyengine.tokenizer.Token;
import com.adventnet.sym.adsm.asa.policyengine.tokenizer.TokenType;

public class GroupOperatorFactory implements OperatorFactory {
    public static final String ANY = "any";
    public static final String ALL = "all";
    public static final String NONE = "none";
    private static final String EMPTY = "empty";
    private static final String EQUAL = "equal";
    private static final String START = "start";
    private static final String END = "end";
    private static final String WITH = "with";

    @Override
    public Operator getOperator(final Token operatorStartToken, final Parser parser) throws IllegalSyntaxException {
        final String groupOperatorName = (String)operatorStartToken.value;
        // A null or unrecognised group name throws IllegalArgumentException, whereas the errors
        // further down throw IllegalSyntaxException.
        if (groupOperatorName == null) {
            throw new IllegalArgumentException(String.format("Illegal operator token passed: %s", operatorStartToken));
        }
        final GroupOperator operator;
        // Matching is case-insensitive here, so ANY and any both yield OperatorAny.
        switch (groupOperatorName.toLowerCase()) {
            case ANY:
                operator = new OperatorAny();
                break;
            case ALL:
                operator = new OperatorAll();
                break;
            case NONE:
                operator = new OperatorNone();
                break;
            default:
                throw new IllegalArgumentException(String.format("Unknown group operator %s", groupOperatorName));
        }
        // Consumes the group word, assuming it is the current token, so that the operation word
        // becomes current. For all equal "x", the current token is now equal.
        parser.consumeToken();
        final Token token = parser.currentToken();
        // Boolean tokens are matched by type and consumed here. A form like all true therefore
        // needs no value, and consumeValue returns null for it.
        if (token.type == TokenType.TRUE) {
            operator.setGroupOperationType(GroupOperationType.TRUE);
            parser.consumeToken();
            return operator;
        }
        if (token.type == TokenType.FALSE) {
            operator.setGroupOperationType(GroupOperationType.FALSE);
            parser.consumeToken();
            return operator;
        }
        // Any other token must carry a String value, and its lowercase text picks the type, so
        // Empty and EMPTY behave alike.
        final String value = (String)token.value;
        switch (value.toLowerCase()) {
            case EMPTY:
                operator.setGroupOperationType(GroupOperationType.EMPTY);
                parser.consumeToken();
                break;
            case EQUAL:
                operator.setGroupOperationType(GroupOperationType.EQUAL);
                parser.consumeToken();
                break;
            case START: {
                parser.consumeToken();
                final Token token2 = parser.currentToken();
                final String value2 = (String)token2.value;
                // The next token must be a STRING whose text is with in any case. The null check
                // runs before equalsIgnoreCase, so a null value reaches the syntax error instead
                // of a NullPointerException.
                if (token2.type == TokenType.STRING && token2.value != null && value2.equalsIgnoreCase(WITH)) {
                    operator.setGroupOperationType(GroupOperationType.START_WITH);
                    break;
                }
                throw new IllegalSyntaxException("Expected 'with' after start");
            }
            case END: {
                parser.consumeToken();
                final Token token3 = parser.currentToken();
                final String value3 = (String)token3.value;
                if (token3.type == TokenType.STRING && token3.value != null && value3.equalsIgnoreCase(WITH)) {
                    operator.setGroupOperationType(GroupOperationType.END_WITH);
                    break;
                }
                throw new IllegalSyntaxException("Expected 'with' after end");
            }
            default:
                // The message names the group word, for example any, rather than the rejected
                // token.
                throw new IllegalSyntaxException(String.format("Group Operator '%s' only accepts 'equal', 'empty', 'start with', 'end with', 'true' and 'false'", groupOperatorName));
        }
        return operator;
    }
}
