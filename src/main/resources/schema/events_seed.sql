-- What the event pipeline reads to take an agent's event to its category's table (runs after auditing.sql, core.sql and
-- events.sql): the audited events with their parser (AUDEventID), the variables that the parser gives (AUDRuleVariables, by
-- the names the parsed event carries: DefaultEventParser takes each "Name: value" line of the message, those under a
-- Subject or Member heading as "Subject Name" and "Member Name"), the map of each
-- event's variables to its category table's columns (AUDEvtVarActionMapping), one default action per category (AUDAction
-- with an OR group of "EventCode equals n" rules) and the default monitors of the WorkGroup computers (AUDMonitor).

-- The two logon categories (LogonCategoryListener; DefaultCategoryListener names their ids 1 and 9 among those that carry
-- their own client machine): domain logons (Kerberos and NTLM, AUDLogonInfo) and logon/logoff on the computers.
INSERT INTO AUDCategories (CATEGORY_ID, CATEGORY_NAME, CATEGORY_TYPE, LISTENER_CLASS, RESULT_OBJECT_CLASS, TABLE_NAME, PRIORITY_ID) VALUES
    (1, 'adap.AUDCategories.category_name.Logon', 1, 'com.adventnet.sym.adsm.auditing.server.category.LogonCategoryListener', 'user', 'AUDLogonInfo', 1),
    (9, 'adap.AUDCategories.category_name.Logon_Logoff', 1, 'com.adventnet.sym.adsm.auditing.server.category.LogonCategoryListener', 'user', 'AUDLogonLogoffInfo', 9)
    ON CONFLICT DO NOTHING;
INSERT INTO UVHValues (TABLE_NAME, PATTERN, GENVALUES) SELECT 'AUDCategories', 'AUDCategories:category_id:' || CATEGORY_ID, CATEGORY_ID
    FROM AUDCategories WHERE CATEGORY_ID IN (1, 9) ON CONFLICT DO NOTHING;
-- LogonCategoryListener stores the configured domain's name as a logon's DOMAIN only where its flat name is the same.
INSERT INTO SystemParams (PARAM_NAME, PARAM_VALUE) VALUES ('IS_SAME_DOMAIN_FLAT_NAME', 'no') ON CONFLICT DO NOTHING;

-- The events: number, category (a row per category table it lands in), the set of columns it fills, machine types it
-- is read from (1 domain controllers, 16 member servers, 4096 workstations).
CREATE TEMPORARY TABLE seed_event (EVENT_NUMBER BIGINT, CATEGORY_ID BIGINT, COLUMN_SET VARCHAR(20), MACHINE_TYPE BIGINT,
    AUDIT_CATEGORY VARCHAR(100), DESCRIPTION VARCHAR(250));
