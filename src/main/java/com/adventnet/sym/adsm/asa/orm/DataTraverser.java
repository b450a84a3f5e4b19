/*
 * Reads a typed value from a data object at a path expression.
 */
package com.adventnet.sym.adsm.asa.orm;

public interface DataTraverser {
    Object getValue(Object jsonObject, String path, PropertyType ptype);
}
