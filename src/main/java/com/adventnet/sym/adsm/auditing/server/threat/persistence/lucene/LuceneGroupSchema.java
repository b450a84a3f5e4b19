/*
 * Holds the field names of the threat-group index as mutable static strings behind static getters
 * and setters. LuceneGroupManager writes documents under these names, and the searcher and the
 * deleter build their queries from them. A setter therefore changes the name for every later read
 * and write in the process, and documents indexed under the old name no longer match queries built
 * from the new one.
 */
package com.adventnet.sym.adsm.auditing.server.threat.persistence.lucene;

public class LuceneGroupSchema {
	
    private static String machineName           = "machineName";
    private static String source                = "source";
    /**
     * Correlation-key lookups and deletions both query this field, so it has to stay the same as
     * the name the documents were written under.
     */
    private static String correlationKey        = "cokey";
    private static String groupName             = "groupname";
    private static String documentType          = "docType";
    /**
     * Record number and time are written as LongPoint values, so they match only point or range
     * queries, not the parsed text queries used elsewhere.
     */
    private static String recordNumber          = "recordNumber";
    private static String timeGenerated         = "timegenerated";
    private static String domainName            = "domainName";
    
	public static String getDocumentType() {
		return documentType;
	}
	public static void setDocumentType(String documentType) {
		LuceneGroupSchema.documentType = documentType;
	}
	public static String getRecordNumber() {
		return recordNumber;
	}
	public static void setRecordNumber(String recordNumber) {
		LuceneGroupSchema.recordNumber = recordNumber;
	}
	public static String getCorrelationKey() {
		return correlationKey;
	}
	public static void setCorrelationKey(String correlationKey) {
		LuceneGroupSchema.correlationKey = correlationKey;
	}
	public static String getGroupName() {
		return groupName;
	}
	public static void setGroupName(String groupName) {
		LuceneGroupSchema.groupName = groupName;
	}
	public static String getDomainName() {
		return domainName;
	}
	public static void setDomainName(String domainName) {
		LuceneGroupSchema.domainName = domainName;
	}
	public static String getMachineName() {
		return machineName;
	}
	public static void setMachineName(String machineName) {
		LuceneGroupSchema.machineName = machineName;
	}
	public static String getSource() {
		return source;
	}
	public static void setSource(String source) {
		LuceneGroupSchema.source = source;
	}
	public static String getTimeGenerated() {
		return timeGenerated;
	}
	public static void setTimeGenerated(String timeGenerated) {
		LuceneGroupSchema.timeGenerated = timeGenerated;
	}
	
	
	
}
