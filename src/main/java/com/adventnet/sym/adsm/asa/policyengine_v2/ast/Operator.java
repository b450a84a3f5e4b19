/*
 * Wraps a logical operator token, optionally paired with a filter operator token, as a value
 * object compared by both tokens. The shared OR, AND and NOT instances have no filter token.
 * Because equals compares the tokens, a newly built Operator with the same token also matches
 * them.
 */
package com.adventnet.sym.adsm.asa.policyengine_v2.ast;

import com.adventnet.sym.adsm.asa.policyengine_v2.tokenizer.Token;

import java.util.Objects;

public class Operator {
    public static final Operator OR = new Operator(Token.OR);
    public static final Operator AND = new Operator(Token.AND);

    public static final Operator NOT = new Operator(Token.NOT);

    private final Token op;

    /**
     * Second token. It is null for the shared constants and for the one-argument constructor, and
     * toString leaves it out when null.
     */
    private final Token filterOp;

    public Operator(Token op) {
        this(op, null);
    }

    public Operator(Token op, Token filterOp) {
        this.op = op;
        this.filterOp = filterOp;
    }

    public Token getOp() {
        return op;
    }

    public Token getFilterOp() {
        return filterOp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Operator operator = (Operator) o;
        return Objects.equals(op, operator.op) && Objects.equals(filterOp, operator.filterOp);
    }

    @Override
    public int hashCode() {
        return Objects.hash(op, filterOp);
    }

    @Override
    public String toString() {
        return "Operator{" +
                "op=" + op +
                (filterOp != null ? ", filterOp=" + filterOp : "") +
                '}';
    }
}
