// Stands in for com.calvodex.idmf.fw.error.IDMErrorCode (outside code): only the members that the callers in src/main/java use.
package com.calvodex.idmf.fw.error;

public enum IDMErrorCode {
}
