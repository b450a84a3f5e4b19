-- Tables of the auditing jobs (print, session, user work hours, reports, threats ...) that the code reads and writes;
-- names and columns from the com.adventnet.adap constants and the code, types from how the code reads them.

-- The computers of each domain (read from AD): a print server, member server or domain controller is one row.
CREATE TABLE IF NOT EXISTS ADSMComputerGeneralDetails (
    OBJECT_GUID VARCHAR(100) PRIMARY KEY,
    CANONICAL_NAME VARCHAR(1000),
    NAME VARCHAR(250),
    COMMON_NAME VARCHAR(250),
    DNS_NAME VARCHAR(500),
    DISTINGUISHED_NAME VARCHAR(1000),
    SID_STRING VARCHAR(250),
    DOMAIN_NAME VARCHAR(250),
    OU_NAME VARCHAR(1000),
    ROLE VARCHAR(100),
    OPERATING_SYSTEM VARCHAR(250),
    VERSION VARCHAR(100),
    IS_DELETED INTEGER DEFAULT 0,
    SAM_ACCOUNT_NAME VARCHAR(250),
    ACCOUNT_STATUS VARCHAR(100),
    WHEN_CHANGED BIGINT,
    IS_MANUALLY_DISABLED_DELETED BOOLEAN DEFAULT FALSE
);
-- The printers of a print server (OBJECT_GUID) and whether their jobs are audited (PrintHandler, PrinterAuditingListener).
CREATE TABLE IF NOT EXISTS AudPrinterDetails (
    PRINTER_ID BIGSERIAL PRIMARY KEY,
    OBJECT_GUID VARCHAR(100) NOT NULL,
    PRINTER_NAME VARCHAR(500) NOT NULL,
    PORT_NAME VARCHAR(500),
    IS_SHARED BOOLEAN DEFAULT FALSE,
    IS_ENABLED BOOLEAN DEFAULT TRUE,
    MESSAGE TEXT,
    MODIFIED_TIME BIGINT,
    EVENT_FETCH_MODE INTEGER
);
-- The domain controllers of each domain and their collection message; PRIORITY_ID 1 marks the one read first
-- (EventDataUtil.getComputerDetails joins it with AUDDCEventRead).
CREATE TABLE IF NOT EXISTS ADSMDCConfiguration (
    DOMAIN_CONTROLLER_ID BIGSERIAL PRIMARY KEY,
    DOMAIN_CONTROLLER_NAME VARCHAR(250) NOT NULL,
    DOMAIN_NAME VARCHAR(250) NOT NULL,
    MESSAGE TEXT,
    PRIORITY_ID BIGINT
);
-- Settings of the Azure AD policy auditing (IS_SCHEDULE_CHANNEL_UPDATE read by NonSecurityLogUtil, the rest by AzurePwdProtectionListener).
CREATE TABLE IF NOT EXISTS AzurePolicyParams (
    PARAM_NAME VARCHAR(250) PRIMARY KEY,
    PARAM_VALUE VARCHAR(1000)
);
-- Session monitoring settings (ClientIPConstantsUtil, SMSettingConstants): the built-in defaults apply where a name has no row.
CREATE TABLE IF NOT EXISTS AUDSMParams (
    SM_PARAM_ID BIGSERIAL PRIMARY KEY,
    PARAM_NAME VARCHAR(250) NOT NULL UNIQUE,
    PARAM_VALUE VARCHAR(1000)
);
-- The per-DC login_/logoff_ tables of logon ids that ClientIpResolver creates, one row each (a row marks the table as made).
CREATE TABLE IF NOT EXISTS AUDClientIpResolverTableDetails (
    UNIQUE_ID BIGSERIAL PRIMARY KEY,
    TABLE_NAME VARCHAR(250) NOT NULL,
    SERVER_NAME VARCHAR(250),
    DOMAIN_NAME VARCHAR(250),
    LOGIN_LOGOFF_STATUS BOOLEAN,
    IS_UNDERSCORE_TABLE BOOLEAN DEFAULT FALSE,
    START_TIME BIGINT,
    END_TIME BIGINT
);
-- Logon type numbers and the resource key of their text (LogonTypeText).
CREATE TABLE IF NOT EXISTS AUDLogonCodes (
    LOGON_TYPE VARCHAR(10) PRIMARY KEY,
    LOGON_TYPE_TEXT VARCHAR(250)
);
-- Azure Event Hub collectors (AzureCollectorManager), the sources each one feeds (an Azure AD DS domain or a storage
-- account; SOURCE_TYPE 1 or 2, AzureConstants) and the AD DS domains' last read time (AADDSSource).
CREATE TABLE IF NOT EXISTS AzureCollectorConfiguration (
    COLLECTOR_ID SERIAL PRIMARY KEY,
    COLLECTOR_NAME VARCHAR(250),
    EVENT_HUB_NAME VARCHAR(250),
    EVENT_HUB_CONNECTION_STRING VARCHAR(2000),
    EVENT_HUB_CONSUMER_GROUP VARCHAR(250),
    STORAGE_CONNECTION_STRING VARCHAR(2000),
    EVENT_COLLECTION_TYPE INTEGER,
    LAST_EVENT_READ_TIME BIGINT,
    COLLECTOR_STATUS VARCHAR(1000)
);
CREATE TABLE IF NOT EXISTS AzureCollectorSourceMapping (
    COLLECTOR_ID INTEGER NOT NULL,
    SOURCE_NAME VARCHAR(250) NOT NULL,
    SOURCE_TYPE INTEGER NOT NULL,
    COLLECTION_STOPPED BOOLEAN DEFAULT FALSE,
    PRIMARY KEY (COLLECTOR_ID, SOURCE_NAME)
);
CREATE TABLE IF NOT EXISTS AzureADDSDomainConfiguration (
    DOMAIN_NAME VARCHAR(250) PRIMARY KEY,
    LAST_EVENT_READ_TIME BIGINT
);
-- Service account auditing (ServiceHandler, ServiceCollector): the schedule's settings (one row, seeded with the
-- schedule in tasks.sql), the computers whose services are read and the services found.
CREATE TABLE IF NOT EXISTS AudADUserServicesInfo (
    SCHEDULE_ID BIGINT PRIMARY KEY,
    SCHEDULE_TIME VARCHAR(100),
    FAILURE_SCHEDULE_INTERVAL VARCHAR(50),
    TIME_READ BIGINT,
    STATUS VARCHAR(250)
);
CREATE TABLE IF NOT EXISTS AUDServiceAuditComputers (
    OBJECT_GUID VARCHAR(100) PRIMARY KEY,
    MACHINE_NAME VARCHAR(250),
    DOMAIN_NAME VARCHAR(250),
    TIME_READ BIGINT DEFAULT 0,
    STATUS VARCHAR(250)
);
CREATE TABLE IF NOT EXISTS AUDADUserServices (
    UNIQUE_ID BIGSERIAL PRIMARY KEY,
    USERNAME VARCHAR(250),
    USERGUID VARCHAR(100),
    MACHINE_NAME VARCHAR(250),
    SERVICE_NAME VARCHAR(500),
    DISPLAY_NAME VARCHAR(1000),
    BINARY_PATH VARCHAR(2000),
    START_TYPE VARCHAR(100),
    SERVICE_STATUS VARCHAR(100),
    ACCOUNT_TYPE VARCHAR(100),
    OBJECT_GUID VARCHAR(100),
    DOMAIN_NAME VARCHAR(250),
    USER_DOMAIN_NAME VARCHAR(250)
);
-- Status report mails of a schedule (AlertMe, ServiceHandler.updateAlertMeScheduler).
CREATE TABLE IF NOT EXISTS AUDAlertMeScheduler (
    SCHEDULE_ID BIGINT PRIMARY KEY,
    FILE_FORMAT VARCHAR(50),
    FILE_STORAGE_PATH VARCHAR(1000),
    TO_MAIL_ADDRESS VARCHAR(2000),
    MAIL_SUBJECT VARCHAR(1000),
    MAIL_CONTENT TEXT,
    IS_ZIP_FILE BOOLEAN DEFAULT FALSE,
    BUSINESS_HOUR VARCHAR(50),
    SCHEDULED_TIME VARCHAR(50),
    IS_STATUS_ALERT BOOLEAN DEFAULT FALSE
);
