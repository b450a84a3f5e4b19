/*
 * Adds macOS and Linux OS group name constants to those inherited from DCServerConstants.
 */
package com.adventnet.sym.server.util;

import com.me.devicemanagement.framework.server.general.DCServerConstants;

public class SoMServerConstants extends DCServerConstants{
    public static final String DC_MACOSGROUP = "macosgroup";
    public static final String DC_LINUXOSGROUP = "linuxosgroup";
}
