package com.adventnet.sym.adsm.asa.policyengine.ast;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.adsm.asa.policyengine.visitors.Visitor;

import java.util.Objects;

/**
 * A property path such as "a.b". The parser tags it with a query alias when it was written as
 * "#alias.a.b"; SqlVisitor then resolves the table through that alias instead of the primary table.
 */
public class Operand implements AstNode {

    private final String name;
    private String queryAlias;

    public Operand(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getQueryAlias() {
        return queryAlias;
    }

    public void setQueryAlias(String queryAlias) {
        this.queryAlias = queryAlias;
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
        Operand that = (Operand) o;
        return Objects.equals(name, that.name) && Objects.equals(queryAlias, that.queryAlias);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, queryAlias);
    }

    @Override
    public String toString() {
        return String.format("\"%s\"", name);
    }
}
