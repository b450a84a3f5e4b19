/* Stand-in for the framework class com.me.devicemanagement.framework.server.authentication.DMUserHandler: written from its callers in this tree. */
package com.me.devicemanagement.framework.server.authentication;

public class DMUserHandler {
}
