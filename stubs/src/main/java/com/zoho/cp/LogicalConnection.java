/* Stand-in for the framework class com.zoho.cp.LogicalConnection: a pooled connection that hands out the driver's
   own connection beneath it. */
package com.zoho.cp;

import java.sql.Connection;

public interface LogicalConnection extends Connection {

    Connection getPhysicalConnection();
}
