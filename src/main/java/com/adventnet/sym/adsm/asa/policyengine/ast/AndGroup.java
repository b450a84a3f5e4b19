package com.adventnet.sym.adsm.asa.policyengine.ast;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.adsm.asa.policyengine.visitors.Visitor;

/**
 * Children joined by AND.
 */
public class AndGroup extends Group {

    public AndGroup() {
        super("and");
    }

    @Override
    public void visit(Visitor visitor) throws DataAccessException {
        visitor.visit(this);
    }
}
