/* Stand-in for the framework class com.adventnet.mfw.diskutil.DiskSpaceStatus: written from its callers in this tree. */
package com.adventnet.mfw.diskutil;

public class DiskSpaceStatus {
}
