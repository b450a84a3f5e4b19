/*
 * Comparison operator whose kind comes from PrimaryOperatorType. The enum constant's name becomes
 * the operator name, and the kind decides which literal token types are accepted as its value.
 */
package com.adventnet.sym.adsm.asa.policyengine.operators;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.adsm.asa.policyengine.IllegalSyntaxException;
import com.adventnet.sym.adsm.asa.policyengine.parser.Parser;
import com.adventnet.sym.adsm.asa.policyengine.tokenizer.TokenType;
import com.adventnet.sym.adsm.asa.policyengine.visitors.Visitor;

public class PrimaryOperator extends Operator {
    private final PrimaryOperatorType primaryOperationType;

    public PrimaryOperator(final PrimaryOperatorType primaryOperationType) {
        super(primaryOperationType.name());
        this.primaryOperationType = primaryOperationType;
    }

    @Override
    public void visit(final Visitor visitor) throws DataAccessException {
        visitor.visit(this);
    }

    @Override
    public Object consumeValue(final Parser parser) throws IllegalSyntaxException {
        // Within a filter expression any operand may stand on the right, whatever the comparison
        // kind.
        if(parser.isParsingFilterExpr()){
            return parser.parseOperand();
        }
        // Equality kinds accept a number or a string, as in = 5 or = "abc". Ordering kinds ask
        // only for a NUMBER, so < "abc" does not match the requested type.
        switch (this.primaryOperationType) {
            case EQUAL:
            case EQUAL_IGNORE_CASE:
            case NOT_EQUAL:
                return parser.consumeToken(TokenType.NUMBER, TokenType.STRING).value;
            case LESS_THAN:
            case LESS_THAN_OR_EQUAL:
            case GREATER_THAN:
            case GREATER_THAN_OR_EQUAL:
                return parser.consumeToken(TokenType.NUMBER).value;
            default:
                return null;
        }
    }

    public PrimaryOperatorType getPrimaryOperationType() {
        return this.primaryOperationType;
    }
}
