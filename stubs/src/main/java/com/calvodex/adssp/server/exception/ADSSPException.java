// Stands in for com.calvodex.adssp.server.exception.ADSSPException (outside code): only the members that the callers in src/main/java use.
package com.calvodex.adssp.server.exception;

public class ADSSPException extends Exception {
}
