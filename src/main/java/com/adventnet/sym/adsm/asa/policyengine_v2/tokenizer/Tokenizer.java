/*
 * Turns a policy expression string into a flat list of Token objects in one left-to-right scan. A
 * single mutable cursor, position, is shared by all helpers: tokenize skips whitespace and
 * dispatches on the next character. It either emits a shared operator token or hands off to a
 * consume method that reads a number, quoted string or word and leaves the cursor just past it.
 * Keywords match case-insensitively; a second tokenize call on the same instance finds the cursor
 * at the end and returns just EOF.
 */
package com.adventnet.sym.adsm.asa.policyengine_v2.tokenizer;

import com.adventnet.sym.adsm.asa.policyengine.IllegalSyntaxException;

import java.util.ArrayList;
import java.util.List;

public class Tokenizer {

    // Sentinel returned by peek when looking past the end of the input.
    private static final char EOF = (char)-1;
    private static final String LITERAL_IS = "is";
    private static final String LITERAL_IN = "in";
    private static final String LITERAL_OR = "or";
    private static final String LITERAL_AND = "and";
    private static final String LITERAL_NOT = "not";
    private static final String LITERAL_ALL = "all";
    private static final String LITERAL_ANY = "any";
    /**
     * ends, starts and with are not tokens on their own: ends or starts followed by with form the
     * ENDS_WITH and STARTS_WITH operators.
     */
    private static final String LITERAL_ENDS = "ends";
    private static final String LITERAL_NONE = "none";
    private static final String LITERAL_WITH = "with";
    private static final String LITERAL_TRUE = "true";
    private static final String LITERAL_FALSE = "false";
    private static final String LITERAL_EMPTY = "empty";
    private static final String LITERAL_STARTS = "starts";
    private static final String LITERAL_EXISTS = "exists";
    private static final String LITERAL_EQUALS = "equals";
    private static final String LITERAL_CONTAINS = "contains";
    /**
     * end caches the input length; position is the index of the next unread character and only
     * ever moves forward.
     */
    private final int end;
    private final String input;
    private int position;

    public Tokenizer(String input) {
        this.input = input;
        this.position = 0;
        end = input.length();
    }

    /**
     * Empty or all-whitespace input yields just [EOF]; for example "a <= 3" gives IDENTIFIER a,
     * LESS_OR_EQUAL, NUMBER 3, EOF.
     */
    public List<Token> tokenize() {
        final List<Token> tokens = new ArrayList<>();

        while (inbounds()) {
            // Whitespace can run to the end of the input, in which case peek returns the EOF
            // sentinel and the EOF case ends the loop without adding a token.
            skipWhitespace();

            switch (peek()) {
                // '!' is only valid as part of '!='; a lone '!' is a syntax error, and NOT comes
                // only from the word not.
                case '!': {
                    if(peek(1) != EOF && peek(1) == '=') {
                        tokens.add(Token.NOT_EQUAL);
                        advance(2);
                    } else {
                        throw new IllegalSyntaxException("Missing '=' after '!'");
                    }
                    break;
                }
                case '(': {
                    tokens.add(Token.OPEN_PAREN);
                    advance();
                    break;
                }
                case ')': {
                    tokens.add(Token.CLOSE_PAREN);
                    advance();
                    break;
                }
                case '$': {
                    tokens.add(Token.DOLLAR);
                    advance();
                    break;
                }
                case ',': {
                    tokens.add(Token.COMMA);
                    advance();
                    break;
                }
                case '[': {
                    tokens.add(Token.OPEN_BRACKET);
                    advance();
                    break;
                }
                case ']': {
                    tokens.add(Token.CLOSE_BRACKET);
                    advance();
                    break;
                }
                case '?': {
                    tokens.add(Token.QUESTION_MARK);
                    advance();
                    break;
                }
                case '.': {
                    tokens.add(Token.DOT);
                    advance();
                    break;
                }
                case '#': {
                    tokens.add(Token.POUND);
                    advance();
                    break;
                }
                case '=': {
                    tokens.add(Token.EQUALS);
                    advance();
                    break;
                }
                case '*': {
                    tokens.add(Token.ASTERISK);
                    advance();
                    break;
                }
                case '<': {
                    if (peek(1) != EOF && peek(1) == '=') {
                        tokens.add(Token.LESS_OR_EQUAL);
                        advance(2);
                    } else {
                        tokens.add(Token.LESS_THAN);
                        advance();
                    }
                    break;
                }
                case '>': {
                    if (peek(1) != EOF && peek(1)  == '=') {
                        tokens.add(Token.GREATER_OR_EQUAL);
                        advance(2);
                    } else {
                        tokens.add(Token.GREATER_THAN);
                        advance();
                    }
                    break;
                }
                case '~': {
                    if (peek(1) != EOF && peek(1)  == '=') {
                        tokens.add(Token.EQUAL_IGNORE_CASE);
                        advance(2);
                    } else {
                        throw new IllegalSyntaxException("Missing '=' after '~'");
                    }
                    break;
                }
                // A minus is accepted only directly before a digit and becomes part of the number,
                // so "-5" is NUMBER -5 while "- 5" or "-x" is an error.
                case '-': {
                    if (peek(1) != EOF && Character.isDigit(peek(1))) {
                        tokens.add(consumeNumber());
                    } else {
                        throw new IllegalSyntaxException("Expected a number after '-'");
                    }
                    break;
                }
                case '\'': {
                    tokens.add(consumeString());
                    break;
                }
                case EOF: {
                    break;
                }
                // Everything else goes to consumeValue, which throws for a character that cannot
                // start a number or word.
                default: {
                    tokens.add(consumeValue());
                    break;
                }
            }
        }

        tokens.add(Token.EOF);
        return tokens;
    }

