/*
 * String keys shared by the Azure Domain Services auditing code. They are the field names of the
 * converted event maps that the processor builds, the keys it reads from incoming Azure events,
 * and database column names used for domain-controller and last-read-time lookups.
 */
package com.adventnet.sym.adsm.auditing.azure.core.adds.core;

public class AADDSConstants {
    public static final String AZURE_ADDS_EVENT = "AzureADDSEvent";
    public static final String DOMAIN_NAME = "DomainName";
    public static final String DOMAIN_DNS_NAME = "DomainDnsName";
    public static final String RECORD_ID = "RecordId";
    public static final String RECORD_NUMBER = "RecordNumber";
    public static final String DOMAIN_CONTROLLER = "DomainController";
    /**
     * Lower camel case because it is read as a key of the raw Azure event map, not written to the
     * converted event.
     */
    public static final String OPERATION_NAME = "operationName";
    public static final String EVENT_CODE = "EventCode";
    public static final String EVENT_SOURCE = "EventSource";
    public static final String TEMP_REC_NO = "TempRecNo";
    public static final String MESSAGE = "Message";
    public static final String EVENT_CATEGORY = "EventCategory";
    public static final String EVENT_TYPE = "EventType";
    public static final String READ_DIRECTION = "ReadDirection";
    public static final String MACHINE_TYPE = "MachineType";
    public static final String TIME_GENERATED = "TimeGenerated";
    public static final String TIME_WRITTEN = "TimeWritten";
    /**
     * Compared case-insensitively with the category taken from operationName; a match switches
     * record-id parsing to the "___" separator.
     */
    public static final String DNS_SERVER_CATEGORY = "DNSServer";
    public static final String STATUS = "Status";
    public static final String JSON_STRING = "JSONString";
    /**
     * Column name in the ADSMDCConfiguration table, used as the query filter when loading
     * domain-controller names.
     */
    public static final String DOMAIN__NAME = "DOMAIN_NAME";
    public static final String DOMAINNAME = "domainName";
    /**
     * Column of AzureADDSDomainConfiguration that AADDSSource overwrites with the current time in
     * milliseconds.
     */
    public static final String LAST_EVENT_READ_TIME = "LAST_EVENT_READ_TIME";
}