INSERT INTO seed_event VALUES
    (4768, 1, 'kerberos', 1, 'Account Logon', 'KERBEROS AUTHENTICATION TICKET REQUESTED'),
    (4771, 1, 'kerberos', 1, 'Account Logon', 'KERBEROS PRE-AUTHENTICATION FAILED'),
    (4776, 1, 'ntlm', 0, 'Account Logon', 'CREDENTIAL VALIDATION'),
    (4624, 9, 'logon', 4113, 'Logon/Logoff', 'AN ACCOUNT WAS SUCCESSFULLY LOGGED ON'),
    (4625, 9, 'logon', 4113, 'Logon/Logoff', 'AN ACCOUNT FAILED TO LOG ON'),
    (4634, 9, 'logoff', 4113, 'Logon/Logoff', 'AN ACCOUNT WAS LOGGED OFF'),
    (4647, 9, 'logoff', 4113, 'Logon/Logoff', 'USER INITIATED LOGOFF'),
    (4720, 2, 'account', 4113, 'Account Management', 'A USER ACCOUNT WAS CREATED'),
    (4741, 2, 'account', 1, 'Account Management', 'A COMPUTER ACCOUNT WAS CREATED'),
    (4720, 3, 'account', 4113, 'Account Management', 'A USER ACCOUNT WAS CREATED'),
    (4722, 3, 'account', 4113, 'Account Management', 'A USER ACCOUNT WAS ENABLED'),
    (4723, 3, 'account', 4113, 'Account Management', 'AN ATTEMPT WAS MADE TO CHANGE AN ACCOUNT''S PASSWORD'),
    (4724, 3, 'account', 4113, 'Account Management', 'AN ATTEMPT WAS MADE TO RESET AN ACCOUNT''S PASSWORD'),
    (4725, 3, 'account', 4113, 'Account Management', 'A USER ACCOUNT WAS DISABLED'),
    (4726, 3, 'account', 4113, 'Account Management', 'A USER ACCOUNT WAS DELETED'),
    (4738, 3, 'account', 4113, 'Account Management', 'A USER ACCOUNT WAS CHANGED'),
    (4740, 3, 'account', 4113, 'Account Management', 'A USER ACCOUNT WAS LOCKED OUT'),
    (4767, 3, 'account', 4113, 'Account Management', 'A USER ACCOUNT WAS UNLOCKED'),
    (4741, 4, 'account', 1, 'Account Management', 'A COMPUTER ACCOUNT WAS CREATED'),
    (4742, 4, 'account', 1, 'Account Management', 'A COMPUTER ACCOUNT WAS CHANGED'),
    (4743, 4, 'account', 1, 'Account Management', 'A COMPUTER ACCOUNT WAS DELETED')
    ;
INSERT INTO seed_event SELECT n, 5, 'group', 4113, 'Account Management', 'A SECURITY GROUP OR ITS MEMBERS WERE CHANGED'
    FROM unnest(ARRAY[4727, 4728, 4729, 4730, 4731, 4732, 4733, 4734, 4735, 4737, 4754, 4755, 4756, 4757, 4758]) AS n;
INSERT INTO seed_event VALUES (4739, 6, 'policy', 1, 'Policy Change', 'DOMAIN POLICY WAS CHANGED'),
    (4713, 6, 'policy', 1, 'Policy Change', 'KERBEROS POLICY WAS CHANGED');
-- Events that the run-query settings switch on (MACHINE_TYPE not 0) and off: 4648 (pattern 1269), 4769 and 4672
-- (patterns 1612, 1613). 4648 and 4672 map to no table; 4769, which threat detection reads from domain controllers while
-- it runs (ProcessMonitor takes no event without a category), is a domain logon.
INSERT INTO seed_event VALUES (4648, NULL, NULL, 0, 'Logon/Logoff', 'A LOGON WAS ATTEMPTED USING EXPLICIT CREDENTIALS'),
    (4769, 1, 'kerberos', 0, 'Account Logon', 'KERBEROS SERVICE TICKET REQUESTED'),
    (4672, NULL, NULL, 0, 'Logon/Logoff', 'SPECIAL PRIVILEGES ASSIGNED TO NEW LOGON');
-- The agents' 4648 flag (AgentGeneralConfiguration's EnabledEventConfig), off as the event ships.
INSERT INTO SystemParams (PARAM_NAME, PARAM_VALUE) VALUES ('READ_4648_EVENT', 'false') ON CONFLICT DO NOTHING;

-- The AD FS sign-ins (category 16; AdfsEventParser parses them, LogonCategoryListener stores them), read from the member
-- servers that run AD FS. Their AUDEventID rows name their own parser and provider.
UPDATE AUDCategories SET LISTENER_CLASS = 'com.adventnet.sym.adsm.auditing.server.category.LogonCategoryListener', RESULT_OBJECT_CLASS = 'user'
    WHERE CATEGORY_ID = 16 AND LISTENER_CLASS IS NULL;
INSERT INTO seed_event SELECT n, 16, 'adfs', 16, 'AD FS', d FROM (VALUES (299, 'A TOKEN WAS ISSUED'), (411, 'TOKEN VALIDATION FAILED'),
    (500, 'ISSUED IDENTITY CLAIMS'), (501, 'CALLER IDENTITY CLAIMS'), (1200, 'THE FEDERATION SERVICE ISSUED A VALID TOKEN'),
    (1201, 'THE FEDERATION SERVICE FAILED TO ISSUE A VALID TOKEN'), (1202, 'THE FEDERATION SERVICE VALIDATED A NEW CREDENTIAL'),
    (1203, 'THE FEDERATION SERVICE FAILED TO VALIDATE A NEW CREDENTIAL'), (1210, 'AN EXTRANET LOCKOUT EVENT')) AS a (n, d);
