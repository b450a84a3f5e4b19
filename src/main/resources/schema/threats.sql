-- The threats that the code finds by pattern (AUDThreatInfo:THREAT_INFO_ID:N; ids N): brute force (1) and password spray
-- (10), detected by ThreatActionInfo.bruteForceAttack and passwordSprayDetector (ACTION_NAME) on failed Kerberos
-- pre-authentications (4771) counted per client address, and the plaintext passwords that PwdExtractionGPPDetector finds in
-- the domain's group policy preferences (30). Detection runs while ThreatSystemParams IS_THREAT_ENABLED is true. Runs after
-- events_seed.sql (the event variables the rules name).
INSERT INTO AUDThreatInfo (THREAT_INFO_ID, THREAT_NAME, SEVERITY, TECHNIQUE_NAME, DISPLAY_NAME, IS_ENABLED) VALUES
    (1, 'Bruteforce password detection', 'High', 'Brute Force', 'Bruteforce password detection', TRUE),
    (10, 'Password Spray', 'High', 'Password Spraying', 'Password Spray', TRUE),
    (30, 'Plaintext pwd in GPO', 'High', 'Group Policy Preferences', 'Plaintext pwd in GPO', TRUE)
    ON CONFLICT DO NOTHING;
INSERT INTO UVHValues (TABLE_NAME, PATTERN, GENVALUES) SELECT 'AUDThreatInfo', 'AUDThreatInfo:THREAT_INFO_ID:' || THREAT_INFO_ID, THREAT_INFO_ID
    FROM AUDThreatInfo WHERE THREAT_INFO_ID IN (1, 10, 30) ON CONFLICT DO NOTHING;
SELECT setval(pg_get_serial_sequence('audthreatinfo', 'threat_info_id'), GREATEST(100, (SELECT MAX(THREAT_INFO_ID) FROM AUDThreatInfo)));
-- The event group (no caches of its own: the detectors keep theirs; its rule: failures only, ThreatRuleOperator EQUALS 1) and, per threat, how its events are correlated and
-- counted (5 or 10 failures from one client address within 300 s). Shipped once, with the threats.
INSERT INTO AUDThreatGroup (THREAT_GROUP_ID, GROUP_NAME, DISPLAY_NAME, DISK_SIZE, COUNTER_DISK_SIZE) SELECT 1, 'Kerberos Pre-Authentication Failure',
    'Kerberos Pre-Authentication Failure', 0, 0 WHERE NOT EXISTS (SELECT 1 FROM AUDThreatGroup WHERE THREAT_GROUP_ID = 1);
INSERT INTO AUDThreatRule (THREAT_GROUP_ID, VARIABLE_ID, OPERATOR_ID, OPERAND)
    SELECT 1, MIN(VARIABLE_ID), 1, '16' FROM AUDRuleVariables WHERE VARIABLE_NAME = 'EventType'
    HAVING NOT EXISTS (SELECT 1 FROM AUDThreatRule WHERE THREAT_GROUP_ID = 1);
INSERT INTO AUDThreatGroupInfo (THREAT_GROUP_INFO_ID, GROUP_NAME, CORRELATION_KEY, THREAT_GROUP_ID, EVENT_COUNT, THRESHOLD_COUNT_WITHIN,
    THRESHOLD_TIME_INTERVAL, ACTION_NAME, IS_ACTION) VALUES
    (1, 'Kerberos Pre-Authentication Failure', 'Client Address', 1, 5, 300, 300, 'bruteForceAttack', TRUE),
    (10, 'Kerberos Pre-Authentication Failure', 'Client Address', 1, 10, 300, 300, 'passwordSprayDetector', TRUE)
    ON CONFLICT DO NOTHING;
INSERT INTO AUDThreatGroupMapping (THREAT_GROUP_MAPPING_ID, THREAT_INFO_ID, THREAT_GROUP_INFO_ID, PRIORITY) VALUES (1, 1, 1, 1), (10, 10, 10, 1)
    ON CONFLICT DO NOTHING;
INSERT INTO AUDThreatEventMapping (THREAT_EVENT_MAPPING_ID, THREAT_GROUP_INFO_ID, EVENT_NUMBER) VALUES (1, 1, 4771), (10, 10, 4771)
    ON CONFLICT DO NOTHING;
