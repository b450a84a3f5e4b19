/*
 * Recursive-descent parser that turns the token list built by Tokenizer into an AST of OrGroup,
 * AndGroup, NotExpression and Condition nodes. The static parse methods tokenize a query string
 * and call parse(), which descends parseOrConditions, then parseAndConditions, then
 * parseCondition, so AND binds tighter than OR. A condition is an operand (a dotted path with
 * optional array segments, a $function or a #alias prefix), an operator picked by
 * OperatorFactoryImpl, and a value that the operator reads itself. All methods share one cursor,
 * position, into tokens; this parser is handed to OperatorFactoryImpl.matches and
 * Operator.consumeValue, so that code can use the public cursor helpers on the same cursor.
 */
package com.adventnet.sym.adsm.asa.policyengine.parser;

import com.adventnet.sym.adsm.asa.policyengine.IllegalSyntaxException;
import com.adventnet.sym.adsm.asa.policyengine.ast.AndGroup;
import com.adventnet.sym.adsm.asa.policyengine.ast.ArrayOperand;
import com.adventnet.sym.adsm.asa.policyengine.ast.AstNode;
import com.adventnet.sym.adsm.asa.policyengine.ast.Condition;
import com.adventnet.sym.adsm.asa.policyengine.ast.FilterCondition;
import com.adventnet.sym.adsm.asa.policyengine.ast.Function;
import com.adventnet.sym.adsm.asa.policyengine.ast.NotExpression;
import com.adventnet.sym.adsm.asa.policyengine.ast.Operand;
import com.adventnet.sym.adsm.asa.policyengine.ast.OrGroup;
import com.adventnet.sym.adsm.asa.policyengine.operators.Operator;
import com.adventnet.sym.adsm.asa.policyengine.operators.factories.OperatorFactoryImpl;
import com.adventnet.sym.adsm.asa.policyengine.tokenizer.Token;
import com.adventnet.sym.adsm.asa.policyengine.tokenizer.TokenType;
import com.adventnet.sym.adsm.asa.policyengine.tokenizer.Tokenizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Parser {

    /**
     * Function names accepted after '$'. Each is mapped to an integer that parseFunction passes
     * unchanged as the last Function constructor argument, and any name not in the map is a syntax
     * error.
     */
    private static final Map<String, Integer> FUNCTIONS = new HashMap<>();

    static {
        FUNCTIONS.put("PortInRange", 16);
        FUNCTIONS.put("AgeInDays", -5);
        FUNCTIONS.put("GetRetentionDays", -5);
        FUNCTIONS.put("GetCSVLength", -5);
    }

    /**
     * When built by Tokenizer, this list always ends with an EOF token, so the cursor can stand on
     * a real token with one more token after it for lookahead checks.
     */
    private final List<Token> tokens;

    /**
     * Index of the next unread token; only the consumeToken methods advance it, by exactly one per
     * call.
     */
    private int position = 0;

    /**
     * Set only by the static parse(String, boolean) before parsing starts and read back through
     * isParsingFilterExpr.
     */
    private boolean parsingFilterExpr = false;

    public Parser(List<Token> tokens) {
        this.tokens = tokens;
    }

    /**
     * A fresh Parser is built on each call, so cursor state never carries over between queries.
     * The flag must be set before parse() runs so that code reading it during parsing sees it.
     */
    public static AstNode parse(String query, boolean parsingFilterExpr) throws Exception {
        List<Token> tokens = new Tokenizer(query).tokenize();
        Parser parser = new Parser(tokens);
        parser.parsingFilterExpr = parsingFilterExpr;
        return parser.parse();
    }

    public static AstNode parse(String query) throws Exception {
        return parse(query, false);
    }

    public AstNode parse() throws IllegalSyntaxException {
        return parseOrConditions();
    }

    /**
     * Returns the bare child when no OR follows, so "a = 1" yields a Condition rather than a
     * one-element OrGroup. For "a=1 or b=2 and c=3" the result is OrGroup[a=1, AndGroup[b=2,
     * c=3]].
     */
    public AstNode parseOrConditions() throws IllegalSyntaxException {
        boolean multipleConditions = false;

        OrGroup conditions = new OrGroup();

        AstNode condition = parseAndConditions();
        conditions.add(condition);

        while (isCurrentToken(TokenType.OR)) {
            consumeToken(TokenType.OR);
            conditions.add(parseAndConditions());
            multipleConditions = true;
        }

        return multipleConditions ? conditions : condition;
    }

    /**
     * Works like parseOrConditions one level down: parseCondition terms joined by AND, unwrapped
     * when there is only one.
     */
    public AstNode parseAndConditions() throws IllegalSyntaxException {
        boolean multipleConditions = false;

        AndGroup conditions = new AndGroup();

        AstNode condition = parseCondition();
        conditions.add(condition);

        while (isCurrentToken(TokenType.AND)) {
            consumeToken(TokenType.AND);
            conditions.add(parseCondition());
            multipleConditions = true;
        }

        return multipleConditions ? conditions : condition;
    }

    /**
     * Picks the form from the current token. Because NOT wraps a full parseOrConditions, the
     * negation reaches over later AND and OR: "not a=1 or b=2" parses as Not(Or(a=1, b=2)).
     */
    public AstNode parseCondition() throws IllegalSyntaxException {
        Token token = currentToken();
        AstNode result;

        // Since '(' is caught here first, parseOperand's own '(' branch is reached only from its
        // recursive calls or from other callers.
        if (token.type == TokenType.OPEN_PAREN) {
            consumeToken();
            result = parseOrConditions();
            consumeToken(TokenType.CLOSE_PAREN);
        } else if (token.type == TokenType.NOT) {
            consumeToken();
            result = new NotExpression(parseOrConditions());
        } else {
            Operand operand = parseOperand();
            Operator operator = parseOperator();
            // The operator consumes its own value tokens, so the syntax after the operator depends
            // on which operator matched.
            Object value = operator.consumeValue(this);
            result = new Condition(operand, operator, value);
        }

        return result;
    }

    /**
     * Nothing is consumed here; matching the operator tokens and moving the cursor are left to
     * OperatorFactoryImpl.matches, which receives this parser.
     */
    public Operator parseOperator() throws IllegalSyntaxException {
        Token operatorStartToken = currentToken();
        return OperatorFactoryImpl.matches(operatorStartToken, this);
    }

    /**
     * Builds the operand from STRING segments joined by '.', and each bracketed segment becomes an
     * ArrayOperand linked to the next through setChild. "a.b" gives Operand("a.b"); "a.b[*].c"
     * gives ArrayOperand("a.b") with child Operand("c"); "a[*]" gives ArrayOperand("a") with no
     * child.
     */
    public Operand parseOperand() throws IllegalSyntaxException {
        StringBuilder operandPath = new StringBuilder();

        Token token = currentToken();

        Operand parentOperand = null;

        // A parenthesized operand is returned as it is, and no path continues after the ')'.
        if (token.type == TokenType.OPEN_PAREN) {
            consumeToken(TokenType.OPEN_PAREN);
            parentOperand = parseOperand();
            consumeToken(TokenType.CLOSE_PAREN);
            return parentOperand;
        }

        if (token.type == TokenType.DOLLAR) {
            consumeToken(TokenType.DOLLAR);
            return parseFunction();
        }

        // #alias.path - operand bound to a query alias
        if (token.type == TokenType.POUND) {
            // The alias is set on whatever the rest of the path returns, which is the head of the
            // array chain when brackets follow.
            consumeToken(TokenType.POUND);

            Token aliasToken = consumeToken(TokenType.STRING);
            String aliasName = (String) aliasToken.value;

            consumeToken(TokenType.CHILD_OPERATOR);

            Operand operand = parseOperand();
            operand.setQueryAlias(aliasName);
            return operand;
        }

        ArrayOperand currentOperand = null;

        // Each pass needs a STRING token, so a trailing '.' followed by anything else throws.
        while (inbounds()) {
            token = consumeToken(TokenType.STRING);
            operandPath.append(token.value);

            if (isCurrentToken(TokenType.CHILD_OPERATOR)) {
                operandPath.append('.');
                consumeToken();
            } else if (isCurrentToken(TokenType.OPEN_BRACKET)) {
                consumeToken();

                ArrayOperand arrayOperand = parseArrayExpression(operandPath.toString());

                // parentOperand is set only here, together with currentOperand, so whenever it is
                // non-null currentOperand is too. The first bracket starts the chain and later
                // ones hang off the previous array segment.
                if (parentOperand == null) {
                    parentOperand = arrayOperand;
                } else {
                    currentOperand.setChild(arrayOperand);
                }

                currentOperand = arrayOperand;

                consumeToken(TokenType.CLOSE_BRACKET);
                // The path is cleared so that the next segment names only the part after this
                // bracket.
                operandPath.setLength(0);

                if (isCurrentToken(TokenType.CHILD_OPERATOR)) {
                    consumeToken();
                } else {
                    break;
                }
            } else {
                break;
            }
        }

        // The plain operand is built even when the path is empty; it is used only if there was no
        // bracket, or if text followed the last bracket.
        Operand operand = new Operand(operandPath.toString());

        if (currentOperand == null) {
            parentOperand = operand;
        } else {
            // An operand that ends with ']' leaves the path empty, so no empty child is attached.
            if (operandPath.length() > 0) {
                currentOperand.setChild(operand);
            }
        }

        return parentOperand;
    }

    /**
     * Reads name(column, arg, ...). The first token inside the parentheses is the column and the
     * rest are kept as token values (String, Integer or Boolean). "$PortInRange(port, 80, 90)"
     * gives column "port" and arguments [80, 90]. Empty parentheses fail because at least one
     * value token is required.
     */
    private Operand parseFunction() throws IllegalSyntaxException {
        Token token = consumeToken(TokenType.STRING);

        String columnName = null;
        String functionName = (String) token.value;
        List<Object> arguments = new ArrayList<>();

        // The name is checked before '(' is consumed, so an unknown function fails even if its
        // argument list is malformed.
        if (!FUNCTIONS.containsKey(functionName)) {
            throw syntaxError(String.format("Unknown function %s", functionName));
        }

        consumeToken(TokenType.OPEN_PAREN);

        while (true) {
            token = consumeToken(TokenType.STRING, TokenType.NUMBER, TokenType.TRUE, TokenType.FALSE);

            if (columnName == null) {
                columnName = (String) token.value;
            } else {
                arguments.add(token.value);
            }

            if (isCurrentToken(TokenType.CLOSE_PAREN)) {
                consumeToken(TokenType.CLOSE_PAREN);
                break;
            }

            consumeToken(TokenType.COMMA);
        }

        return new Function(functionName, columnName, arguments, FUNCTIONS.get(functionName));
    }

    /**
     * Called after '[' is consumed; the caller consumes the ']'. '*' selects every element.
     * '?(cond)' filters with the operation "*". '?any cond', '?all cond' and '?none cond' filter
     * with that word, the condition running unbracketed up to the ']'.
     */
    private ArrayOperand parseArrayExpression(String operandPath) throws IllegalSyntaxException {
        Token currentToken = currentToken();

        if (currentToken.type == TokenType.ASTERISK) {
            consumeToken();
            return new ArrayOperand(operandPath);
        } else if (currentToken.type == TokenType.QUESTION_MARK) {
            consumeToken();

            FilterCondition filterCondition;

            if (isCurrentToken(TokenType.OPEN_PAREN)) {
                consumeToken();
                filterCondition = parseArrayFilterExpression("*");
                consumeToken(TokenType.CLOSE_PAREN);
            } else {
                Token token1 = consumeToken(TokenType.STRING);

                String tokenValue = (String) token1.value;

                if (tokenValue.equalsIgnoreCase("any") || tokenValue.equalsIgnoreCase("all")
                        || tokenValue.equalsIgnoreCase("none")) {
                    // The word is passed in its original case, so "ANY" reaches FilterCondition as
                    // "ANY".
                    filterCondition = parseArrayFilterExpression(tokenValue);
                } else {
                    throw syntaxError("Expected any, all or none");
                }
            }

            return new ArrayOperand(operandPath, filterCondition, null);
        } else {
            throw syntaxError("Expected '*' or '?'.");
        }
    }

    private FilterCondition parseArrayFilterExpression(String filterOperation) throws IllegalSyntaxException {
        return new FilterCondition(filterOperation, parseOrConditions());
    }

    /**
     * Unchecked advance with no bounds test; callers use it only after they have inspected the
     * current token.
     */
    public Token consumeToken() {
        return tokens.get(position++);
    }

    /**
     * Takes the first listed type that matches. Otherwise it throws a message naming every
     * expected type, and currentToken inside that message may itself throw "Unexpected EOF" when
     * the cursor is past the end.
     */
    public Token consumeToken(TokenType... expectedTokens) throws IllegalSyntaxException {
        for (TokenType tokenType : expectedTokens) {
            if (isCurrentToken(tokenType)) {
                return tokens.get(position++);
            }
        }

        throw syntaxError(String.format("Expected tokens %s but got %s", Arrays.toString(expectedTokens),
                currentToken().type));
    }

    public int position() {
        return position;
    }

    /**
     * There is no bounds test here; the trailing EOF token is what lets callers check the token
     * after the last real one.
     */
    public boolean isCurrentToken(TokenType expectedToken) {
        Token actualToken = tokens.get(position);
        return actualToken.type == expectedToken;
    }

    public boolean isCurrentToken(TokenType... expectedTokens) {
        for (TokenType tokenType : expectedTokens) {
            if (isCurrentToken(tokenType)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Unlike isCurrentToken, a cursor past the list gives a syntax error rather than a list index
     * error.
     */
    public Token currentToken() throws IllegalSyntaxException {
        if (inbounds()) {
            return tokens.get(position);
        } else {
            throw syntaxError("Unexpected EOF");
        }
    }

    /**
     * The EOF token counts as in bounds, so loops guarded by this still reach it and then fail on
     * the next expected token.
     */
    public boolean inbounds() {
        return position < tokens.size();
    }

    public boolean isParsingFilterExpr() {
        return parsingFilterExpr;
    }

    /**
     * Returns the exception rather than throwing it, so call sites write "throw syntaxError(...)".
     */
    private IllegalSyntaxException syntaxError(String error) {
        return new IllegalSyntaxException(String.format("Error: At position %d - %s.", 0, error));
    }

}