INSERT INTO AUDEventID (SOURCE, CATEGORY, EVENT_NUMBER, DESCRIPTION, EVENT_PARSER, OS_VERSION, EVENT_TYPE, PROVIDER_NAME, MACHINE_TYPE)
    SELECT 'Security', AUDIT_CATEGORY, EVENT_NUMBER, DESCRIPTION, 'com.adventnet.sym.adsm.auditing.server.parsing.AdfsEventParser', '6', 5,
    'AD FS Auditing', MACHINE_TYPE FROM seed_event e WHERE CATEGORY_ID = 16
    AND NOT EXISTS (SELECT 1 FROM AUDEventID i WHERE i.EVENT_NUMBER = e.EVENT_NUMBER AND i.SOURCE = 'Security');
INSERT INTO AUDEventID (SOURCE, CATEGORY, EVENT_NUMBER, DESCRIPTION, EVENT_PARSER, OS_VERSION, EVENT_TYPE, PROVIDER_NAME, MACHINE_TYPE)
    SELECT DISTINCT 'Security', AUDIT_CATEGORY, EVENT_NUMBER, DESCRIPTION, 'com.adventnet.sym.adsm.auditing.server.parsing.DefaultEventParser',
    '6', 5, 'Microsoft-Windows-Security-Auditing', MACHINE_TYPE FROM seed_event e
    WHERE NOT EXISTS (SELECT 1 FROM AUDEventID i WHERE i.EVENT_NUMBER = e.EVENT_NUMBER AND i.SOURCE = 'Security');
INSERT INTO UVHValues (TABLE_NAME, PATTERN, GENVALUES)
    SELECT 'AUDEventID', 'AUDEventID:event_id:' || p, MIN(EVENT_ID) FROM AUDEventID JOIN (VALUES (4648, 1269), (4769, 1612), (4672, 1613))
    AS u (n, p) ON EVENT_NUMBER = n WHERE SOURCE = 'Security' GROUP BY p ON CONFLICT DO NOTHING;
-- The message of each event whose listener formats one (EventFormatMessageAPI: LogonCategoryListener for the logons and Kerberos
-- and NTLM events, UserMgmtListener for the account, computer and group changes), for any object class; FormatUtil fills each
-- %COLUMN% from the event's row of its category table.
INSERT INTO AUDEvtFormatMessage (EVENT_NUMBER, OBJECT_CLASS, FORMAT_MESSAGE) VALUES
    (4624, '', '%USERNAME% logged on from %CLIENT_HOST_NAME%'), (4625, '', '%USERNAME% failed to log on from %CLIENT_HOST_NAME%'),
    (4768, '', 'Kerberos authentication ticket requested for %USERNAME% from %CLIENT_HOST_NAME%'),
    (4769, '', 'Kerberos service ticket requested for %USERNAME% from %CLIENT_HOST_NAME%'),
    (4771, '', 'Kerberos pre-authentication failed for %USERNAME% from %CLIENT_HOST_NAME%'),
    (4776, '', 'Credentials of %USERNAME% validated from %CLIENT_HOST_NAME%'),
    (4720, '', 'User %ACCOUNT_NAME% created by %CALLER_USER_NAME%'), (4722, '', 'User %ACCOUNT_NAME% enabled by %CALLER_USER_NAME%'),
    (4723, '', '%CALLER_USER_NAME% attempted to change the password of %ACCOUNT_NAME%'),
    (4724, '', '%CALLER_USER_NAME% attempted to reset the password of %ACCOUNT_NAME%'),
    (4725, '', 'User %ACCOUNT_NAME% disabled by %CALLER_USER_NAME%'), (4726, '', 'User %ACCOUNT_NAME% deleted by %CALLER_USER_NAME%'),
    (4738, '', 'User %ACCOUNT_NAME% changed by %CALLER_USER_NAME%'), (4740, '', 'User %ACCOUNT_NAME% locked out'),
    (4767, '', 'User %ACCOUNT_NAME% unlocked by %CALLER_USER_NAME%'), (4741, '', 'Computer %ACCOUNT_NAME% created by %CALLER_USER_NAME%'),
    (4742, '', 'Computer %ACCOUNT_NAME% changed by %CALLER_USER_NAME%'), (4743, '', 'Computer %ACCOUNT_NAME% deleted by %CALLER_USER_NAME%')
    ON CONFLICT DO NOTHING;