-- The event values each threat keeps (DefaultEventSchema) and the columns of AdapThreatDetails they are stored in.
INSERT INTO AUDThreatGroupColumnMapper (THREAT_GROUP_INFO_ID, EVENT_COLUMN_NAME, TABLE_COLUMN_NAME, DATA_TYPE)
    SELECT i, e, t, 'CHAR' FROM (VALUES (1), (10)) AS g (i), (VALUES ('EventCode', 'EVENT_NUMBER'), ('TimeGenerated', 'TIME_GENERATED'),
    ('RecordNumber', 'RECORD_NUMBER'), ('DomainController', 'EVENT_MACHINE_NAME'), ('DomainName', 'EVENT_MACHINE_DOMAIN'),
    ('Account Name', 'TARGET_ACCOUNT_NAME'), ('Security ID', 'TARGET_ACCOUNT_SID'), ('Client Address', 'CLIENT_MACHINE_IPADDRESS'),
    ('Client Port', 'CLIENT_MACHINE_PORT'), ('Failure Code', 'ERROR_CODE_HEX')) AS c (e, t)
    WHERE NOT EXISTS (SELECT 1 FROM AUDThreatGroupColumnMapper WHERE THREAT_GROUP_INFO_ID = i);
SELECT setval(pg_get_serial_sequence('audthreatgroup', 'threat_group_id'), GREATEST(100, (SELECT MAX(THREAT_GROUP_ID) FROM AUDThreatGroup)));
SELECT setval(pg_get_serial_sequence('audthreatgroupinfo', 'threat_group_info_id'), GREATEST(100, (SELECT MAX(THREAT_GROUP_INFO_ID) FROM AUDThreatGroupInfo)));
SELECT setval(pg_get_serial_sequence('audthreatgroupmapping', 'threat_group_mapping_id'),
    GREATEST(100, (SELECT MAX(THREAT_GROUP_MAPPING_ID) FROM AUDThreatGroupMapping)));
SELECT setval(pg_get_serial_sequence('audthreateventmapping', 'threat_event_mapping_id'),
    GREATEST(100, (SELECT MAX(THREAT_EVENT_MAPPING_ID) FROM AUDThreatEventMapping)));
-- The caches the two detectors keep their events in (ThreatCacheParams: entries in heap, MB on disk, seconds to live).
INSERT INTO AUDThreatCacheParam (CACHE_NAME, CACHE_DESCRIPTION, HEAP_COUNT, HEAP_PERCENT, DISK_SIZE, TTL_IN_HEAP, TTL_IN_DISK)
    SELECT n, n, 10000, 0, 100, 3600, 86400 FROM (VALUES ('BruteForceAttack'), ('PasswordSpray')) AS c (n)
    WHERE NOT EXISTS (SELECT 1 FROM AUDThreatCacheParam WHERE CACHE_NAME = n);
