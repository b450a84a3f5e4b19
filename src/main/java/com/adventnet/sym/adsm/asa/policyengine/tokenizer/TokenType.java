/*
 * Kinds of token that Tokenizer emits and Parser matches on; EOF closes every token list Tokenizer
 * builds.
 */
package com.adventnet.sym.adsm.asa.policyengine.tokenizer;

public enum TokenType {
    EOF,
    DOLLAR,
    POUND,
    STRING, NUMBER, ASTERISK, QUESTION_MARK, CHILD_OPERATOR,

    OPEN_BRACKET, CLOSE_BRACKET,
    OPEN_PAREN, CLOSE_PAREN,

    OR, AND, NOT,

    EQUALS, NOT_EQUAL, EQUAL_IGNORE_CASE,
    LESS_THAN, LESS_THAN_OR_EQUAL,
    GREATER_THAN, GREATER_THAN_OR_EQUAL,

    TRUE, FALSE,

    COMMA,
}
