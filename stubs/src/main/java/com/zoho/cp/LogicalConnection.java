/* Stand-in for the framework class com.zoho.cp.LogicalConnection: written from its callers in this tree. */
package com.zoho.cp;

public class LogicalConnection {
}
