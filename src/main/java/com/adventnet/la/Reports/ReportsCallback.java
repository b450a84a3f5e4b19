package com.adventnet.la.Reports;

import java.util.Properties;

/*
  All Reports need to have a callback method in the form 
  public Object reportExportCallback(Properties arguments)
*/

public interface ReportsCallback {

/**
 * Each report supplies this method. It receives its arguments as Properties.
 */
public Object reportExportCallback(Properties arguments);

}
