// Stands in for com.calvodex.adssp.client.directorysearch.DirectorySearchServlet (outside code): only the members that the callers in src/main/java use.
package com.calvodex.adssp.client.directorysearch;

public class DirectorySearchServlet {
}
