// Stands in for com.calvodex.idmf.fw.util.IDMThreadLocal (outside code): only the members that the callers in src/main/java use.
package com.calvodex.idmf.fw.util;

public class IDMThreadLocal {
}
