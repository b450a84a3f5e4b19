/*
 * Contract that takes a task row and an edition number and returns a Row.
 */
package com.me.dc.server.factory;

import com.adventnet.persistence.Row;

public interface WANHandlerApi
{
    public Row accessSetOperationType(Row taskRow, int edition);
}
