/* Stand-in for the framework class com.adventnet.cp.WrappedConnection: a connection of the pool that wraps others;
   getConnection(i) gives the i-th wrapped one. */
package com.adventnet.cp;

import java.sql.Connection;

public interface WrappedConnection extends Connection {

    Connection getConnection(int index);
}
