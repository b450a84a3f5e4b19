/* Stand-in for the framework class com.me.devicemanagement.framework.server.general.DCServerConstants: constants of
   the server, extended by the product's own. */
package com.me.devicemanagement.framework.server.general;

public class DCServerConstants {
}
