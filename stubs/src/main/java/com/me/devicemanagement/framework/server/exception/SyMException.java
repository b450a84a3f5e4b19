/* Stand-in for the framework class com.me.devicemanagement.framework.server.exception.SyMException: written from its callers in this tree. */
package com.me.devicemanagement.framework.server.exception;

public class SyMException extends Exception {
}
