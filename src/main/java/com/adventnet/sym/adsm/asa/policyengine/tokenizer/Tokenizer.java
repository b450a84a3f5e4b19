/*
 * Turns query text into a flat token list in one left-to-right pass over jsonPath, with a single
 * position cursor shared by every helper. Each step skips whitespace and then dispatches on the
 * current character. Punctuation maps to its own token, the two-character operators !=, >=, <= and
 * ~= are found by one-character lookahead, and digits (or '-' followed by a digit) become Integer
 * NUMBER tokens. Letters or a single quote start a string, and unquoted words equal to and, or,
 * not, true or false become keyword tokens. peek returns a sentinel past the end instead of
 * throwing, and one EOF token is appended after the last character.
 */
package com.adventnet.sym.adsm.asa.policyengine.tokenizer;

import com.adventnet.sym.adsm.asa.policyengine.IllegalSyntaxException;

import java.util.ArrayList;
import java.util.List;

public class Tokenizer {

    private static final char DOT = '.';
    /**
     * Sentinel returned by peek when the requested index is at or past the end of the input.
     */
    private static final char EOF = (char) 0xFFFF;
    private static final char BANG = '!';
    private static final char EQUAL = '=';
    private static final char COMMA = ',';
    private static final char TILDE = '~';
    private static final char POUND = '#';
    private static final char DOLLAR = '$';
    private static final char HYPHEN = '-';
    private static final char ASTERISK = '*';
    private static final char LESS_THAN = '<';
    private static final char GREATER_THAN = '>';
    private static final char SINGLE_QUOTE = '\'';
    private static final char QUESTION_MARK = '?';
    private static final char OPEN_ROUND_BRACKET = '(';
    private static final char CLOSE_ROUND_BRACKET = ')';
    private static final char OPEN_SQUARE_BRACKET = '[';
    private static final char CLOSE_SQUARE_BRACKET = ']';

    /**
     * Compared with the lowercased form of unquoted words, so "AND" and "And" are keywords too.
     */
    private static final String OR = "or";
    private static final String AND = "and";
    private static final String NOT = "not";
    private static final String TRUE = "true";
    private static final String FALSE = "false";
    private final String jsonPath;

    /**
     * Cached length of jsonPath, used by every bounds check.
     */
    private final int end;

    private int position;

    public Tokenizer(String jsonPath) {
        this.jsonPath = jsonPath;
        this.position = 0;
        this.end = jsonPath.length();
    }

    public List<Token> tokenize() throws IllegalSyntaxException {
        List<Token> tokens = new ArrayList<>();

        while (inbounds()) {
            // Trailing whitespace can carry the cursor to the end, so the peek below may return
            // the EOF sentinel.
            trimWhiteSpace();

            char current_char = peek();

            switch (current_char) {
                case COMMA:
                    tokens.add(new Token(TokenType.COMMA, ","));
                    nextChar();
                    break;
                case POUND:
                    tokens.add(new Token(TokenType.POUND, "#"));
                    nextChar();
                    break;
                case DOLLAR:
                    tokens.add(new Token(TokenType.DOLLAR, "$"));
                    nextChar();
                    break;
                case BANG:
                    // A lone '!' is rejected; only "!=" is a valid token.
                    if (peek(1) != EOF && peek(1) == EQUAL) {
                        tokens.add(new Token(TokenType.NOT_EQUAL, "!="));
                        nextChar();
                        nextChar();
                    } else {
                        throw new IllegalSyntaxException("Unknown character '!'");
                    }
                    break;
                case EQUAL:
                    tokens.add(new Token(TokenType.EQUALS, "="));
                    nextChar();
                    break;
                case GREATER_THAN:
                    // ">=" is taken as one token, so "a>=1" yields GREATER_THAN_OR_EQUAL, never
                    // GREATER_THAN then EQUALS.
                    if (peek(1) != EOF && peek(1) == EQUAL) {
                        tokens.add(new Token(TokenType.GREATER_THAN_OR_EQUAL, ">="));
                        nextChar();
                        nextChar();
                    } else {
                        tokens.add(new Token(TokenType.GREATER_THAN, ">"));
                        nextChar();
                    }
                    break;
                case LESS_THAN:
                    if (peek(1) != EOF && peek(1) == EQUAL) {
                        tokens.add(new Token(TokenType.LESS_THAN_OR_EQUAL, "<="));
                        nextChar();
                        nextChar();
                    } else {
                        tokens.add(new Token(TokenType.LESS_THAN, "<"));
                        nextChar();
                    }
                    break;
                case OPEN_ROUND_BRACKET:
                    tokens.add(new Token(TokenType.OPEN_PAREN, "("));
                    nextChar();
                    break;
                case CLOSE_ROUND_BRACKET:
                    tokens.add(new Token(TokenType.CLOSE_PAREN, ")"));
                    nextChar();
                    break;
                case OPEN_SQUARE_BRACKET:
                    tokens.add(new Token(TokenType.OPEN_BRACKET, "["));
                    nextChar();
                    break;
                case CLOSE_SQUARE_BRACKET:
                    tokens.add(new Token(TokenType.CLOSE_BRACKET, "]"));
                    nextChar();
                    break;
                case ASTERISK:
                    tokens.add(new Token(TokenType.ASTERISK, "*"));
                    nextChar();
                    break;
                case QUESTION_MARK:
                    tokens.add(new Token(TokenType.QUESTION_MARK, "?"));
                    nextChar();
                    break;
                case DOT:
                    tokens.add(new Token(TokenType.CHILD_OPERATOR, "."));
                    nextChar();
                    break;
                case HYPHEN:
                    // '-' is valid only as the sign of a number: "-5" gives NUMBER -5, while "-x"
                    // or a trailing '-' throws. In "a-b", "a" ends at the hyphen and the '-' then
                    // fails here.
                    if (peek(1) != EOF && Character.isDigit(peek(1))) {
                        tokens.add(consumeNumber());
                    } else {
                        throw new IllegalSyntaxException("Expected a number after '-'");
                    }
                    break;
                case TILDE:
                    // '~' is valid only as the first character of "~=".
                    if (peek(1) != EOF && peek(1) == EQUAL) {
                        tokens.add(new Token(TokenType.EQUAL_IGNORE_CASE, "~="));
                        nextChar();
                        nextChar();
                    } else {
                        throw new IllegalSyntaxException("Missing '=' after '~'");
                    }
                    break;
                // Reached only when the whitespace skip ran to the end of the input; position is
                // then at end, so the loop stops.
                case EOF:
                    break;
                default:
                    tokens.add(consumeValue());
            }
        }

        tokens.add(new Token(TokenType.EOF, ""));

        return tokens;
    }

