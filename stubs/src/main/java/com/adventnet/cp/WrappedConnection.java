/* Stand-in for the framework class com.adventnet.cp.WrappedConnection: written from its callers in this tree. */
package com.adventnet.cp;

public class WrappedConnection {
}
