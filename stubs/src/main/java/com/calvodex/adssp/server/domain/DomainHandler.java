// Stands in for com.calvodex.adssp.server.domain.DomainHandler (outside code): only the members that the callers in src/main/java use.
package com.calvodex.adssp.server.domain;

public class DomainHandler {
}
