package com.adventnet.sym.adsm.asa.policyengine.operators;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.adsm.asa.policyengine.visitors.Visitor;

/**
 * Group operator named ANY. GroupOperatorFactory sets its operation type.
 */
public class OperatorAny extends GroupOperator {
    public OperatorAny() {
        super("ANY");
    }

    @Override
    public void visit(final Visitor visitor) throws DataAccessException {
        visitor.visit(this);
    }
}
