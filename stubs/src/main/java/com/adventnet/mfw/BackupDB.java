/* Stand-in for the framework class com.adventnet.mfw.BackupDB: written from its callers in this tree. */
package com.adventnet.mfw;

public abstract class BackupDB {
}