    /**
     * Chooses a reader from the first character: a digit starts a number and a letter starts a
     * word; a character such as '_' or '@' raises IllegalSyntaxException.
     */
    private Token consumeValue() throws IllegalSyntaxException{
        final char peek = peek();

        if (Character.isDigit(peek)) {
            return consumeNumber();
        } else if (Character.isAlphabetic(peek)) {
            return consumeIdentifierOrLiteral();
        } else if (peek == '\'') {
            return consumeString();
        } else {
            throw new IllegalSyntaxException("Unexpected character "+peek);
        }
    }

    /**
     * Reads the longest run of letters and digits, so "abc123" is one word and '_' ends it. The
     * lowercased word is matched against the keywords; unmatched words become IDENTIFIER tokens
     * that keep their original case.
     */
    private Token consumeIdentifierOrLiteral() {
        final StringBuilder builder = new StringBuilder();
        while (inbounds() && Character.isLetterOrDigit(peek())) {
            builder.append(advance());
        }
        final String token = builder.toString();
        switch (token.toLowerCase()) {
            case LITERAL_IS:
                return Token.IS;
            case LITERAL_IN:
                return Token.IN;
            case LITERAL_OR:
                return Token.OR;
            case LITERAL_AND:
                return Token.AND;
            case LITERAL_NOT:
                return Token.NOT;
            case LITERAL_ANY:
                return Token.ANY;
            case LITERAL_ALL:
                return Token.ALL;
            case LITERAL_NONE:
                return Token.NONE;
            case LITERAL_TRUE:
                return Token.TRUE;
            case LITERAL_FALSE:
                return Token.FALSE;
            case LITERAL_EMPTY:
                return Token.EMPTY;
            case LITERAL_EQUALS:
                return Token.EQUALS;
            case LITERAL_EXISTS:
                return Token.EXISTS;
            case LITERAL_CONTAINS:
                return Token.CONTAINS;
            // starts and ends look ahead for with, skipping whitespace between: "Starts With"
            // gives STARTS_WITH, while a lone starts becomes an identifier with the cursor left
            // after any skipped whitespace.
            case LITERAL_STARTS:
                return consumeWord(LITERAL_WITH) ? Token.STARTS_WITH : Token.identifierToken(token);
            case LITERAL_ENDS:
                return consumeWord(LITERAL_WITH) ? Token.ENDS_WITH : Token.identifierToken(token);
            default:
                return Token.identifierToken(token);
        }
    }

    /**
     * Compares the next word.length() characters case-insensitively, clipped at end so a short
     * tail fails to match; on a match the cursor moves past them, otherwise only the whitespace is
     * consumed.
     */
    private boolean consumeWord(String word) {
        skipWhitespace();
        final String substr = input.substring(position, Math.min(end, position + word.length()));
        if (substr.equalsIgnoreCase(word)) {
            advance(word.length());
            return true;
        }
        
        return false;
    }

    /**
     * Reads an optional leading '-' and then every following digit; a run ending in a letter stops
     * there, so "12ab" gives NUMBER 12 and then IDENTIFIER ab.
     */
    private Token consumeNumber() throws IllegalSyntaxException {

        final StringBuilder number = new StringBuilder();

        char currentChar = peek();
        if (currentChar == '-') {
            number.append(advance());
        }

        if (Character.isDigit(peek())) {
            while (inbounds() && Character.isDigit(peek())) {
                number.append(advance());
            }
           
            return Token.numberToken(number.toString());
        }

        throw new IllegalSyntaxException("Expected a digit after '-'.");
    }



    /**
     * Must be entered with the cursor on the opening quote; reads up to an unescaped closing
     * quote, so 'it\'s' yields it's, and leaves the cursor after the closing quote.
     */
    private Token consumeString() throws IllegalSyntaxException {
        boolean escaped = false;
        final StringBuilder builder = new StringBuilder();
        if(peek() != '\'') throw new IllegalStateException("expected to be called when the next char is single quote.");

        advance();

        // A backslash is dropped and lets the following quote be part of the string.
        while (inbounds() && (peek() != '\'' || escaped)) {
            final char peek = peek();
            // escaped reflects only the character just read and that backslash is not appended, so
            // it lets exactly one following quote pass the loop condition and be appended.
            escaped = peek == '\\';
            if (!escaped) {
                builder.append(peek);
            }
            advance();
        }

        // Running off the end makes peek return the EOF sentinel, so input such as 'abc without a
        // closing quote lands here.
        if (peek() != '\'') {
            throw new IllegalSyntaxException("Unterminated string.");
        }else {
            advance();
            return Token.stringToken(builder.toString());
        }
    }

    private void skipWhitespace() {
        while (inbounds() && Character.isWhitespace(peek())) {
            position++;
        }
    }

    /**
     * Returns the character at the old position and then moves the cursor by the given count;
     * advance(2) is used to step over a two-character operator.
     */
    private char advance(int by) {
        int pos = position;
        position += by;
        return input.charAt(pos);
    }

    private char advance() {
        return advance(1);
    }

    /**
     * Returns the EOF sentinel instead of throwing when position + offset is at or past end, so
     * tokenize can look one character ahead without its own bounds checks.
     */
    private char peek(int offset) {
        if (position + offset >= end) {
            return EOF;
        }

        return input.charAt(position + offset);
    }
    private char peek() {
        return peek(0);
    }

    private boolean inbounds() {
        return position < end;
    }
}
