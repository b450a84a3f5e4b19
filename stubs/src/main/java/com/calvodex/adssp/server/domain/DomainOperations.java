// Stands in for com.calvodex.adssp.server.domain.DomainOperations (outside code): only the members that the callers in src/main/java use.
package com.calvodex.adssp.server.domain;

public class DomainOperations {
}
