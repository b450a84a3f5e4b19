/* Stand-in for the framework class com.me.devicemanagement.framework.server.authentication.DCUserConstants: written from its callers in this tree. */
package com.me.devicemanagement.framework.server.authentication;

public class DCUserConstants {
}
