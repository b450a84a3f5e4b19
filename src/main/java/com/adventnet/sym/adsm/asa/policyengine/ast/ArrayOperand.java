/*
 * Operand node for an array-valued name in the policy AST. It can be narrowed by a FilterCondition
 * and followed by a child operand that applies within it, and visitors reach it through double
 * dispatch.
 */
package com.adventnet.sym.adsm.asa.policyengine.ast;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.adsm.asa.policyengine.visitors.Visitor;

import java.util.Objects;

public class ArrayOperand extends Operand {

    private final FilterCondition filterCondition;
    private Operand child;

    public ArrayOperand(String name) {
        this(name, null, null);
    }

    public ArrayOperand(String name, FilterCondition filterCondition, Operand child) {
        super(name);
        this.filterCondition = filterCondition;
        this.child = child;
    }

    public FilterCondition getFilterCondition() {
        return filterCondition;
    }

    public Operand getChild() {
        return child;
    }

    /**
     * Replacing the child changes equals and hashCode, so an instance should not be changed while
     * it sits in a hash-based collection.
     */
    public void setChild(Operand c) {
        this.child = c;
    }

    @Override
    public void visit(Visitor visitor) throws DataAccessException {
        visitor.visit(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        ArrayOperand that = (ArrayOperand) o;
        return Objects.equals(filterCondition, that.filterCondition) &&
                Objects.equals(child, that.child);
    }

    @Override
    public int hashCode() {
        // The name is left out of the hash but checked by equals through super.equals, so equal
        // instances still hash alike.
        return Objects.hash(filterCondition, child);
    }

    @Override
    public String toString() {
        // A null filter or child prints as the literal null.
        return String.format("{ \"name\": \"%s\", \"filter\": %s, \"child\": %s }",
                getName(), filterCondition, child);
    }
}
