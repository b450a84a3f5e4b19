/*
 * Operator named EXISTS, optionally negated by its flag, which takes no right-hand value and
 * dispatches itself to a visitor.
 */
package com.adventnet.sym.adsm.asa.policyengine.operators;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.adsm.asa.policyengine.parser.Parser;
import com.adventnet.sym.adsm.asa.policyengine.visitors.Visitor;

public class OperatorExists extends Operator {
    private final boolean negate;

    public OperatorExists(final boolean negate) {
        super("EXISTS");
        this.negate = negate;
    }

    @Override
    public Object consumeValue(final Parser parser) {
        // Returns null without touching the parser, so the token after EXISTS is left for whatever
        // the caller parses next.
        return null;
    }

    @Override
    public void visit(final Visitor visitor) throws DataAccessException {
        visitor.visit(this);
    }

    public boolean isNegated() {
        return this.negate;
    }
}
