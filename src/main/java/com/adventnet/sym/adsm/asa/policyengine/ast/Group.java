package com.adventnet.sym.adsm.asa.policyengine.ast;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Children joined by one logical word ("and", "or"), in the order the parser added them. The
 * parser only returns a group when it holds two or more children.
 */
public abstract class Group implements AstNode {

    private final List<AstNode> children = new ArrayList<>();
    private final String word;

    protected Group(String word) {
        this.word = word;
    }

    public void add(AstNode child) {
        children.add(child);
    }

    public List<AstNode> getChildren() {
        return children;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return Objects.equals(children, ((Group) o).children);
    }

    @Override
    public int hashCode() {
        return Objects.hash(children);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{ \"").append(word).append("\": [ ");
        for (int i = 0; i < children.size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(children.get(i));
        }
        return sb.append(" ] }").toString();
    }
}
