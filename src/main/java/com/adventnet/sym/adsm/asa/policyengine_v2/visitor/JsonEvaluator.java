/*
 * Evaluates a parsed policy expression tree against one JSON object and reduces it to a boolean.
 * Value nodes yield their literal, path nodes walk the held JSON object, and binary nodes evaluate
 * both sides before handing them to processOp. processOp handles AND/OR and the array quantifiers,
 * then passes each comparison to processOpHelper. A filter segment in a path builds a new
 * evaluator for each array element, so the filter expression is read relative to that element.
 * Type mismatches and unsupported operators surface as RuntimeException or ClassCastException
 * rather than false.
 */
package com.adventnet.sym.adsm.asa.policyengine_v2.visitor;

import com.adventnet.sym.adsm.asa.policyengine_v2.ast.BinaryExpr;
import com.adventnet.sym.adsm.asa.policyengine_v2.ast.Expr;
import com.adventnet.sym.adsm.asa.policyengine_v2.ast.FunctionExpr;
import com.adventnet.sym.adsm.asa.policyengine_v2.ast.JsonPathExpr;
import com.adventnet.sym.adsm.asa.policyengine_v2.ast.Operator;
import com.adventnet.sym.adsm.asa.policyengine_v2.ast.UnaryExpr;
import com.adventnet.sym.adsm.asa.policyengine_v2.ast.ValueExpr;
import com.adventnet.sym.adsm.asa.policyengine_v2.tokenizer.Token;
import com.adventnet.sym.adsm.asa.policyengine_v2.tokenizer.TokenType;