-- The Kerberos ticket threats (ThreatNames; ids 2-4 this build's choice, as the code finds them by name): golden ticket
-- (ThreatActionInfo.TGSAdd: a successful service ticket request, group "TGS Success", and a successful logon of the same
-- account, group "Logon Success Account Name", within 300 s), silver ticket (localLogon: a successful logon with no service
-- ticket cached for it) and pass the ticket (TGTAdd keeps each successful ticket-granting ticket, group "TGT Success"; checkPtt
-- raises a service ticket request from a client address and account with none). Each group's rule: successes only (EventType 8).
INSERT INTO AUDThreatInfo (THREAT_INFO_ID, THREAT_NAME, SEVERITY, TECHNIQUE_NAME, DISPLAY_NAME, IS_ENABLED) VALUES
    (2, 'Golden Ticket', 'Critical', 'Golden Ticket', 'Golden Ticket', TRUE),
    (3, 'Silver Ticket', 'Critical', 'Silver Ticket', 'Silver Ticket', TRUE),
    (4, 'Pass the ticket', 'High', 'Pass the Ticket', 'Pass the ticket', TRUE)
    ON CONFLICT DO NOTHING;
INSERT INTO AUDThreatGroup (THREAT_GROUP_ID, GROUP_NAME, DISPLAY_NAME, DISK_SIZE, COUNTER_DISK_SIZE) SELECT i, n, n, 0, 0
    FROM (VALUES (2, 'TGS Success'), (3, 'Logon Success Account Name'), (4, 'TGT Success')) AS g (i, n)
    WHERE NOT EXISTS (SELECT 1 FROM AUDThreatGroup WHERE THREAT_GROUP_ID = i);
INSERT INTO AUDThreatRule (THREAT_GROUP_ID, VARIABLE_ID, OPERATOR_ID, OPERAND)
    SELECT g, (SELECT MIN(VARIABLE_ID) FROM AUDRuleVariables WHERE VARIABLE_NAME = 'EventType'), 1, '8' FROM unnest(ARRAY[2, 3, 4]) AS g
    WHERE NOT EXISTS (SELECT 1 FROM AUDThreatRule WHERE THREAT_GROUP_ID = g);
INSERT INTO AUDThreatGroupInfo (THREAT_GROUP_INFO_ID, GROUP_NAME, CORRELATION_KEY, THREAT_GROUP_ID, EVENT_COUNT, THRESHOLD_COUNT_WITHIN,
    THRESHOLD_TIME_INTERVAL, ACTION_NAME, IS_ACTION) VALUES
    (2, 'TGS Success', 'Account Name', 2, 0, 0, 300, 'TGSAdd', TRUE),
    (3, 'Logon Success Account Name', 'Account Name', 3, 0, 0, 300, 'TGSAdd', TRUE),
    (4, 'Logon Success Account Name', 'Account Name', 3, 0, 0, 300, 'localLogon', TRUE),
    (5, 'TGT Success', 'Client Address,Account Name', 4, 0, 0, 0, 'TGTAdd', TRUE),
    (6, 'TGS Success', 'Client Address,Account Name', 2, 0, 0, 0, 'checkPtt', TRUE)
    ON CONFLICT DO NOTHING;
INSERT INTO AUDThreatGroupMapping (THREAT_GROUP_MAPPING_ID, THREAT_INFO_ID, THREAT_GROUP_INFO_ID, PRIORITY) VALUES
    (2, 2, 2, 1), (3, 2, 3, 1), (4, 3, 4, 1), (5, 4, 5, 1), (6, 4, 6, 1) ON CONFLICT DO NOTHING;
INSERT INTO AUDThreatEventMapping (THREAT_EVENT_MAPPING_ID, THREAT_GROUP_INFO_ID, EVENT_NUMBER) VALUES
    (2, 2, 4769), (3, 3, 4624), (4, 4, 4624), (5, 5, 4768), (6, 6, 4769) ON CONFLICT DO NOTHING;
INSERT INTO AUDThreatGroupColumnMapper (THREAT_GROUP_INFO_ID, EVENT_COLUMN_NAME, TABLE_COLUMN_NAME, DATA_TYPE)
    SELECT i, e, t, 'CHAR' FROM unnest(ARRAY[2, 3, 4, 6]) AS i, (VALUES ('EventCode', 'EVENT_NUMBER'), ('TimeGenerated', 'TIME_GENERATED'),
    ('RecordNumber', 'RECORD_NUMBER'), ('DomainController', 'EVENT_MACHINE_NAME'), ('DomainName', 'EVENT_MACHINE_DOMAIN'),
    ('Account Name', 'TARGET_ACCOUNT_NAME'), ('Account Domain', 'TARGET_ACCOUNT_DOMAIN'), ('Security ID', 'TARGET_ACCOUNT_SID'),
    ('Client Address', 'CLIENT_MACHINE_IPADDRESS'), ('Service Name', 'TARGET_OBJECT_NAME'), ('Failure Code', 'ERROR_CODE_HEX')) AS c (e, t)
    WHERE NOT EXISTS (SELECT 1 FROM AUDThreatGroupColumnMapper WHERE THREAT_GROUP_INFO_ID = i);
-- Their caches (GoldenTicketDetector, SilverTicketDetector, PassTheTicketDetector read them when their classes load).
INSERT INTO AUDThreatCacheParam (CACHE_NAME, CACHE_DESCRIPTION, HEAP_COUNT, HEAP_PERCENT, DISK_SIZE, TTL_IN_HEAP, TTL_IN_DISK)
    SELECT n, n, 10000, 0, 100, 36000, 86400 FROM (VALUES ('logonEvents'), ('tgsEvents'), ('silverTicketLogonEvents'), ('tgtDetails')) AS c (n)
    WHERE NOT EXISTS (SELECT 1 FROM AUDThreatCacheParam WHERE CACHE_NAME = n);
-- The length PowerShell script text is cut to (PowershellListener, and PowershellThreatListener when a threat is stored).
INSERT INTO EventConfigParams (PARAM_NAME, PARAM_VALUE) VALUES ('PS_SCRIPT_DATA_SIZE', '4000') ON CONFLICT DO NOTHING;
-- The threat pages' views (ThreatHandler, ThreatDashboardUtil, ThreatDataUtil), by the pattern numbers the code names, and
-- the view of a threat's events (15139, this build's id), which each threat's CV_ID names. Those over the threats (AdapThreat)
-- and their events (AdapThreatDetails) are data engine views (AUDSQLQuery DE_ENABLED, the search DE_QUERY_1 and the
-- aggregation DE_QUERY_2 over those repositories); the attack profiles (15086) and the threat picker (15089) list AUDThreatInfo.
-- The dashboard: its counts of users, hosts, threats, events and threat kinds (200408-200412), its charts (200403-200407) and
-- its tables of users and computers by their threats (200400-200402), each over the chosen period and domain; the threat
-- search's chart (200413): the threats of the search's period by severity, counted per hour of the day.
CREATE TEMPORARY TABLE shipped_threat_view (ID BIGINT, NAME VARCHAR(250), SORTCOLUMN VARCHAR(100), REPO VARCHAR(100), QUERY1 TEXT,
    GROUP_BY TEXT[], COLUMNS TEXT[]);
