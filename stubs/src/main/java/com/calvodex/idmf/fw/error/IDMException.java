// Stands in for com.calvodex.idmf.fw.error.IDMException (outside code): only the members that the callers in src/main/java use.
package com.calvodex.idmf.fw.error;

public class IDMException extends Exception {
}