INSERT INTO AUDEvtFormatMessage (EVENT_NUMBER, OBJECT_CLASS, FORMAT_MESSAGE) SELECT n, '', f FROM (VALUES
    (ARRAY[4727, 4731, 4754], 'Group %ACCOUNT_NAME% created by %CALLER_USER_NAME%'),
    (ARRAY[4728, 4732, 4756], '%MEMBER_NAME% added to group %ACCOUNT_NAME% by %CALLER_USER_NAME%'),
    (ARRAY[4729, 4733, 4757], '%MEMBER_NAME% removed from group %ACCOUNT_NAME% by %CALLER_USER_NAME%'),
    (ARRAY[4730, 4734, 4758], 'Group %ACCOUNT_NAME% deleted by %CALLER_USER_NAME%'),
    (ARRAY[4735, 4737, 4755], 'Group %ACCOUNT_NAME% changed by %CALLER_USER_NAME%')) AS g (a, f), unnest(a) AS n ON CONFLICT DO NOTHING;

-- The variables (VARIABLE_DATATYPE 1001 text, 1002 number, 1004 time) and the columns each set of events fills with them; the
-- event's machine (SOURCE) is its DomainController, which every event source names (an Azure AD DS record has no MachineName).
CREATE TEMPORARY TABLE seed_column (COLUMN_SET VARCHAR(20), VARIABLE_NAME VARCHAR(250), COLUMN_NAME VARCHAR(100));
INSERT INTO seed_column SELECT s, v, c FROM unnest(ARRAY['kerberos', 'ntlm', 'logon', 'logoff', 'account', 'group', 'policy', 'adfs']) AS s,
    (VALUES ('EventCode', 'EVENT_NUMBER'), ('EventType', 'EVENT_TYPE'), ('EventType', 'EVENT_TYPE_TEXT'),
    ('TimeGenerated', 'TIME_GENERATED'), ('RecordNumber', 'RECORD_NUMBER'), ('DomainController', 'SOURCE')) AS m (v, c);
