/* Stand-in for the framework class com.me.devicemanagement.framework.server.customgroup.CustomGroupDetails: the
   details of a custom group, which the product's own com.adventnet.sym.server.admin.CustomGroupDetails extends.
   No caller reads a member of it, so it holds none. */
package com.me.devicemanagement.framework.server.customgroup;

public class CustomGroupDetails {
}
