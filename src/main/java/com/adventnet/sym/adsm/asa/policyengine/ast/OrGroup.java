package com.adventnet.sym.adsm.asa.policyengine.ast;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.adsm.asa.policyengine.visitors.Visitor;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Children joined by OR, in the order the parser added them. The parser only returns this
 * node when it holds two or more children.
 */
public class OrGroup implements AstNode {

    private final List<AstNode> children = new ArrayList<>();

    public void add(AstNode child) {
        children.add(child);
    }

    public List<AstNode> getChildren() {
        return children;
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
        return Objects.equals(children, ((OrGroup) o).children);
    }

    @Override
    public int hashCode() {
        return Objects.hash(children);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{ \"or\": [ ");
        for (int i = 0; i < children.size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(children.get(i));
        }
        return sb.append(" ] }").toString();
    }
}