INSERT INTO seed_column VALUES
    ('kerberos', 'Account Name', 'USERNAME'), ('kerberos', 'Security ID', 'USER_SID'), ('kerberos', 'Supplied Realm Name', 'DOMAIN'),
    ('kerberos', 'Client Address', 'CLIENT_HOST_NAME'), ('kerberos', 'Client Address', 'IP_ADDRESS'),
    ('kerberos', 'Result Code', 'ERROR_CODE'), ('kerberos', 'Result Code', 'ERROR_CODE_TEXT'),
    ('kerberos', 'Failure Code', 'ERROR_CODE'), ('kerberos', 'Failure Code', 'ERROR_CODE_TEXT'),
    ('ntlm', 'Logon Account', 'USERNAME'), ('ntlm', 'Source Workstation', 'CLIENT_HOST_NAME'),
    ('ntlm', 'Error Code', 'ERROR_CODE'), ('ntlm', 'Error Code', 'ERROR_CODE_TEXT'),
    ('logon', 'Account Name', 'USERNAME'), ('logon', 'Account Domain', 'DOMAIN'), ('logon', 'Security ID', 'USER_SID'),
    ('logon', 'Source Network Address', 'CLIENT_HOST_NAME'), ('logon', 'Source Network Address', 'IP_ADDRESS'),
    ('logon', 'Status', 'ERROR_CODE'), ('logon', 'Status', 'ERROR_CODE_TEXT'), ('logon', 'Subject Account Name', 'CALLER_USER_NAME'),
    ('logon', 'Logon ID', 'LOGON_ID'), ('logoff', 'Subject Logon ID', 'LOGON_ID'),
    ('logoff', 'Subject Account Name', 'USERNAME'), ('logoff', 'Subject Account Domain', 'DOMAIN'), ('logoff', 'Subject Security ID', 'USER_SID'),
    ('account', 'Account Name', 'ACCOUNT_NAME'), ('account', 'Account Domain', 'ACCOUNT_DOMAIN'), ('account', 'Security ID', 'ACCOUNT_SID'),
    ('account', 'SAM Account Name', 'SAM_ACCOUNT_NAME'), ('account', 'Display Name', 'ACCOUNT_DISPLAY_NAME'),
    ('account', 'Caller Computer Name', 'CALLER_MACHINE_NAME'),
    ('group', 'Group Name', 'ACCOUNT_NAME'), ('group', 'Group Domain', 'ACCOUNT_DOMAIN'), ('group', 'Security ID', 'ACCOUNT_SID'),
    ('group', 'Member Account Name', 'MEMBER_NAME'), ('group', 'Member Security ID', 'MEMBER_SID'),
    ('policy', 'Change Type', 'REMARKS'),
    ('adfs', 'Account Name', 'USERNAME'), ('adfs', 'Account Domain', 'DOMAIN'), ('adfs', 'UserSid', 'USER_SID'),
    ('adfs', 'Subject Account Name', 'CALLER_USER_NAME'), ('adfs', 'IP Address', 'IP_ADDRESS'),
    ('adfs', 'Source Network Address', 'CLIENT_HOST_NAME'), ('adfs', 'Failure Reason', 'ERROR_CODE_TEXT');