INSERT INTO shipped_threat_view VALUES
    (15138, 'Threat', 'TIME_GENERATED', 'AdapThreat', 'THREAT_ID:{{:MONITOR_ID:}}', NULL, ARRAY['THREAT_ID', 'THREAT_NAME', 'ACCOUNT_NAME',
        'EVENT_SOURCE', 'DOMAIN_NAME', 'THREAT_SEVERITY', 'TECHNIQUE_NAME', 'TIME_GENERATED', 'FORMAT_MESSAGE']),
    (15139, 'Threat Details', 'TIME_GENERATED', 'AdapThreatDetails', 'THREAT_ID:{{:MONITOR_ID:}}', NULL, ARRAY['TIME_GENERATED',
        'EVENT_NUMBER', 'EVENT_MACHINE_NAME', 'EVENT_MACHINE_DOMAIN', 'TARGET_ACCOUNT_NAME', 'TARGET_OBJECT_TYPE', 'CLIENT_MACHINE_IPADDRESS',
        'CLIENT_MACHINE_NAME', 'ERROR_CODE_HEX']),
    (15085, 'Related Threats', 'TIME_GENERATED', 'AdapThreat', 'ACCOUNT_NAME:{{:MONITOR_ID:}} AND {{:TIME_GENERATED:}}', NULL,
        ARRAY['THREAT_ID', 'THREAT_NAME', 'ACCOUNT_NAME', 'EVENT_SOURCE', 'THREAT_SEVERITY', 'TIME_GENERATED']),
    (15087, 'Threat Search', 'TIME_GENERATED', 'AdapThreat', '{{:TIME_GENERATED:}}', NULL,
        ARRAY['THREAT_ID', 'THREAT_NAME', 'ACCOUNT_NAME', 'EVENT_SOURCE', 'THREAT_SEVERITY', 'TIME_GENERATED']),
    (15095, 'Threat Event Search', 'TIME_GENERATED', 'AdapThreatDetails', '{{:TIME_GENERATED:}}', NULL, ARRAY['THREAT_ID', 'TIME_GENERATED',
        'EVENT_NUMBER', 'EVENT_MACHINE_NAME', 'TARGET_ACCOUNT_NAME', 'CLIENT_MACHINE_IPADDRESS']),
    (200408, 'Active Users', NULL, 'AdapThreatDetails', 'EVENT_MACHINE_DOMAIN:{{:DOMAIN_DNS_NAME:}} AND {{:TIME_GENERATED:}}', ARRAY['TARGET_ACCOUNT_NAME'], ARRAY[]::TEXT[]),
    (200409, 'Active Hosts', NULL, 'AdapThreatDetails', 'EVENT_MACHINE_DOMAIN:{{:DOMAIN_DNS_NAME:}} AND {{:TIME_GENERATED:}}', ARRAY['EVENT_MACHINE_NAME'], ARRAY[]::TEXT[]),
    (200410, 'Threats', NULL, 'AdapThreat', 'DOMAIN_NAME:{{:DOMAIN_DNS_NAME:}} AND {{:TIME_GENERATED:}}', NULL, ARRAY[]::TEXT[]),
    (200411, 'Audit Events', NULL, 'AdapThreatDetails', 'EVENT_MACHINE_DOMAIN:{{:DOMAIN_DNS_NAME:}} AND {{:TIME_GENERATED:}}', NULL, ARRAY[]::TEXT[]),
    (200412, 'Monitored Threats', NULL, 'AdapThreat', 'DOMAIN_NAME:{{:DOMAIN_DNS_NAME:}} AND {{:TIME_GENERATED:}}', ARRAY['THREAT_NAME'], ARRAY[]::TEXT[]),
    (200400, 'Notable Users', NULL, 'AdapThreat', 'DOMAIN_NAME:{{:DOMAIN_DNS_NAME:}} AND {{:TIME_GENERATED:}}', ARRAY['ACCOUNT_NAME'], ARRAY[]::TEXT[]),
    (200401, 'Notable Computers', NULL, 'AdapThreat', 'DOMAIN_NAME:{{:DOMAIN_DNS_NAME:}} AND {{:TIME_GENERATED:}}', ARRAY['EVENT_SOURCE'], ARRAY[]::TEXT[]),
    (200402, 'Watch List Users', NULL, 'AdapThreat', 'DOMAIN_NAME:{{:DOMAIN_DNS_NAME:}} AND {{:TIME_GENERATED:}}', ARRAY['ACCOUNT_NAME', 'THREAT_SEVERITY'],
        ARRAY[]::TEXT[]),
    (200403, 'Threats', NULL, 'AdapThreat', 'DOMAIN_NAME:{{:DOMAIN_DNS_NAME:}} AND {{:TIME_GENERATED:}}', ARRAY['THREAT_NAME'], ARRAY[]::TEXT[]),
    (200404, 'Users', NULL, 'AdapThreat', 'DOMAIN_NAME:{{:DOMAIN_DNS_NAME:}} AND {{:TIME_GENERATED:}}', ARRAY['ACCOUNT_NAME'], ARRAY[]::TEXT[]),
    (200405, 'Processes', NULL, 'AdapThreatDetails', 'EVENT_MACHINE_DOMAIN:{{:DOMAIN_DNS_NAME:}} AND {{:TIME_GENERATED:}} AND PROCESS_NAME:*',
        ARRAY['PROCESS_NAME'], ARRAY[]::TEXT[]),
    (200406, 'Threat Severity', NULL, 'AdapThreat', 'DOMAIN_NAME:{{:DOMAIN_DNS_NAME:}} AND {{:TIME_GENERATED:}}', ARRAY['THREAT_SEVERITY'], ARRAY[]::TEXT[]),
    (200407, 'Threat Categories', NULL, 'AdapThreat', 'DOMAIN_NAME:{{:DOMAIN_DNS_NAME:}} AND {{:TIME_GENERATED:}}', ARRAY['TECHNIQUE_NAME'], ARRAY[]::TEXT[]),
    (200413, 'Threat Search', NULL, 'AdapThreat', '{{:TIME_GENERATED:}}', ARRAY['THREAT_SEVERITY'], ARRAY[]::TEXT[]),
    (15086, 'Attack Profiles', 'THREAT_NAME', 'AUDThreatInfo', NULL, NULL, ARRAY['THREAT_NAME', 'SEVERITY', 'IS_ENABLED', 'IS_MAIL_ALERT_ENABLED',
        'MAIL_ADDRESS', 'IS_SIEM_ENABLED']),
    (15089, 'Threats', 'THREAT_NAME', 'AUDThreatInfo', NULL, NULL, ARRAY['THREAT_NAME']);
