/* Stand-in for the framework class com.me.devicemanagement.framework.server.logger.seconelinelogger.SecurityOneLineLogger: written from its callers in this tree. */
package com.me.devicemanagement.framework.server.logger.seconelinelogger;

public class SecurityOneLineLogger {
}
