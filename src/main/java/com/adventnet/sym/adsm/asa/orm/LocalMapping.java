/*
 * Binds one row column to a property path: createMapping reads the value through a DataTraverser
 * with the configured type, runs non-null values through the named transformer if one exists, and
 * sets the result on the column, null included.
 */
package com.adventnet.sym.adsm.asa.orm;

import com.adventnet.persistence.Row;

public class LocalMapping {
  private final String columnName, propertyPath;
  private final PropertyType propertyType;
  private final Transformer transformer;

  public LocalMapping(String columnName, String propertyPath, String type, String transformer) {
    this.columnName = columnName;
    this.propertyPath = propertyPath;
    this.propertyType = PropertyType.fromValue(type);
    this.transformer = TransformerManager.getTransformer(transformer);
  }

  public void createMapping(Object data, Row row, DataTraverser traverser) {
    Object value = traverser.getValue(data, propertyPath, propertyType);
    if (transformer != null && value != null) {
      value = transformer.transform(value);
    }
    row.set(columnName, value);
  }
}
