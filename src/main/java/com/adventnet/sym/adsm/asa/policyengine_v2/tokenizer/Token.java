/*
 * Represents one lexical unit of the policy expression language as an immutable pair of a
 * TokenType and an optional value. Each fixed operator, keyword and punctuation type has one
 * shared constant, so the tokenizer returns the same object every time it sees that symbol. The
 * three public factories build fresh tokens for numbers, quoted strings and identifiers. The
 * constructor rejects a null value for STRING and NUMBER, and toString shows the value only when
 * one is present.
 */
package com.adventnet.sym.adsm.asa.policyengine_v2.tokenizer;

import java.util.Objects;

public class Token {
	public static final Token OR = token(TokenType.OR);
	public static final Token AND = token(TokenType.AND);
	public static final Token NOT = token(TokenType.NOT);
	public static final Token EOF = token(TokenType.EOF);
	public static final Token DOT = token(TokenType.DOT);
	public static final Token COMMA = token(TokenType.COMMA);
	public static final Token POUND = token(TokenType.POUND);
	public static final Token DOLLAR = token(TokenType.DOLLAR);
	public static final Token ASTERISK = token(TokenType.ASTERISK);
	public static final Token QUESTION_MARK = token(TokenType.QUESTION_MARK);
	public static final Token ALL = token(TokenType.ALL);
	public static final Token ANY = token(TokenType.ANY);
	public static final Token NONE = token(TokenType.NONE);
	/**
	 * TRUE and FALSE are the only shared constants that carry a value, the matching Boolean.
	 */
	public static final Token TRUE = token(TokenType.TRUE, true);
	public static final Token FALSE = token(TokenType.FALSE, false);
	public static final Token IS = token(TokenType.IS);
	public static final Token IN = token(TokenType.IN);
	public static final Token EQUALS = token(TokenType.EQUALS);
	public static final Token NOT_EQUAL = token(TokenType.NOT_EQUALS);
	public static final Token LESS_THAN = token(TokenType.LESS_THAN);
	public static final Token LESS_OR_EQUAL = token(TokenType.LESS_OR_EQUAL);
	public static final Token GREATER_THAN = token(TokenType.GREATER_THAN);
	public static final Token GREATER_OR_EQUAL = token(TokenType.GREATER_OR_EQUAL);
	public static final Token EQUAL_IGNORE_CASE = token(TokenType.EQUAL_IGNORE_CASE);
	public static final Token EMPTY = token(TokenType.EMPTY);
	public static final Token EXISTS = token(TokenType.EXISTS);
	public static final Token CONTAINS = token(TokenType.CONTAINS);
	public static final Token STARTS_WITH = token(TokenType.STARTS_WITH);
	public static final Token ENDS_WITH = token(TokenType.ENDS_WITH);
	public static final Token OPEN_PAREN = token(TokenType.OPEN_PAREN);
	public static final Token CLOSE_PAREN = token(TokenType.CLOSE_PAREN);
	public static final Token OPEN_BRACKET = token(TokenType.OPEN_BRACKET);
	public static final Token CLOSE_BRACKET = token(TokenType.CLOSE_BRACKET);

    public final TokenType type;
	public final Object value;
	
	private Token(final TokenType typ) {
		this(typ, null);
	}
	
	/**
	 * Null values are allowed for every type except STRING and NUMBER, whose tokens carry their
	 * payload in value.
	 */
	private Token(final TokenType typ, Object val) {
		
		if(val == null) {
			if(typ == TokenType.STRING || typ == TokenType.NUMBER) {
				throw new NullPointerException("value cannot be null for token type "+typ);
			}
		}
		
		this.type = typ;
		this.value = val;
		
	}


	/**
	 * Parses the digit text into an Integer value, so "-12" gives a NUMBER token holding -12; text
	 * outside the int range makes Integer.parseInt throw NumberFormatException.
	 */
	public static Token numberToken(String value) {
		return new Token(TokenType.NUMBER, Integer.parseInt(value));
	}

	public static Token stringToken(String value) {
		return new Token(TokenType.STRING, value);
	}

	public static Token identifierToken(String value) {
		return new Token(TokenType.IDENTIFIER, value);
	}

	
	private static Token token(TokenType typ) {
		return new Token(typ);
	}

	private static Token token(TokenType typ, Object val) {
		return new Token(typ, val);
	}
	
	/**
	 * Types must match, and the value is compared with equals only when this token carries one; a
	 * token without a value therefore matches on type alone.
	 */
	@Override
	public boolean equals(Object o) {
		if(o.getClass() != this.getClass()) return false;
		final Token rhs = (Token) o;
		if(this == rhs)
			return true;

		return this.type.equals(rhs.type) && (this.value == null || this.value.equals(rhs.value));
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, value);
	}

    /**
     * Renders the type in braces and adds the value after a comma when present, e.g. {NUMBER, 42}
     * or {EOF}.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append('{').append(type);
        if(value != null) {
            sb.append(',').append(' ').append(value);
        }
        sb.append('}');
        return sb.toString();
    }
}
