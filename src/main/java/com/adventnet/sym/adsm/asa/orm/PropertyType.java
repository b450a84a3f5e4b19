package com.adventnet.sym.adsm.asa.orm;

public enum PropertyType {
  ARRAY, STRING, BOOLEAN, INTEGER, LONG;

  /**
   * Case-insensitive, so "string" gives STRING. A null value throws NullPointerException, and an
   * unknown name throws IllegalArgumentException.
   */
  public static PropertyType fromValue(String value) {
    switch (value.toUpperCase()) {
      case "ARRAY": // No I18N
        return ARRAY;
      case "STRING": // No I18N
        return STRING;
      case "BOOLEAN": // No I18N
        return BOOLEAN;
      case "INTEGER": // No I18N
        return INTEGER;
      case "LONG": // No I18N
        return LONG;
      default:
        throw new IllegalArgumentException("Unknown property type: " + value); // No I18N
    }
  }
}
