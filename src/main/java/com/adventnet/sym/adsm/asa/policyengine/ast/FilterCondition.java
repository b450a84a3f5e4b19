/*
 * Pairs a filter operation string with the AST node used to filter an ArrayOperand's elements. It
 * is plain data: it does not implement AstNode and has no visit method.
 */
package com.adventnet.sym.adsm.asa.policyengine.ast;

import java.util.Objects;

public class FilterCondition {

    private final String filterOperation;
    private final AstNode condition;

    public FilterCondition(String filterOperation, AstNode filter) {
        this.filterOperation = filterOperation;
        this.condition = filter;
    }

    public String getFilterOperation() {
        return filterOperation;
    }

    public AstNode getCondition() {
        return condition;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FilterCondition that = (FilterCondition) o;
        return Objects.equals(filterOperation, that.filterOperation) &&
                Objects.equals(condition, that.condition);
    }

    @Override
    public int hashCode() {
        return Objects.hash(filterOperation, condition);
    }

    @Override
    public String toString() {
        // Only the condition is printed and the filter operation is left out, though equals and
        // hashCode still compare it.
        return String.format("{ %s }", condition);
    }
}
