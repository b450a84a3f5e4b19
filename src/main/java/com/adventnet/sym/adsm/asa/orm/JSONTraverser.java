/*
 * Reads typed values out of a JSON document by following a dotted property path. getValue parses
 * the path into tokens with Token.Traverser, skips the leading root token and hands the rest to
 * getValueHelper. getValueHelper walks nested objects and array elements one token at a time until
 * a KEY token is read with the requested type. A missing object or array along the way yields the
 * type's default instead of an exception.
 */
package com.adventnet.sym.adsm.asa.orm;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONTraverser implements DataTraverser {
  /**
   * Fallback for a missing path segment: STRING gives "", INTEGER gives 0, BOOLEAN gives false,
   * and ARRAY or LONG give null.
   */
  protected Object getDefaultValueForType(final PropertyType type) {
    switch (type) {
      case STRING: // STRING -> Empty string
        return "";
      case INTEGER: // INTEGER -> 0
        return 0;
      case BOOLEAN: // BOOLEAN -> false
        return false;
      default:
        return null;
    }
  }

  /**
   * The org.json opt getters do not throw for a missing key; they return "", 0, false, null or 0L
   * instead.
   */
  protected Object getTypedValue(JSONObject jsonObject, String key, PropertyType type) {
    switch (type) {
      case STRING:
        return jsonObject.optString(key);
      case INTEGER:
        return jsonObject.optInt(key);
      case BOOLEAN:
        return jsonObject.optBoolean(key);
      case ARRAY:
        return jsonObject.optJSONArray(key);
      case LONG:
        return jsonObject.optLong(key);
      default:
        return getDefaultValueForType(type);
    }
  }

  public Object getValueHelper(Object data, List<Token> tokens, int current, PropertyType type) {
    JSONObject jsonObject = (JSONObject) data;
    // Each OBJECT or indexed ARRAY token replaces jsonObject with the next level down. Any
    // exception inside a step is printed and the loop goes on with the next token, including the
    // one thrown for an unexpected token type. Reaching the end without a KEY token returns null.
    for (int i = current; i < tokens.size(); i++) {
      try {
        Token token = tokens.get(i);
        switch (token.type) {
          case OBJECT:
            jsonObject = jsonObject.optJSONObject(token.value);
            if (jsonObject == null) {
              return getDefaultValueForType(type);
            }
            continue;
          case ARRAY:
            int idx = token.index; // idx == -1 for the "[*]" wildcard, otherwise the requested element
            JSONArray jsonArray = jsonObject.optJSONArray(token.value);
            if (jsonArray == null) {
              return getDefaultValueForType(type);
            } else if (idx == -1) {
              // For the wildcard, the remaining tokens are applied to every object element by
              // recursion. For example, items[*].id over [{id:1},{id:2}] gives [1, 2]. Elements
              // that are neither objects nor strings are skipped.
              List<Object> objects = new ArrayList<>();
              for (int j = 0; j < jsonArray.length(); j++) {
                if(jsonArray.get(j) instanceof JSONObject) {
                  JSONObject object = jsonArray.getJSONObject(j);
                  objects.add(getValueHelper(object, tokens, i + 1, type));
                }else if (jsonArray.get(j) instanceof String){

                  // At the first string element, the whole array is returned as strings, and any
                  // values already collected are dropped.
                  return JsonArrayToListString(jsonArray);
                }

              }
              return objects;
            }
            jsonObject = jsonArray.optJSONObject(idx);
            if (jsonObject == null) {
              return getDefaultValueForType(type);
            }
            continue;
          case KEY:
            return getTypedValue(jsonObject, token.value, type);
          default:
            throw new IllegalArgumentException("Illegal token type: " + token.type); // No I18N
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  @Override
  public Object getValue(Object data, String propertyPath, PropertyType type) {
    Token.Traverser tokenTraverser = new Token.Traverser();
    List<Token> tokens = tokenTraverser.parse(propertyPath);
    // A path of one plain segment names the whole document, which is returned in its string form.
    if (tokens.size() == 1 && tokens.get(0).type == Token.Type.ROOT) {
      return data.toString();
    }
    // Starts at token 1 because token 0 is the root name, which is never looked up in the data.
    return getValueHelper(data, tokens, 1, type);
  }

  /**
   * Converts every element with toString, whatever its JSON type.
   */
  public Object JsonArrayToListString(JSONArray jsonArray){
    List<String> arraylist = new ArrayList();
    for (int index =0; index<jsonArray.length(); index++){
      arraylist.add(jsonArray.get(index).toString());
    }

    return arraylist;
  }
}
