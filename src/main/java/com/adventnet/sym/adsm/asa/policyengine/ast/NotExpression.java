/*
 * Negation node wrapping a single AstNode child, and the child can be any node, including another
 * NotExpression.
 */
package com.adventnet.sym.adsm.asa.policyengine.ast;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.adsm.asa.policyengine.visitors.Visitor;

import java.util.Objects;

public class NotExpression implements AstNode {

    private final AstNode child;

    public NotExpression(AstNode expr) {
        this.child = expr;
    }

    public AstNode getChild() {
        return child;
    }

    @Override public void visit(Visitor visitor) throws DataAccessException {
        visitor.visit(this);
    }

    @Override public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        NotExpression that = (NotExpression) o;
        return Objects.equals(child, that.child);
    }

    @Override
    public int hashCode() {
        return Objects.hash(child);
    }

    @Override
    public String toString() {
        // Unlike the other nodes, this prints a bare "not" key and value without outer braces, so
        // it reads as an object only when embedded, e.g. { "not": { ... } } through
        // FilterCondition's toString.
        return String.format("\"not\": { %s }", child);
    }
}
