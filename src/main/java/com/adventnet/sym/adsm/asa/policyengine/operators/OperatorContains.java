/*
 * Operator named CONTAINS, optionally negated by its flag, which reads its right-hand value from a
 * full operand parse or from a single string token and hands itself to a visitor.
 */
package com.adventnet.sym.adsm.asa.policyengine.operators;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.adsm.asa.policyengine.IllegalSyntaxException;
import com.adventnet.sym.adsm.asa.policyengine.parser.Parser;
import com.adventnet.sym.adsm.asa.policyengine.tokenizer.TokenType;
import com.adventnet.sym.adsm.asa.policyengine.visitors.Visitor;

public class OperatorContains extends Operator {
    private final boolean negate;
    public OperatorContains(final boolean negate) {
        super("CONTAINS");
        this.negate = negate;
    }

    @Override
    public Object consumeValue(final Parser parser) throws IllegalSyntaxException {
        // Inside a filter expression any operand the parser accepts may follow. Elsewhere only a
        // literal string is allowed.
        if(parser.isParsingFilterExpr()){
            return parser.parseOperand();
        }
        return parser.consumeToken(TokenType.STRING).value;
    }

    @Override
    public void visit(final Visitor visitor) throws DataAccessException {
        visitor.visit(this);
    }

    public boolean isNegated() {
        return this.negate;
    }
}
