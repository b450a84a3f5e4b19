// Stands in for com.calvodex.adssp.server.common.FileAttachmentHandler (outside code): only the members that the callers in src/main/java use.
package com.calvodex.adssp.server.common;

public class FileAttachmentHandler {
}
