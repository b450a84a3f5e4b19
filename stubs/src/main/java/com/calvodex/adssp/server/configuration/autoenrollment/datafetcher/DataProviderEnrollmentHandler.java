// Stands in for com.calvodex.adssp.server.configuration.autoenrollment.datafetcher.DataProviderEnrollmentHandler (outside code): only the members that the callers in src/main/java use.
package com.calvodex.adssp.server.configuration.autoenrollment.datafetcher;

public class DataProviderEnrollmentHandler {
}
