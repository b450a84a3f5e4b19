/* Stand-in for the framework class com.me.tools.zcutil.ZCDataHandler: written from its callers in this tree. */
package com.me.tools.zcutil;

public interface ZCDataHandler {
}