-- The caller (the message's Subject) of the account, group and policy changes.
INSERT INTO seed_column SELECT s, v, c FROM unnest(ARRAY['account', 'group', 'policy']) AS s, (VALUES ('Subject Account Name', 'CALLER_USER_NAME'),
    ('Subject Account Domain', 'CALLER_USER_DOMAIN'), ('Subject Security ID', 'CALLER_USER_SID')) AS m (v, c);
INSERT INTO AUDRuleVariables (VARIABLE_NAME, VARIABLE_DISPLAY_NAME, VARIABLE_DATATYPE)
    SELECT DISTINCT VARIABLE_NAME, VARIABLE_NAME, CASE WHEN VARIABLE_NAME IN ('EventCode', 'EventType', 'RecordNumber') THEN 1002
    WHEN VARIABLE_NAME = 'TimeGenerated' THEN 1004 ELSE 1001 END FROM seed_column c
    WHERE NOT EXISTS (SELECT 1 FROM AUDRuleVariables v WHERE v.VARIABLE_NAME = c.VARIABLE_NAME);
INSERT INTO AUDEvtVarActionMapping (EVENT_ID, CATEGORY_ID, VARIABLE_ID, TABLE_NAME, COLUMN_NAME)
    SELECT e.EVENT_NUMBER, e.CATEGORY_ID, v.VARIABLE_ID, k.TABLE_NAME, c.COLUMN_NAME FROM seed_event e
    JOIN AUDCategories k ON k.CATEGORY_ID = e.CATEGORY_ID JOIN seed_column c ON c.COLUMN_SET = e.COLUMN_SET
    JOIN (SELECT VARIABLE_NAME, MIN(VARIABLE_ID) AS VARIABLE_ID FROM AUDRuleVariables GROUP BY VARIABLE_NAME) v ON v.VARIABLE_NAME = c.VARIABLE_NAME
    WHERE NOT EXISTS (SELECT 1 FROM AUDEvtVarActionMapping m WHERE m.EVENT_ID = e.EVENT_NUMBER AND m.CATEGORY_ID = e.CATEGORY_ID
    AND m.VARIABLE_ID = v.VARIABLE_ID AND m.COLUMN_NAME = c.COLUMN_NAME);

-- One default action per category, its id the category's (pattern AUDAction:action_id:<category>): a group of OR-ed
-- rules "EventCode equals n" (ActionConstants: 102 OR, 1 EQUALS), one per event of the category. Shipped once.
INSERT INTO AUDAction (ACTION_ID, ACTION_NAME, ACTION_DESCRIPTION, CATEGORY_ID)
    SELECT CATEGORY_ID, CATEGORY_NAME, CATEGORY_NAME, CATEGORY_ID FROM AUDCategories
    WHERE CATEGORY_ID IN (SELECT CATEGORY_ID FROM seed_event) AND NOT EXISTS (SELECT 1 FROM UVHValues WHERE PATTERN = 'AUDAction:action_id:' || CATEGORY_ID)
    ON CONFLICT DO NOTHING;
INSERT INTO AUDGroup (GROUP_ID, ACTION_ID, GROUP_NAME, OPERATOR, PRIORITY_ID)
    SELECT a.ACTION_ID, a.ACTION_ID, a.ACTION_NAME, 102, 1 FROM AUDAction a
    WHERE a.ACTION_ID IN (SELECT CATEGORY_ID FROM seed_event) AND NOT EXISTS (SELECT 1 FROM UVHValues WHERE PATTERN = 'AUDAction:action_id:' || a.ACTION_ID)
    ON CONFLICT DO NOTHING;
INSERT INTO AUDRule (GROUP_ID, VARIABLE_ID, OPERATOR, VALUE)
    SELECT e.CATEGORY_ID, (SELECT MIN(VARIABLE_ID) FROM AUDRuleVariables WHERE VARIABLE_NAME = 'EventCode'), 1, e.EVENT_NUMBER::TEXT
    FROM seed_event e WHERE e.CATEGORY_ID IS NOT NULL AND NOT EXISTS (SELECT 1 FROM UVHValues WHERE PATTERN = 'AUDAction:action_id:' || e.CATEGORY_ID);
-- The default monitor of each category for the WorkGroup computers (what the WorkGroup's default monitors would be),
-- with the category's action. Shipped once: a deleted monitor stays deleted.
INSERT INTO AUDMonitor (MONITOR_NAME, MONITOR_DESCRIPTION, MONITOR_TYPE, CATEGORY_ID, ACTION_ID, DOMAIN_NAME, CREATION_TIME, MODIFICATION_TIME, IS_CUSTOM_PROFILE)
    SELECT a.ACTION_NAME, a.ACTION_NAME, 1, a.CATEGORY_ID, a.ACTION_ID, 'WorkGroup', 0, 0, FALSE FROM AUDAction a
    WHERE a.ACTION_ID IN (SELECT CATEGORY_ID FROM seed_event) AND NOT EXISTS (SELECT 1 FROM UVHValues WHERE PATTERN = 'AUDAction:action_id:' || a.ACTION_ID);
INSERT INTO AUDMonitorActions (MONITOR_ID, ACTION_ID) SELECT m.MONITOR_ID, m.ACTION_ID FROM AUDMonitor m
    WHERE m.DOMAIN_NAME = 'WorkGroup' AND m.ACTION_ID IN (SELECT CATEGORY_ID FROM seed_event)
    AND NOT EXISTS (SELECT 1 FROM UVHValues WHERE PATTERN = 'AUDAction:action_id:' || m.ACTION_ID) ON CONFLICT DO NOTHING;
INSERT INTO UVHValues (TABLE_NAME, PATTERN, GENVALUES) SELECT 'AUDAction', 'AUDAction:action_id:' || ACTION_ID, ACTION_ID
    FROM AUDAction WHERE ACTION_ID IN (SELECT CATEGORY_ID FROM seed_event) ON CONFLICT DO NOTHING;
SELECT setval(pg_get_serial_sequence('audaction', 'action_id'), GREATEST(100, (SELECT MAX(ACTION_ID) FROM AUDAction)));
SELECT setval(pg_get_serial_sequence('audgroup', 'group_id'), GREATEST(100, (SELECT MAX(GROUP_ID) FROM AUDGroup)));
DROP TABLE seed_event;
DROP TABLE seed_column;
