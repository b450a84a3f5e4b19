// Stands in for com.calvodex.adssp.server.directorysearch.DirectorySearchHandler (outside code): only the members that the callers in src/main/java use.
package com.calvodex.adssp.server.directorysearch;

public class DirectorySearchHandler {
}
