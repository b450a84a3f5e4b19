/*
 * Operator named IN, optionally negated, whose value is a parenthesised, comma-separated list of
 * string tokens returned as an Object array.
 */
package com.adventnet.sym.adsm.asa.policyengine.operators;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.adsm.asa.policyengine.IllegalSyntaxException;
import com.adventnet.sym.adsm.asa.policyengine.parser.Parser;
import com.adventnet.sym.adsm.asa.policyengine.tokenizer.Token;
import com.adventnet.sym.adsm.asa.policyengine.tokenizer.TokenType;
import com.adventnet.sym.adsm.asa.policyengine.visitors.Visitor;

import java.util.ArrayList;
import java.util.List;

public class OperatorIn extends Operator {
    private final boolean negate;

    public OperatorIn(final boolean negate) {
        super("IN");
        this.negate = negate;
    }

    @Override
    public void visit(final Visitor visitor) throws DataAccessException {
        visitor.visit(this);

    }

    /**
     * Reads ( a, b, c ). Each pass takes one string, and then either a closing parenthesis ends
     * the list or a comma must follow. For ("x","y") the result is a two-element array, and at
     * least one string is always required.
     */
    @Override
    public Object consumeValue(final Parser parser) throws IllegalSyntaxException {
        final List<String> values = new ArrayList<>();
        parser.consumeToken(TokenType.OPEN_PAREN);

        while (true) {
            final Token value = parser.consumeToken(TokenType.STRING);
            values.add((String)value.value);

            if (parser.isCurrentToken(TokenType.CLOSE_PAREN)) {
                parser.consumeToken(TokenType.CLOSE_PAREN);
                return values.toArray();
            }

            parser.consumeToken(TokenType.COMMA);
        }

    }

    public boolean isNegated() {
        return this.negate;
    }
}
