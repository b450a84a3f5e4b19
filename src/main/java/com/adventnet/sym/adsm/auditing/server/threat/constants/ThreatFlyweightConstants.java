/*
 * Shared constants for threat detection: failure code strings, object type names, the keys used to
 * read event maps such as eventSchema.schemaMap, and names for report parameters and alert table
 * columns. Only the first ten strings are final. The other fields, including the booleans, are
 * public static and any code can reassign them.
 */
package com.adventnet.sym.adsm.auditing.server.threat.constants;

public class ThreatFlyweightConstants
{
    /**
     * The TGT and KERBEROS pairs hold identical values, while the LOCAL_NTLM pair uses different
     * codes.
     */
    public static final String TGT_FAILURE_DISCOVER_UN = "0x6";
    public static final String TGT_FAILURE_DISCOVER_PASS = "0x18";
    public static final String LOCAL_NTLM_FAILURE_DISCOVER_UN = "0xC0000064";
    public static final String LOCAL_NTLM_FAILURE_DISCOVER_PASS = "0xC000006A";
    public static final String KERBEROS_FAILURE_DISCOVER_UN = "0x6";
    public static final String KERBEROS_FAILURE_DISCOVER_PASS = "0x18";
    public static final String USER_OBJ = "user";
    public static final String COMPUTER_OBJ = "computer";
    public static final String FILE_OBJ = "file";
    public static final String PROCESS_OBJ = "process";
    public static boolean boolTrue = true;
    public static boolean boolFalse = false;
    /**
     * Keys from here on must match event field names exactly, including spaces and case.
     * SilverTicketDetector reads domainController through this class and reads the Account Domain,
     * Account Name and Security ID fields using literals equal to accountDomain, accountName and
     * securityID.
     */
    public static  String source="Source";
    public static   String recordNumber="RecordNumber";
    public static   String domainName="DomainName";
    public static   String timeGenerated="TimeGenerated";
    public static  String machineType="MachineType";
    public static  String eventSource= "EventSource";
    public static  String eventCode= "EventCode";
    public static  String securityID= "Security ID";
    public static  String domainController= "DomainController";
    public static  String accountDomain= "Account Domain";
    public static  String accountName= "Account Name";
    public static  String subjectAccountName="Subject Account Name";
    public static String clientAddress= "Client Address";
    public static String workstationName= "Workstation Name";
    public static String sourceWorkstation= "Source Workstation";
    public static String sourceUser= "SourceUser";
    public static String user= "User";
    public static String userSid= "UserSid";
    public static String logonAccount= "Logon Account";
    public static String attributeValue = "Attribute Value";
    public static String operationType = "Operation Type";
    /**
     * The value ends with an underscore, unlike the other keys here.
     */
    public static String counterCache = "counter_";
    public static String reportIds = "reportIds";
    public static String startDate = "startDate";
    public static String endDate = "endDate";
    public static String inputDays = "inputDays";
    public static String threatMachineName = "threatMachineName";
    public static String customPeriod = "customPeriod";
    public static String selectedObjects = "selectedObjects";
    public static String isLink = "isLink";
    public static String actionName = "actionName";
    public static String linkInput = "linkInput";
    public static String isData = "isData";
    public static String linkText = "linkText";
    /**
     * These keys are upper case with underscores, unlike the event field keys above.
     */
    public static String objectAttributeValue = "OBJECT_ATTRIBUTE_VALUE";
    public static String eventMachineDomain = "EVENT_MACHINE_DOMAIN";
    public static String threatId = "THREAT_ID";
    public static String threatName = "THREAT_NAME";
    public static String correlationId = "CORRELATION_ID";
    /**
     * These keys are lower case, and bgcolumn and columnalias differ in spelling from their field
     * names.
     */
    public static String columnValue = "columnValue";
    public static String bgColumn = "bgcolumn";
    public static String columnAlias = "columnalias";

}
