package com.adventnet.la;

/**
 * Turns a raw cell value of a report table into the value shown, by column name. The default is
 * DefaultDataFormatter; a column can name its own class (report column handler).
 */
public interface DataFormatter
{
    Object format(String columnName, Object value);
}