    private void nextChar() {
        position++;
    }

    /**
     * Letters and single quotes go to consumeString and digits to consumeNumber; anything else,
     * such as '_' or '@', becomes a STRING token one character long.
     */
    private Token consumeValue() throws IllegalSyntaxException {
        char currentChar = peek();
        if (Character.isDigit(currentChar)) {
            return consumeNumber();
        } else if (Character.isAlphabetic(currentChar) || currentChar == SINGLE_QUOTE) {
            return consumeString();
        } else {
            // Any other single character becomes a one-character string token
            return new Token(TokenType.STRING, "" + consume());
        }
    }

    /**
     * Reads an optional '-' and then decimal digits only, so "12.5" becomes NUMBER 12,
     * CHILD_OPERATOR, NUMBER 5. Integer.parseInt throws NumberFormatException for values outside
     * the int range.
     */
    private Token consumeNumber() {
        StringBuilder number = new StringBuilder();

        char currentChar = peek();

        if (currentChar == HYPHEN) {
            number.append(consume());

            while (inbounds() && Character.isDigit(peek())) {
                number.append(consume());
            }
        } else if (Character.isDigit(currentChar)) {
            while (inbounds() && Character.isDigit(peek())) {
                number.append(consume());
            }
        } else {
            // Callers reach this method only on a digit or on a '-' followed by a digit, so this
            // branch is not expected to run.
            assert false : "BUG: Should not reach here";
        }

        return new Token(TokenType.NUMBER, Integer.parseInt(number.toString()));
    }

    /**
     * An unquoted string is a run of letters only, so "abc1" becomes STRING "abc" then NUMBER 1,
     * and it may become a keyword. A quoted string takes every character up to the next quote,
     * spaces included, with no escape. It drops the quotes and is never a keyword, so "'and'"
     * stays STRING "and".
     */
    private Token consumeString() throws IllegalSyntaxException {
        StringBuilder string = new StringBuilder();
        boolean wasInQuotes = false;

        boolean inQuotes = false;

        char currentChar = consume();

        if (currentChar == SINGLE_QUOTE) {
            inQuotes = true;
            wasInQuotes = true;
        } else {
            string.append(currentChar);
        }

        while (inbounds()) {
            currentChar = peek();

            if (currentChar == SINGLE_QUOTE && inQuotes) {
                inQuotes = false;
                consume();
                break;
            } else if (Character.isAlphabetic(currentChar) || inQuotes) {
                string.append(consume());
            } else {
                break;
            }
        }

        // Still in quotes here means the input ran out before the closing quote.
        if (inQuotes) {
            throw new IllegalSyntaxException("Expected ' but got EOF or unexpected char");
        }

        if (wasInQuotes) {
            return new Token(TokenType.STRING, string.toString());
        } else {
            return consumeSimpleOperator(string.toString());
        }
    }

    /**
     * Keywords match without regard to case. The and, or and not tokens carry the lowercased text,
     * true and false carry a Boolean, and any other word keeps its original case.
     */
    private Token consumeSimpleOperator(String identifier) {
        switch (identifier.toLowerCase()) {
            case AND:
                return new Token(TokenType.AND, identifier.toLowerCase());
            case OR:
                return new Token(TokenType.OR, identifier.toLowerCase());
            case NOT:
                return new Token(TokenType.NOT, identifier.toLowerCase());
            case TRUE:
                return new Token(TokenType.TRUE, true);
            case FALSE:
                return new Token(TokenType.FALSE, false);
            default:
                return new Token(TokenType.STRING, identifier);
        }
    }

    /**
     * Advances past every whitespace character and may leave the cursor at the end of the input.
     */
    private void trimWhiteSpace() {
        while (inbounds()) {
            if (Character.isWhitespace(peek())) {
                position++;
            } else {
                break;
            }
        }
    }

    /**
     * Unchecked read; callers first make sure through inbounds or peek that a character remains.
     */
    private char consume() {
        return jsonPath.charAt(position++);
    }

    /**
     * Returns the character offset places ahead, or the EOF sentinel when that index is at or past
     * the end.
     */
    private char peek(int offset) {
        if (position + offset >= end) {
            return EOF;
        }

        return jsonPath.charAt(position + offset);
    }

    private char peek() {
        return peek(0);
    }

    private boolean inbounds() {
        return position < end;
    }

}
