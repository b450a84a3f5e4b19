/* Stand-in for the framework class com.adventnet.client.components.table.web.DMSqlViewRetrieverAction: a table view
   filled by SQL; subclasses give the SQL and the values of its variables (here the request parameters). */
package com.adventnet.client.components.table.web;

import com.adventnet.client.view.web.ViewContext;

public abstract class DMSqlViewRetrieverAction {

    public abstract String getSQLString(ViewContext viewCtx) throws Exception;

    /** The request parameter of that name; "" when the request has none. */
    public String getVariableValue(ViewContext viewCtx, String variableName) {
        String v = viewCtx.getRequest() == null ? null : viewCtx.getRequest().getParameter(variableName);
        return v == null ? "" : v;
    }
}
