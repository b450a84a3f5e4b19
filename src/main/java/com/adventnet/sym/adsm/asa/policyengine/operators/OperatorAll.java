/*
 * Group operator named ALL that adds nothing to GroupOperator except dispatching itself to the
 * visitor overload for its own class.
 */
package com.adventnet.sym.adsm.asa.policyengine.operators;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.adsm.asa.policyengine.visitors.Visitor;

public class OperatorAll extends GroupOperator {
    public OperatorAll() {
        super("ALL");
    }

    @Override
    public void visit(final Visitor visitor) throws DataAccessException {
        visitor.visit(this);
    }
}
