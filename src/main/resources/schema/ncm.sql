-- Firmware vulnerabilities of network devices (com.adventnet.ncm): the state of the local vulnerability data
-- against the vendor feed, the vendors' version commands, and the vulnerabilities (with the loaded update in
-- the Temp table until NCMVulnDataUpdateTask moves it in).
CREATE TABLE IF NOT EXISTS NCMFirmVulnDetails (
    ID BIGSERIAL PRIMARY KEY,
    SCHEMA_VERSION DOUBLE PRECISION NOT NULL DEFAULT 1,
    VERSION DOUBLE PRECISION NOT NULL DEFAULT 0,
    STATUS VARCHAR(20),
    LAST_UPDATED_TIME BIGINT
);
CREATE TABLE IF NOT EXISTS NCMFirmVulVendorDet (
    VENDOR VARCHAR(100) PRIMARY KEY,
    COMMAND VARCHAR(500) NOT NULL,
    PARSERCOMMAND VARCHAR(500) NOT NULL
);
CREATE TABLE IF NOT EXISTS NCMFirmwareVulnerabilities (
    VULN_ID VARCHAR(100) PRIMARY KEY,
    VENDOR VARCHAR(100),
    OS_TYPE VARCHAR(100),
    OS_VERSION VARCHAR(100),
    CVE_ID VARCHAR(50),
    SEVERITY VARCHAR(20),
    SCORE DOUBLE PRECISION
);
CREATE TABLE IF NOT EXISTS NCMFirmwareVulnerabilitiesTemp (LIKE NCMFirmwareVulnerabilities INCLUDING ALL);
