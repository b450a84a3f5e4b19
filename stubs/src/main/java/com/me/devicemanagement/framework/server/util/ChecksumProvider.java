/* Stand-in for the framework class com.me.devicemanagement.framework.server.util.ChecksumProvider: written from its callers in this tree. */
package com.me.devicemanagement.framework.server.util;

public class ChecksumProvider {
}
