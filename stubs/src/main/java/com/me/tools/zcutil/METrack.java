/* Stand-in for the framework class com.me.tools.zcutil.METrack: written from its callers in this tree. */
package com.me.tools.zcutil;

public class METrack {
}
