/* Stand-in for the framework class com.me.devicemanagement.framework.server.orglock.FairLockInvocationHandler: written from its callers in this tree. */
package com.me.devicemanagement.framework.server.orglock;

public class FairLockInvocationHandler {
}