INSERT INTO AUDCVConfig (CV_ID, CV_NAME) SELECT ID, NAME FROM shipped_threat_view ON CONFLICT DO NOTHING;
INSERT INTO UVHValues (TABLE_NAME, PATTERN, GENVALUES) SELECT 'AUDCVConfig', 'AUDCVConfig:cv_id:' || ID, ID FROM shipped_threat_view ON CONFLICT DO NOTHING;
INSERT INTO AUDSQLQuery (CV_ID, SQL_STRING, DE_ENABLED, DE_QUERY_1, DE_QUERY_2, DE_REPOSITORIES, DE_REF_DATA_REPOSITORIES)
    SELECT ID, NULL, TRUE, QUERY1, CASE WHEN GROUP_BY IS NOT NULL THEN '{"type": "' || CASE WHEN ID = 200413
        THEN 'AGGR_TERMS_DATE_HISTOGRAM", "time_interval": "hour' ELSE 'AGGR_TERMS' END || '", "group_by": ' || array_to_json(GROUP_BY) || ', "count_alias": "'
        || CASE WHEN ID BETWEEN 200400 AND 200402 THEN 'THREAT_COUNT' ELSE 'COUNT' END || '"}' END, REPO, REPO
    FROM shipped_threat_view WHERE QUERY1 IS NOT NULL AND NOT EXISTS (SELECT 1 FROM AUDSQLQuery q WHERE q.CV_ID = ID);
