// Stands in for com.calvodex.o365.server.reports.handler.ReportHandler (outside code): only the members that the callers in src/main/java use.
package com.calvodex.o365.server.reports.handler;

public class ReportHandler {
}