import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonEvaluator implements Visitor<Object> {
    /**
     * Every JSON path starts from this object; it is fixed at construction.
     */
    private JSONObject datum;

    public JsonEvaluator(JSONObject data) {
        this.datum = data;
    }

    /**
     * The cast requires the root expression to produce a Boolean: a bare path or literal giving
     * another type throws ClassCastException, and a null result throws NullPointerException.
     */
    public boolean eval(Expr expr) {
        return (boolean) expr.accept(this);
    }

    @Override
    public Object visitUnaryExpr(UnaryExpr expr) {
        var op = expr.getOperation();
        // NOT is the only unary operator handled, and its operand must evaluate to a Boolean.
        if (op.equals(Operator.NOT)) {
            var val = expr.getExpr().accept(this);
            if (val instanceof Boolean) return !((Boolean) val);
            throw new RuntimeException("Cannot negate non-binary expression.");
        }
        throw new RuntimeException(op + " operator not implemented for unary expr.");
    }

    @Override
    public Object visitBinaryExpr(BinaryExpr expr) {
        // Both sides are evaluated before the operator is looked at, so AND and OR do not
        // short-circuit; an error on the right throws even when the left side already decides the
        // result.
        var left = expr.getLeft().accept(this);
        var op = expr.getOperation();
        // When the expression has no right side, null is passed on as the right operand.
        Object right = null;
        if (expr.getRight() != null) {
            right = expr.getRight().accept(this);
        }
        return processOp(op, left, right);
    }

    private boolean processOpHelper(TokenType opType, Object left, Object right) {
        switch (opType) {
            case EQUALS:
                // Comparison uses equals on the values as produced, so it is type-sensitive: a
                // String never equals a Number.
                return Objects.equals(left, right);
            case NOT_EQUALS:
                return !Objects.equals(left, right);
            case EQUAL_IGNORE_CASE:
                if (left instanceof String && right instanceof String) {
                    // Both sides are lowercased with the default locale before comparing.
                    return Objects.equals(((String) left).toLowerCase(), ((String) right).toLowerCase());
                }
                throw new RuntimeException(opType + " can only be used with string operands.");
            case LESS_THAN: {
                // The four ordering operators compare strings lexicographically, not numerically,
                // so "10" is less than "9"; non-string operands throw ClassCastException and a
                // null left operand throws NullPointerException.
                var lStr = (String) left;
                var rStr = (String) right;
                return lStr.compareTo(rStr) < 0;
            }
            case LESS_OR_EQUAL: {
                var lStr = (String) left;
                var rStr = (String) right;
                return lStr.compareTo(rStr) <= 0;
            }
            case GREATER_THAN: {
                var lStr = (String) left;
                var rStr = (String) right;
                return lStr.compareTo(rStr) > 0;
            }
            case GREATER_OR_EQUAL: {
                var lStr = (String) left;
                var rStr = (String) right;
                return lStr.compareTo(rStr) >= 0;
            }
            case IS:
                if (left instanceof Boolean && right instanceof Boolean) {
                    return left == right;
                }
                throw new RuntimeException(opType + " works only with boolean types.");
            case CONTAINS:
                if (left instanceof JSONArray) {
                    var jArr = (JSONArray) left;
                    // toList converts the array to plain Java collections and contains matches by
                    // equals, so ["a","b"] contains "b" is true.
                    return jArr.toList().contains(right);
                } else if (left instanceof String) {
                    if (!(right instanceof String)) {
                        throw new RuntimeException("expected value type to be string.");
                    }
                    return ((String) left).contains((String) right);
                }
                throw new RuntimeException(opType + " works only with array and strings as operand.");
            case EMPTY:
                if (left instanceof String || left instanceof JSONArray) {
                    if (left instanceof JSONArray) {
                        return ((JSONArray) left).isEmpty();
                    }
                    return ((String) left).isEmpty();
                }
                throw new RuntimeException(opType + " works only with array as operand.");
            case EXISTS: {
                // A value read as null counts as absent; otherwise it must be truthy: Boolean
                // true, a non-empty string or a non-empty array, so "" and [] both give false.
                if (left == null) return false;
                if (!(left instanceof Boolean) && !(left instanceof String) && !(left instanceof JSONArray)) {
                    throw new RuntimeException(opType + " works only with array and string as operand.");
                }
                return (!(left instanceof Boolean) || ((Boolean) left)) &&
                        (!(left instanceof String) || (!((String) left).isEmpty())) &&
                        (!(left instanceof JSONArray) || (!((JSONArray) left).isEmpty()));
            }
            case STARTS_WITH:
                if (left instanceof String && right instanceof String) {
                    // The operands must both be strings; the right operand is lowercased before
                    // matching.
                    return ((String) left).startsWith(((String) right).toLowerCase());
                }
                throw new RuntimeException(opType + " can only be used with string operands.");
            case ENDS_WITH:
                if (left instanceof String && right instanceof String) {
                    return ((String) left).endsWith(((String) right).toLowerCase());
                }
                throw new RuntimeException(opType + " can only be used with string operands.");
            case IN:
                throw new RuntimeException(opType + " is not implemented.");
            default:
                throw new RuntimeException(opType + " not implemented.");
        }
    }

    private boolean processOp(Operator op, Object left, Object right) {
        if (op.equals(Operator.AND)) {
            // Both operands must already be Booleans, otherwise the cast throws
            // ClassCastException.
            return (boolean) left && (boolean) right;
        }
        if (op.equals(Operator.OR)) {
            return (boolean) left || (boolean) right;
        }
        // A quantified operator applies the comparison to each array element and counts matches.
        // For ["a","b","a"] EQUALS "a" the count is 2 of 3, so ALL is false, ANY is true and NONE
        // is false. An empty array gives ALL true, ANY false and NONE true.
        var filterToken = op.getFilterOp();
        if (filterToken != null) {
            if (!(left instanceof JSONArray)) {
                throw new RuntimeException(filterToken + " can only be used when the operand is an array type.");
            }
            int count = 0;
            var array = (JSONArray) left;
            for (int i = 0; i < array.length(); i++) {
                var val = array.get(i);
                if (processOpHelper(op.getOp().type, val, right)) count++;
            }
            if (filterToken == Token.ALL) return count == array.length();
            if (filterToken == Token.ANY) return count > 0;
            if (filterToken == Token.NONE) return count == 0;
        }
        return processOpHelper(op.getOp().type, left, right);
    }

    @Override
    public Object visitJsonPathExpr(JsonPathExpr jsonPath) {
        List<JsonPathExpr.Property> path = jsonPath.getPath();
        // Each path segment replaces root with the value it selects, so segments are applied
        // strictly left to right.
        Object root = datum;

        for (int i = 0; i < path.size(); i++) {
            var property = path.get(i);
            switch (property.type()) {
                case ARRAY:
                    // The current value must be a JSONObject whose key holds an array; org.json
                    // throws JSONException when the key is missing or holds another type.
                    root = ((JSONObject) root).getJSONArray(property.getName());
                    break;
                case FILTER:
                    var filterToken = property.getFilterOp();
                    root = ((JSONObject) root).getJSONArray(property.getName());
                    var rootArray = (JSONArray) root;
                    JSONArray passed = new JSONArray();
                    JSONArray failed = new JSONArray();
                    for (int j = 0; j < rootArray.length(); j++) {
                        var value = rootArray.get(j);
                        if (!(value instanceof JSONObject)) {
                            throw new RuntimeException("filter expressions only work with JSON Object types.");
                        }
                        // The filter expression must produce a Boolean for each element.
                        boolean pass = new JsonEvaluator((JSONObject) value).eval(property.getFilterExpr());
                        if (pass) passed.put(value);
                        else failed.put(value);
                    }
                    // With elements a and b passing out of [a,b,c], ALL yields [], ANY yields
                    // [a,b] and NONE yields [] because NONE returns the failed elements only when
                    // none passed. Any other token leaves root as the unfiltered array.
                    if (filterToken == Token.ALL) {
                        root = (passed.length() == rootArray.length()) ? passed : new JSONArray();
                    } else if (filterToken == Token.ANY) {
                        root = (passed.length() > 0) ? passed : new JSONArray();
                    } else if (filterToken == Token.NONE) {
                        root = (passed.length() == 0) ? failed : new JSONArray();
                    }
                    break;
                case SIMPLE:
                    if (root instanceof JSONObject) {
                        // JSONObject.get throws JSONException for a missing key rather than
                        // returning null.
                        root = ((JSONObject) root).get(property.getName());
                    } else if (root instanceof JSONArray) {
                        // map returns list
                        var array = new JSONArray();
                        // Mapping over an array requires each element to be a JSONObject that has
                        // the key; [{"n":1},{"n":2}] with n gives [1,2], in order.
                        for (int j = 0; j < ((JSONArray) root).length(); j++) {
                            var rArray = (JSONArray) root;
                            array.put((Object) rArray.getJSONObject(j).get(property.getName()));
                        }
                        root = array;
                    } else {
                        throw new RuntimeException("Excepted a JSON object or array type.");
                    }
                    break;
                default:
                    // Other segment kinds leave the current value unchanged.
                    break;
            }
        }
        return root;
    }

    @Override
    public Object visitFunctionExpr(FunctionExpr function) {
        return null;
    }

    @Override
    public Object visitValueExpr(ValueExpr value) {
        // Literals are returned as stored, with no conversion to match the types of JSON values.
        return value.getValue();
    }
}
