/*
 * Operator named IS whose value must be a true or false token.
 */
package com.adventnet.sym.adsm.asa.policyengine.operators;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.adsm.asa.policyengine.IllegalSyntaxException;
import com.adventnet.sym.adsm.asa.policyengine.parser.Parser;
import com.adventnet.sym.adsm.asa.policyengine.tokenizer.TokenType;
import com.adventnet.sym.adsm.asa.policyengine.visitors.Visitor;

public class OperatorIs extends Operator {

    public OperatorIs() {
        super("IS");
    }

    @Override
    public Object consumeValue(final Parser parser) throws IllegalSyntaxException {
        // Checks the current token before consuming, so any other token raises this message naming
        // the two allowed values.
        if (!parser.isCurrentToken(TokenType.TRUE) && !parser.isCurrentToken(TokenType.FALSE)) {
            throw new IllegalSyntaxException("Operator 'is' only accepts 'true' and 'false' as values");
        }
        return parser.consumeToken(TokenType.TRUE, TokenType.FALSE).value;
    }

    @Override
    public void visit(final Visitor visitor) throws DataAccessException {
        visitor.visit(this);
    }
}
