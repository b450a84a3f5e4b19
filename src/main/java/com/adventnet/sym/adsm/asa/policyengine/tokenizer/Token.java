package com.adventnet.sym.adsm.asa.policyengine.tokenizer;

/**
 * One lexical token: its type and the text (or number) it was read from.
 */
public class Token {
    public final TokenType type;
    public final Object value;

    public Token(TokenType type, Object value) {
        this.type = type;
        this.value = value;
    }

    @Override
    public String toString() {
        return type + "(" + value + ")";
    }
}
