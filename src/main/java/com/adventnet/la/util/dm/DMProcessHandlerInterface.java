/*
 * Contract for a task step: configured first, then run with a possibly null statement.
 */
package com.adventnet.la.util.dm;

import java.sql.Statement;

public interface DMProcessHandlerInterface{
public void setConfig(DMProcessConfig processConfig,DMTaskConfig tConfig,DMTask task);
public void executeProcess(Statement statement)throws Exception;
}
