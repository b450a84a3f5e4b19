package com.adventnet.sym.adsm.asa.policyengine.operators;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.adsm.asa.policyengine.IllegalSyntaxException;
import com.adventnet.sym.adsm.asa.policyengine.parser.Parser;
import com.adventnet.sym.adsm.asa.policyengine.visitors.Visitor;

import java.util.Objects;

/**
 * Base of every condition operator. After the factory has read the operator's own tokens, the
 * parser calls consumeValue to read the right-hand side (null when the operator takes none); the
 * visitor later dispatches on the concrete type through visit.
 */
public abstract class Operator {

    private final String name;

    public Operator(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract Object consumeValue(Parser parser) throws IllegalSyntaxException;

    public abstract void visit(Visitor visitor) throws DataAccessException;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return Objects.equals(name, ((Operator) o).name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name);
    }

    @Override
    public String toString() {
        return String.format("\"%s\"", name);
    }
}
