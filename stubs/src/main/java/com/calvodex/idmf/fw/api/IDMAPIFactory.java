// Stands in for com.calvodex.idmf.fw.api.IDMAPIFactory (outside code): only the members that the callers in src/main/java use.
package com.calvodex.idmf.fw.api;

public class IDMAPIFactory {
}
