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
