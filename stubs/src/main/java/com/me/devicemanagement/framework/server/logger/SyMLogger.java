/* Stand-in for the framework class com.me.devicemanagement.framework.server.logger.SyMLogger: written from its callers in this tree. */
package com.me.devicemanagement.framework.server.logger;

public class SyMLogger {
}
