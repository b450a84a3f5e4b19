/*
 * Operator named STARTS WITH, optionally negated. Inside filter expressions its value comes from a
 * full operand parse, and otherwise from a single string token.
 */
package com.adventnet.sym.adsm.asa.policyengine.operators;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.adsm.asa.policyengine.IllegalSyntaxException;
import com.adventnet.sym.adsm.asa.policyengine.parser.Parser;
import com.adventnet.sym.adsm.asa.policyengine.tokenizer.TokenType;
import com.adventnet.sym.adsm.asa.policyengine.visitors.Visitor;

public class OperatorStartsWith extends Operator {
    private final boolean negate;
    public OperatorStartsWith(final boolean negate) {
        super("STARTS WITH");
        this.negate = negate;
    }

    @Override
    public Object consumeValue(final Parser parser) throws IllegalSyntaxException {
        // The filter-expression branch accepts any operand the parser allows. Outside one only a
        // STRING token such as "pre" is taken.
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
