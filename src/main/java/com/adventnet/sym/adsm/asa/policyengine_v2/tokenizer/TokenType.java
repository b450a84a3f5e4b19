/*
 * Lists every kind of token the tokenizer can emit: operators and keywords, the value-bearing
 * IDENTIFIER, STRING and NUMBER kinds, and the closing EOF marker.
 */
package com.adventnet.sym.adsm.asa.policyengine_v2.tokenizer;

public enum TokenType {

    OR,
    AND,
    NOT,
    ANY,
    ALL,
    NONE,
    DOT,
    COMMA,
    DOLLAR,
    POUND,
    ASTERISK,
    QUESTION_MARK,
    IDENTIFIER,
    STRING,
    NUMBER,
    OPEN_BRACKET,
    CLOSE_BRACKET,
    OPEN_PAREN,
    CLOSE_PAREN,
    TRUE,
    FALSE,
    EQUALS,
    NOT_EQUALS,
    EQUAL_IGNORE_CASE,
    LESS_THAN,
    LESS_OR_EQUAL,
    GREATER_THAN,
    GREATER_OR_EQUAL,
    IS,
    IN,
    EMPTY,
    EXISTS,
    CONTAINS,
    STARTS_WITH,
    ENDS_WITH,
    EOF
}
