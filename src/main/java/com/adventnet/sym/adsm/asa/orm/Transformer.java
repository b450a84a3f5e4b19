/*
 * Converts one value; LocalMapping applies it to non-null values it reads, before storing them.
 */
package com.adventnet.sym.adsm.asa.orm;

public interface Transformer {
  Object transform(Object input);
}
