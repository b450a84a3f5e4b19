package com.adventnet.sym.adsm.asa.policyengine.ast;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.adsm.asa.policyengine.visitors.Visitor;

/**
 * Children joined by OR.
 */
public class OrGroup extends Group {

    public OrGroup() {
        super("or");
    }

    @Override
    public void visit(Visitor visitor) throws DataAccessException {
        visitor.visit(this);
    }
}
