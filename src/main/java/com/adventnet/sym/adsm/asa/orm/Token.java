/*
 * Parses a dotted property path into typed segments for JSONTraverser. Traverser.parse splits the
 * path on dots. A segment with a bracket suffix becomes ARRAY with its index, or -1 for *. The
 * first plain segment becomes ROOT, the last becomes KEY and the rest become OBJECT; for example,
 * "doc.items[*].tags.name" gives ROOT doc, ARRAY items -1, OBJECT tags, KEY name.
 */
package com.adventnet.sym.adsm.asa.orm;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Token {
  public Type type;
  public String value;
  /**
   * Set only for ARRAY tokens; the two-argument constructor leaves it at 0.
   */
  public int index;

  public Token(String value, Type type) {
    this.value = value;
    this.type = type;
  }

  public Token(String value, Type type, int index) {
    this(value, type);
    this.index = index;
  }

  public enum Type {
    ROOT, OBJECT, ARRAY, KEY
  }

  public static class Traverser {
    private static final Logger LOGGER = LoggerFactory.getLogger(Traverser.class);
    /**
     * The first group is greedy, so "a[1][2]" yields the name "a[1]" and the index "2".
     */
    private static final Pattern ARRAY_PATTERN = Pattern.compile("(.*)\\[(.*)\\]");

    public List<Token> parse(String path) throws IllegalArgumentException {
      List<Token> tokens = new ArrayList<>();
      String[] objects = path.split("\\.");
      for (int idx = 0; idx < objects.length; idx++) {
        String object = objects[idx];
        Matcher matcher = ARRAY_PATTERN.matcher(object);
        if (matcher.matches()) {
          String arrayName = matcher.group(1);
          String indexString;
          try {
            indexString = matcher.group(2);
          } catch (IndexOutOfBoundsException e) {
            String message = String.format("No valid index is provided for the array %s in the path %s", arrayName, path);
            LOGGER.error("{}", message, e);
            throw new IllegalArgumentException(message, e);
          }
          if (indexString.equalsIgnoreCase("*")) {
            tokens.add(new Token(arrayName, Type.ARRAY, -1));
          } else {
            // A non-numeric index such as "[]" or "[x]" makes parseInt throw NumberFormatException
            // to the caller.
            tokens.add(new Token(arrayName, Type.ARRAY, Integer.parseInt(indexString)));
          }
        } else if (idx == 0) {
          tokens.add(new Token(object, Type.ROOT));
        } else if (idx == objects.length - 1) {
          tokens.add(new Token(object, Type.KEY));
        } else {
          tokens.add(new Token(object, Type.OBJECT));
        }
      }
      return tokens;
    }
  }
}