INSERT INTO AUDTableViewConfig (CV_ID, SORTCOLUMN, SORTORDER, PAGELENGTH, EMPTY_TABLE_MESSAGE)
    SELECT ID, SORTCOLUMN, CASE WHEN SORTCOLUMN = 'THREAT_NAME' THEN 'ASC' ELSE 'DESC' END, 25, 'adap.ChartUtil.No_Data_Available'
    FROM shipped_threat_view WHERE SORTCOLUMN IS NOT NULL AND NOT EXISTS (SELECT 1 FROM AUDTableViewConfig t WHERE t.CV_ID = ID);
INSERT INTO AUDColumnConfiguration (CV_ID, COLUMNALIAS, DISPLAYNAME, TABLEALIAS, VIEWNAME, COLUMNINDEX, DEFAULTCOLUMNINDEX, DATE_FORMAT)
    SELECT ID, c, 'adap.AUDColumnConfiguration.displayname.' || c, REPO, 'isData', i, i, CASE WHEN c = 'TIME_GENERATED' THEN 'yyyy-MM-dd HH:mm:ss' END
    FROM shipped_threat_view, unnest(COLUMNS) WITH ORDINALITY AS col (c, i)
    WHERE NOT EXISTS (SELECT 1 FROM AUDColumnConfiguration a WHERE a.CV_ID = shipped_threat_view.ID);
INSERT INTO AUDGraphOptions (CV_ID, XCOLUMN, GROUP_BY, XLABEL, YLABEL, GRAPH_NAME, GRAPH_TYPE, GRAPH_TITLE, SORT_ORDER, LIMIT_VALUE)
    SELECT ID, GROUP_BY[1], GROUP_BY[1], 'adap.AUDColumnConfiguration.displayname.' || GROUP_BY[1], 'adap.AUDGraphOptions.ylabel.count', NAME,
        CASE WHEN ID IN (200406, 200407) THEN 'pie' ELSE 'column' END, NAME, 'DESC', '10'
    FROM shipped_threat_view WHERE (ID BETWEEN 200403 AND 200407 OR ID = 200413) AND NOT EXISTS (SELECT 1 FROM AUDGraphOptions g WHERE g.CV_ID = ID);
