/*
 * Represents a reference into JSON data as an ordered list of path steps with an optional alias.
 * Each step is a plain name, an array step, or a filter step that carries an operator token and an
 * expression. Visitors reach it through accept. getCondensedPath folds runs of plain steps into
 * dotted names, each ending at the next array or filter step. Equality and hashing cover both
 * alias and path, so two expressions with the same steps but different aliases are not equal.
 */
package com.adventnet.sym.adsm.asa.policyengine_v2.ast;

import com.adventnet.sym.adsm.asa.policyengine_v2.tokenizer.Token;
import com.adventnet.sym.adsm.asa.policyengine_v2.visitor.Visitor;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@SuppressWarnings("java:S3252")
public class JsonPathExpr implements Expr {
    /**
     * Steps in order, stored as the list passed in.
     */
    private final List<Property> path;
    private final String alias;

    /**
     * Builds an expression with a null alias.
     */
    public JsonPathExpr(List<Property> path) {
        this(null, path);
    }

    public JsonPathExpr(String alias, List<Property> path) {
        this.path = path;
        this.alias = alias;
    }

    @Override
    public <R> R accept(Visitor<R> visitor) {
        return visitor.visitJsonPathExpr(this);
    }

    public List<Property> getPath() {
        return path;
    }

    public String getAlias() {
        return alias;
    }

    /**
     * Joins consecutive SIMPLE names with '.' and emits one step each time an ARRAY or FILTER step
     * closes the run, keeping that step's kind and filter data. For steps a, b, c[array], d the
     * buffer grows to "a.b.c" and emits arrayProperty("a.b.c"), then resets. It then holds "d."
     * and finally yields property("d"). An empty path gives an empty list.
     */
    public List<Property> getCondensedPath() {
        List<Property> condensedPath = new ArrayList<>();
        StringBuilder currentPath = new StringBuilder();
        for (Property property : path) {
            currentPath.append(property.name);
            switch (property.type) {
                case ARRAY:
                    condensedPath.add(Property.arrayProperty(currentPath.toString()));
                    // Clearing the buffer starts the next run, so the emitted name is not repeated
                    // in the following steps.
                    currentPath.setLength(0);
                    break;
                case FILTER:
                    condensedPath.add(Property.filterProperty(currentPath.toString(), property.filterOp, property.filterExpr));
                    currentPath.setLength(0);
                    break;
                case SIMPLE:
                    // Every SIMPLE step leaves a trailing dot, which either joins the next name or
                    // is trimmed after the loop.
                    currentPath.append('.');
                    break;
            }
        }
        // Only a run of SIMPLE steps left after the last ARRAY or FILTER step ends in '.'. When
        // the path ends on an ARRAY or FILTER step the buffer is empty and nothing more is added.
        if (currentPath.length() >= 1 && currentPath.charAt(currentPath.length() - 1) == '.') {
            // check condition for handling case of trailing "."
            currentPath.deleteCharAt(currentPath.length() - 1);
            condensedPath.add(Property.property(currentPath.toString()));
        }
        return condensedPath;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        JsonPathExpr that = (JsonPathExpr) o;
        return Objects.equals(alias, that.alias) && Objects.equals(path, that.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(alias, path);
    }

    @Override
    public String toString() {
        // The alias is not part of this text, though equals compares it.
        return "JsonPathExpr{" +
                "path=" + path +
                '}';
    }

    public enum PropertyType {
        ARRAY,
        FILTER,
        SIMPLE
    }

    /**
     * One path step whose type is fixed at construction. isArray takes precedence, then a non-null
     * filterExpr, otherwise SIMPLE. A filterOp without a filterExpr still yields SIMPLE.
     */
    public static class Property {
        final String name;
        final boolean isArray;
        final Token filterOp;
        final Expr filterExpr;
        final PropertyType type;

        private Property(String name, boolean isArray, Token filterOp, Expr filterExpr) {
            this.name = name;
            this.isArray = isArray;
            this.filterOp = filterOp;
            this.filterExpr = filterExpr;
            if (isArray) {
                this.type = PropertyType.ARRAY;
            } else if (filterExpr != null) {
                this.type = PropertyType.FILTER;
            } else {
                this.type = PropertyType.SIMPLE;
            }
        }

        public static Property property(String name) {
            return new Property(name, false, null, null);
        }

        public static Property arrayProperty(String name) {
            return new Property(name, true, null, null);
        }

        /**
         * Passing a null expr gives a SIMPLE step, since FILTER depends only on the expression
         * being non-null.
         */
        public static Property filterProperty(String name, Token filterOp, Expr expr) {
            return new Property(name, false, filterOp, expr);
        }

        public PropertyType type() {
            return type;
        }

        public String getName() {
            return name;
        }

        public Expr getFilterExpr() {
            return filterExpr;
        }

        public Token getFilterOp() {
            return filterOp;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Property property = (Property) o;
            // type is not compared directly because it is fully derived from isArray and
            // filterExpr.
            return isArray == property.isArray && Objects.equals(name, property.name) && Objects.equals(filterOp, property.filterOp) && Objects.equals(filterExpr, property.filterExpr);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, isArray, filterOp, filterExpr);
        }
    }
}
