/* Stand-in for the framework class com.adventnet.logsearch.index.api.LogIndexingAPI: written from its callers in this tree. */
package com.adventnet.logsearch.index.api;

public class LogIndexingAPI {
}
