/*
 * Recursive-descent parser that turns the token list from Tokenizer into an Expr tree. OR binds
 * loosest, then AND, then a bracketed group, a NOT, or a single condition of operand, optional
 * filter and negation, operator and value. All methods share the position cursor: match consumes a
 * token only when it fits, advance with types consumes or throws, and current and next only peek.
 * Errors are IllegalSyntaxException carrying the token position. The cursor is never reset, so an
 * instance parses its tokens once; the static parse builds a fresh one per query.
 */
package com.adventnet.sym.adsm.asa.policyengine_v2;

import com.adventnet.sym.adsm.asa.policyengine.IllegalSyntaxException;
import com.adventnet.sym.adsm.asa.policyengine_v2.ast.BinaryExpr;
import com.adventnet.sym.adsm.asa.policyengine_v2.ast.Expr;
import com.adventnet.sym.adsm.asa.policyengine_v2.ast.FunctionExpr;
import com.adventnet.sym.adsm.asa.policyengine_v2.ast.JsonPathExpr;
import com.adventnet.sym.adsm.asa.policyengine_v2.ast.Operator;
import com.adventnet.sym.adsm.asa.policyengine_v2.ast.UnaryExpr;
import com.adventnet.sym.adsm.asa.policyengine_v2.ast.ValueExpr;
import com.adventnet.sym.adsm.asa.policyengine_v2.tokenizer.Token;
import com.adventnet.sym.adsm.asa.policyengine_v2.tokenizer.TokenType;
import com.adventnet.sym.adsm.asa.policyengine_v2.tokenizer.Tokenizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Parser
{
  private final List<Token> tokens;

  private int position = 0;

  public Parser(List<Token> tokens)
  {
    this.tokens = tokens;
  }

  public static Expr parse(String query)
  {
    Parser parser = new Parser(new Tokenizer(query).tokenize());
    return parser.parse();
  }

  private Expr parse()
  {
    return parseOrExpr();
  }

  /**
   *  or -> and ( OR and )*
   */
  private Expr parseOrExpr()
  {
    // Left-associative: a OR b OR c becomes or(or(a, b), c).
    Expr expr = parseAndExpr();
    while (match(TokenType.OR))
    {
      Expr right = parseAndExpr();
      expr = BinaryExpr.orExpr(expr, right);
    }
    return expr;
  }

  /**
   *  and -> expr ( AND expr )*
   */
  private Expr parseAndExpr()
  {
    Expr expr = parseExpr();
    while (match(TokenType.AND))
    {
      Expr right = parseExpr();
      expr = BinaryExpr.andExpr(expr, right);
    }
    return expr;
  }

  /**
   * Parses a bracketed, negated or single condition expression
   * expr -> ( or ) | not or | operand operator value
   */
  private Expr parseExpr()
  {
    Expr expr;
    if (match(TokenType.OPEN_PAREN))
    {
      expr = parseOrExpr();
      advance(TokenType.CLOSE_PAREN);
    }
    else if (match(TokenType.NOT))
    {
      // NOT takes a whole or-expression, so in NOT a = 1 AND b = 2 OR c = 3 the negation covers
      // everything up to the enclosing close paren or the end.
      expr = UnaryExpr.notExpr(parseOrExpr());
    }
    else
    {
      expr = parseOp(parseOperand());
    }
    return expr;
  }
  
  /**
   * Parses the operand
   * @return an operand or function expression
   */
  private Expr parseOperand()
  {
    // looks like a function
    if (next(TokenType.OPEN_PAREN) && current(TokenType.IDENTIFIER))
    {
      return parseFunction();
    }
    return parseJsonPath();
  }
  
  private JsonPathExpr parseJsonPath()
  {
    String alias = null;
    List<JsonPathExpr.Property> path = new ArrayList<>();

    // A leading $ may carry an alias, and a DOT is then required: $u.name gives alias u with path
    // [name], while $.name gives a null alias.
    if (match(TokenType.DOLLAR))
    {
      if (match(TokenType.IDENTIFIER))
      {
        alias = previous().value.toString();
      }
      advance(TokenType.DOT);  // DOT will be after '$' or after alias
    }

    // For a.b[*].c the loop adds property a, array property b, then property c, and returns at the
    // first property not followed by a DOT.
    while (current(TokenType.IDENTIFIER, TokenType.STRING))
    {
      Token propertyName = advance(TokenType.IDENTIFIER, TokenType.STRING);

      if (match(TokenType.OPEN_BRACKET))
      {
        path.add(parseJsonPathExpr(propertyName.value.toString()));
        advance(TokenType.CLOSE_BRACKET);
      }
      else
      {
        path.add(JsonPathExpr.Property.property(propertyName.value.toString()));
      }

      if (!match(TokenType.DOT))
      {
        return new JsonPathExpr(alias, path);
      }
    }

    // reached when no property follows '$.' or a trailing DOT
    throw syntaxError("Invalid jsonpath.");
  }

  private JsonPathExpr.Property parseJsonPathExpr(String propName)
  {
    if (match(TokenType.ASTERISK))
    {
      return JsonPathExpr.Property.arrayProperty(propName);
    }
    else if (match(TokenType.QUESTION_MARK))
    {
      // A filter such as tags[?ANY(name = 'x')] parses its inner condition with the full
      // or-grammar, so nested groups and paths are allowed.
      Token filterOp = advance(TokenType.ANY, TokenType.ALL, TokenType.NONE);
      advance(TokenType.OPEN_PAREN);
      Expr expr = parseOrExpr();
      advance(TokenType.CLOSE_PAREN);

      return JsonPathExpr.Property.filterProperty(propName, filterOp, expr);
    }
    else
    {
      throw syntaxError("expected * or ? but got " + currentToken());
    }
  }

  /**
   * Parses the value expression
   * value -> string | number | boolean | operand | ( array )
   */
  private ValueExpr parseValue()
  {
    if (match(TokenType.NUMBER, TokenType.STRING, TokenType.TRUE, TokenType.FALSE))
    {
      return new ValueExpr(previous().value);
    }
    else if (match(TokenType.OPEN_PAREN))
    {
      List<Object> array = new ArrayList<>();
      for(;;)
      {
        // For (1, 'a', true) the list becomes [1, a, true]; () gives an empty list.
        if (match(TokenType.NUMBER, TokenType.STRING, TokenType.TRUE, TokenType.FALSE))
        {
          array.add(previous().value);
        }

        if (match(TokenType.CLOSE_PAREN))
        {
          break;
        }

        advance(TokenType.COMMA);
      }

      return new ValueExpr(array);
    }

    // Anything that is not a literal or a bracketed list is parsed as an operand, so the right
    // side can be a path or a function call.
    return new ValueExpr(parseOperand());
  }
  
  /**
   * Parses the expression of operand CONDITION value
   * @param operand the Operand
   * @return the parsed expression
   */
  private Expr parseOp(Expr operand)
  {
    // filter - any/all/none
    Token filterOp = null;
    boolean negated = false;
    // The order is fixed: filter, then NOT, then operator, as in tags ANY NOT CONTAINS 'x', which
    // yields not(contains(tags, 'x')) with ANY kept inside the Operator.
    if (match(TokenType.ANY, TokenType.ALL, TokenType.NONE))
    {
      filterOp = previous();
    }

    // negation
    if (match(TokenType.NOT))
    {
      negated = true;
    }

    Expr expr;
    if (match(TokenType.EQUALS, TokenType.EQUAL_IGNORE_CASE, TokenType.NOT_EQUALS,
        TokenType.LESS_THAN, TokenType.LESS_OR_EQUAL, TokenType.GREATER_THAN,
        TokenType.GREATER_OR_EQUAL, TokenType.IS, TokenType.IN, TokenType.CONTAINS,
        TokenType.STARTS_WITH, TokenType.ENDS_WITH))
    {
      expr = BinaryExpr.expr(operand, new Operator(previous(), filterOp), parseValue());
    }
    else if (match(TokenType.EMPTY, TokenType.EXISTS))
    {
      // EMPTY and EXISTS take no value, so they build a unary expression.
      expr = UnaryExpr.expr(operand, new Operator(previous(), filterOp));
    }
    else
    {
      throw syntaxError("unexpected token " + currentToken());
    }

    // Negation wraps the whole condition rather than the operator.
    return negated ? UnaryExpr.notExpr(expr) : expr;
  }

  private FunctionExpr parseFunction()
  {
    String name = advance(TokenType.IDENTIFIER).value.toString();
    List<Object> arguments = new ArrayList<>();

    advance(TokenType.OPEN_PAREN);
    // Arguments are comma-separated values; f() yields zero arguments, and parsing stops at the
    // first argument not followed by a comma.
    while (!current(TokenType.CLOSE_PAREN))
    {
      arguments.add(parseValue());
      if (!match(TokenType.COMMA))
      {
        break;
      }
    }
    advance(TokenType.CLOSE_PAREN);

    return new FunctionExpr(name, arguments);
  }

  private boolean next(TokenType type)
  {
    return (position + 1 < tokens.size()) && tokens.get(position + 1).type == type;
  }

  private boolean current(TokenType... types)
  {
    Token token = tokens.get(position);
    for (TokenType type : types)
    {
      if (token.type == type)
      {
        return true;
      }
    }
    return false;
  }

  private boolean match(TokenType... types)
  {
    // currentToken throws Unexpected EOF when the cursor has run past the last token.
    Token currentToken = currentToken();
    for (TokenType type : types)
    {
      if (currentToken.type == type)
      {
        advance();
        return true;
      }
    }
    return false;
  }

  private Token advance()
  {
    return tokens.get(position++);
  }

  private Token advance(TokenType... expectedTokens)
  {
    for (TokenType tokenType : expectedTokens)
    {
      if (current(tokenType))
      {
        return tokens.get(position++);
      }
    }
    // Reports the expected types and the type actually found at the cursor.
    throw syntaxError(String.format("Expected tokens %s but got %s",
        Arrays.toString(expectedTokens), currentToken().type));
  }

  private Token previous()
  {
    // Valid only after at least one token has been consumed; callers use it right after a
    // successful match.
    if (position > 0)
    {
      return tokens.get(position - 1);
    }

    throw new IllegalStateException("previous called with position = " + position);
  }

  private Token currentToken()
  {
    if (inbounds())
    {
      return tokens.get(position);
    }
    throw syntaxError("Unexpected EOF");
  }

  private boolean inbounds()
  {
    return position < tokens.size();
  }

  private IllegalSyntaxException syntaxError(String error)
  {
    // The position is an index into the token list, not a character offset in the query text; the
    // exception is returned so that callers throw it themselves.
    return new IllegalSyntaxException(String.format("Error: At position %d - %s.", position, error));
  }

}
