/* Stand-in for the framework class com.adventnet.client.view.web.ViewContext: written from its callers in this tree. */
package com.adventnet.client.view.web;

public class ViewContext {
}
