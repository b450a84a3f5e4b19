/* Stand-in for the framework class com.adventnet.client.components.table.web.DMSqlViewRetrieverAction: written from its callers in this tree. */
package com.adventnet.client.components.table.web;

public abstract class DMSqlViewRetrieverAction {
}
