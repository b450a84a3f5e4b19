// Stands in for com.calvodex.adssp.server.api.idmf.IDMCAPDataProviderImpl (outside code): only the members that the callers in src/main/java use.
package com.calvodex.adssp.server.api.idmf;

public class IDMCAPDataProviderImpl {
}