-- Each threat's view of its events, and the description and definition its page shows (this build's texts).
UPDATE AUDThreatInfo i SET CV_ID = 15139, DESCRIPTION = d, DEFINITION = f FROM (VALUES
    (1, 'Many failed Kerberos pre-authentications from one client address within a short time.',
        'An attacker tries many passwords on an account to guess the right one.'),
    (10, 'Failed Kerberos pre-authentications for many accounts from one client address within a short time.',
        'An attacker tries a few common passwords on many accounts.'),
    (30, 'A plaintext password found in the domain''s group policy preferences.',
        'Group policy preference files that any domain user can read hold a password.'),
    (2, 'A service ticket and a logon of an account whose name and SID disagree.', 'A forged ticket-granting ticket gives an attacker any account''s access.'),
    (3, 'A logon with no service ticket issued for it.', 'A forged service ticket gives an attacker access to one service.'),
    (4, 'A service ticket requested from a client address and account that got no ticket-granting ticket.',
        'An attacker reuses a ticket taken from another computer.')) AS t (n, d, f)
    WHERE i.THREAT_INFO_ID = t.n AND i.CV_ID IS NULL;
DROP TABLE shipped_threat_view;
-- A threat's history on its page (ThreatHandler.getHistoryData, view 10601, whose pattern reports.sql records): the user
-- management events (AUDUserMgmt) of the day before and after the threat's first event (${FROM}, ${TO}) that match its
-- evidence transformer's criteria (${SCRITERIA}: a brute force's on the events' SOURCE, others' on ACCOUNT_SID), with the
-- columns the history reads.
INSERT INTO AUDCVConfig (CV_ID, CV_NAME) VALUES (10601, 'Threat History') ON CONFLICT DO NOTHING;
INSERT INTO AUDColumnConfiguration (CV_ID, COLUMNALIAS, DISPLAYNAME, VIEWNAME, COLUMNINDEX, DEFAULTCOLUMNINDEX, DATE_FORMAT)
    SELECT 10601, c, 'adap.AUDColumnConfiguration.displayname.' || c, 'isData', i, i, CASE WHEN c = 'TIME_GENERATED' THEN 'yyyy-MM-dd HH:mm:ss' END
    FROM unnest(ARRAY['ACCOUNT_NAME', 'CALLER_USER_NAME', 'EVENT_TYPE_TEXT', 'TIME_GENERATED', 'SOURCE', 'ACCOUNT_DOMAIN', 'CALLER_USER_DOMAIN',
        'USER_MGMT_TYPE', 'ATTRIBUTES_TEXT', 'ATTRIBUTES_NEW_VALUE', 'ATTRIBUTES_OLD_VALUE', 'FORMAT_MESSAGE', 'UNIQUE_ID', 'EXTRA_COLUMN4'])
        WITH ORDINALITY AS col (c, i) WHERE NOT EXISTS (SELECT 1 FROM AUDColumnConfiguration WHERE CV_ID = 10601);
INSERT INTO AUDSQLQuery (CV_ID, SQL_STRING) SELECT 10601, 'SELECT ${COLUMNS} FROM ${TABLE:AUDUserMgmt} WHERE '
        || 'TIME_GENERATED >= ${FROM} AND TIME_GENERATED <= ${TO} AND ${SCRITERIA} ${ORDER_BY} ${LIMIT}'
    WHERE NOT EXISTS (SELECT 1 FROM AUDSQLQuery WHERE CV_ID = 10601);
