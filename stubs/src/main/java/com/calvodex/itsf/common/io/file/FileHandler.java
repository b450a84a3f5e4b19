// Stands in for com.calvodex.itsf.common.io.file.FileHandler (outside code): only the members that the callers in src/main/java use.
package com.calvodex.itsf.common.io.file;

public class FileHandler {
}