-- The threat reports, as reports.sql ships report 57: the threat search (ThreatHandler.getThreatSearchReportIds: 15560, the
-- columns of views 15087/15138) over the threats of the domain and period, and a threat's related activity (getRelatedActivityReportIds,
-- the day before and after it) over the domain logons: a brute force's or password spray's (15591, its view the page's 51009)
-- from the client address or computer the threat names (${threatMachineName}), another threat's (15592) of the selected users
-- (input object_guid, element 10003: ${objectGuidStr}). In report category 37 (AuditReportCategoryHandler lists 15560 there, not 15591/15592).
CREATE TEMPORARY TABLE threat_report (ID BIGINT, CV BIGINT, NAME VARCHAR(250), TAB VARCHAR(100), DOMAIN_CLAUSE VARCHAR(250), CONDITION VARCHAR(500),
    COLUMNS TEXT[]);
INSERT INTO threat_report VALUES
    (15560, 15560, 'adap.AUDReports.audit_report_name.Threat_Search', 'AdapThreat', '(DOMAIN_NAME=''${domainDNSName}'' OR DOMAIN_NAME=''${domainFlatName}'') AND',
        '1=1', ARRAY['THREAT_ID', 'THREAT_NAME', 'ACCOUNT_NAME', 'EVENT_SOURCE', 'DOMAIN_NAME', 'THREAT_SEVERITY', 'TECHNIQUE_NAME', 'TIME_GENERATED']),
    (15591, 51009, 'adap.AUDReports.audit_report_name.Threat_Related_Activity', 'AUDLogonInfo', '(DOMAIN=''${domainFlatName}'' OR DOMAIN=''${domainDNSName}'') AND',
        '(CLIENT_HOST_NAME IN (''${threatMachineName}'', ''::ffff:${threatMachineName}'') OR IP_ADDRESS IN (''${threatMachineName}'', ''::ffff:${threatMachineName}''))',
        ARRAY['USERNAME', 'DOMAIN', 'CLIENT_HOST_NAME', 'IP_ADDRESS', 'SOURCE', 'EVENT_NUMBER', 'EVENT_TYPE_TEXT', 'TIME_GENERATED']),
    (15592, 15592, 'adap.AUDReports.audit_report_name.Threat_Related_Activity', 'AUDLogonInfo', '(DOMAIN=''${domainFlatName}'' OR DOMAIN=''${domainDNSName}'') AND',
        'USERNAME IN (SELECT SAM_ACCOUNT_NAME FROM ADSMUserGeneralDetails WHERE OBJECT_GUID IN (${objectGuidStr}))',
        ARRAY['USERNAME', 'DOMAIN', 'CLIENT_HOST_NAME', 'IP_ADDRESS', 'SOURCE', 'EVENT_NUMBER', 'EVENT_TYPE_TEXT', 'TIME_GENERATED']);
INSERT INTO AUDReports (AUDIT_REPORT_ID, AUDIT_REPORT_NAME, TITLE, DESCRIPTION, REPORT_CATEGORY_ID, REPORT_CATEGORY_TYPE, IS_CUSTOMIZABLE,
    LICENSE_TYPE, LOGIN_ID, PRIORITY, ACTION_ID, DISPLAY_TYPE, TILE_NAME, IS_INPUT_NEEDED, DOMAIN_DISPLAY_TYPE, REPORT_TYPE)
    SELECT ID, NAME, NAME, NAME, 37, 1, FALSE, 1, 1, ID, 101, 'table', 'report', TRUE, 'single', 1 FROM threat_report ON CONFLICT DO NOTHING;
INSERT INTO AUDCVConfig (CV_ID, CV_NAME) SELECT CV, NAME FROM threat_report ON CONFLICT DO NOTHING;
INSERT INTO UVHValues (TABLE_NAME, PATTERN, GENVALUES) SELECT 'AUDCVConfig', 'AUDCVConfig:cv_id:' || CV, CV FROM threat_report ON CONFLICT DO NOTHING;
INSERT INTO AUDReportCVMapping (AUDIT_REPORT_ID, CV_ID) SELECT ID, CV FROM threat_report ON CONFLICT DO NOTHING;
CREATE TEMPORARY TABLE view_query AS SELECT CV, ' FROM ${TABLE:' || TAB || '} WHERE ' || DOMAIN_CLAUSE
    || ' TIME_GENERATED >= ${FROM} AND TIME_GENERATED <= ${TO} AND ' || CONDITION || ' AND ${SCRITERIA}' AS W,
    'TIME_GENERATED' AS SORTCOLUMN, 'DESC' AS SORTORDER, COLUMNS FROM threat_report;
SELECT ship_views();
INSERT INTO AudElement (ELEMENT_ID, NAME, UI_CREATOR, INPUT_TYPE, OBJECT_CLASS) VALUES (10003, 'object_guid', NULL, 'multiple', 'user') ON CONFLICT DO NOTHING;
INSERT INTO AUDReportElementMap (AUDIT_REPORT_ID, ELEMENT_ID, PRIORITY_ID, IS_SCHEDULER_INPUT, INPUT_VALUE)
    SELECT ID, 10001, 1, FALSE, 'Last_7_Days' FROM threat_report UNION ALL SELECT 15592, 10003, 2, FALSE, NULL ON CONFLICT DO NOTHING;
DROP TABLE threat_report;
