-- The audit reports the product ships over its own event tables (events.sql), in their plainest form: each report
-- (AUDReports) shows one view (AUDCVConfig) whose SQL (AUDSQLQuery) lists the table's rows of the chosen domain and period
-- (TIME_GENERATED in seconds between ${FROM} and ${TO}), its columns, table settings and time-period input. A report and
-- its view keep their pattern number as id ("AUDReports:audit_report_id:57" is report 57); UVHValues records the number of
-- every report pattern and report view pattern (below 15000) the code names, shipped or not, so that each lookup finds its
-- id (core.sql starts the sequences above them). Runs after core.sql, auditing.sql and events.sql.
INSERT INTO UVHValues (TABLE_NAME, PATTERN, GENVALUES)
    SELECT 'AUDReports', 'AUDReports:audit_report_id:' || n, n FROM unnest(ARRAY[52, 54, 56, 57, 60, 61, 62, 63, 124, 8014, 8015,
    8029, 10101, 10115, 10201, 10301, 10405, 10725, 10812, 15560, 15574, 15591, 15592, 25007, 30001, 30002, 30003, 30004, 30005,
    30006, 30007, 30101, 30102, 30103, 30109, 30201, 30202, 41001, 41005, 70004, 71004, 72000, 72001, 72002, 72003, 72004, 80001,
    81001, 82001, 84001, 84003]) AS n
    UNION ALL SELECT 'AUDCVConfig', 'AUDCVConfig:cv_id:' || n, n FROM unnest(ARRAY[1, 2, 3, 4, 5, 7, 8, 9, 10, 11, 12, 15, 18, 19,
    20, 21, 23, 25, 28, 29, 57, 60, 61, 62, 63, 65, 66, 124, 892, 893, 895, 896, 897, 898, 899, 7016, 8090, 8091, 10003,
    10601]) AS n
    UNION ALL SELECT 'AudElement', 'AudElement:element_id:' || n, n FROM unnest(ARRAY[10001, 10002]) AS n
    ON CONFLICT DO NOTHING;
SELECT setval(pg_get_serial_sequence('audelement', 'element_id'), GREATEST(100000, (SELECT MAX(ELEMENT_ID) FROM AudElement)));

-- A report's name, title, description and labels are resource keys: NCHAR in the data dictionary (the report search reads them
-- translated).
COMMENT ON COLUMN AUDReports.AUDIT_REPORT_NAME IS 'NCHAR';
COMMENT ON COLUMN AUDReports.TITLE IS 'NCHAR';
COMMENT ON COLUMN AUDReports.DESCRIPTION IS 'NCHAR';
COMMENT ON COLUMN AUDReports.LABELS IS 'NCHAR';

-- The report categories of the reports tab (REPORT_CATEGORY_TYPE 1; ACTION_ID 101, the auditing reports action).
INSERT INTO AUDReportCategories (REPORT_CATEGORY_ID, NAME, SR_NAME, DESCRIPTION, PRIORITY, ACTION_ID) VALUES
    (2, 'adap.AUDReportCategories.name.User_Logon_Reports', 'adap.AUDReportCategories.name.User_Logon_Reports', NULL, 2, 101),
    (3, 'adap.AUDReportCategories.name.User_Management', 'adap.AUDReportCategories.name.User_Management', NULL, 3, 101),
    (4, 'adap.AUDReportCategories.name.Group_Management', 'adap.AUDReportCategories.name.Group_Management', NULL, 4, 101),
    (5, 'adap.AUDReportCategories.name.Computer_Management', 'adap.AUDReportCategories.name.Computer_Management', NULL, 5, 101)
    ON CONFLICT DO NOTHING;

-- The reports: id, name (a resource key), category, event table, the domain condition (in the form the query builder drops
-- for all domains), the report's own condition, its columns (plain cells: VIEWNAME isData). 58 and 59 (group and computer
-- management actions, in their report categories 4 and 5: ids this build chose, no pattern names them). 8029 (UWHReportHandler's work hours
-- report, with the crunch's run-now link) lists the sessions the work-hours crunch made, by their start, seconds in TOTALHOURS.
CREATE TEMPORARY TABLE shipped_report (ID BIGINT, NAME VARCHAR(250), CATEGORY BIGINT, TAB VARCHAR(100), DOMAIN_CLAUSE VARCHAR(250),
    CONDITION VARCHAR(250), COLUMNS TEXT[]);
INSERT INTO shipped_report VALUES
    (57, 'adap.AUDReports.audit_report_name.Logon_Failures', 2, 'AUDLogonInfo', '(DOMAIN=''${domainFlatName}'' OR DOMAIN=''${domainDNSName}'') AND', 'EVENT_TYPE = 16',
        ARRAY['USERNAME', 'DOMAIN', 'CLIENT_HOST_NAME', 'IP_ADDRESS', 'SOURCE', 'EVENT_NUMBER', 'ERROR_CODE_TEXT', 'TIME_GENERATED']),
    (60, 'adap.AUDReports.audit_report_name.User_Logon_Activity', 2, 'AUDLogonInfo', '(DOMAIN=''${domainFlatName}'' OR DOMAIN=''${domainDNSName}'') AND', '1=1',
        ARRAY['USERNAME', 'DOMAIN', 'CLIENT_HOST_NAME', 'IP_ADDRESS', 'SOURCE', 'EVENT_NUMBER', 'EVENT_TYPE_TEXT', 'TIME_GENERATED']),
    (61, 'adap.AUDReports.audit_report_name.Logon_Logoff_Activity', 2, 'AUDLogonLogoffInfo', '(DOMAIN=''${domainFlatName}'' OR DOMAIN=''${domainDNSName}'') AND', '1=1',
        ARRAY['USERNAME', 'DOMAIN', 'CLIENT_HOST_NAME', 'IP_ADDRESS', 'SOURCE', 'EVENT_NUMBER', 'EVENT_TYPE_TEXT', 'TIME_GENERATED']),
    (62, 'adap.AUDReports.audit_report_name.User_Management_Actions', 3, 'AUDUserMgmt', '(ACCOUNT_DOMAIN=''${domainDNSName}'' OR ACCOUNT_DOMAIN=''${domainFlatName}'') AND', '1=1',
        ARRAY['ACCOUNT_NAME', 'ACCOUNT_DOMAIN', 'CALLER_USER_NAME', 'SOURCE', 'EVENT_NUMBER', 'USER_MGMT_TYPE', 'TIME_GENERATED']),
    (63, 'adap.AUDReports.audit_report_name.Recently_Created_Users', 3, 'AUDAccountCreation', '(ACCOUNT_DOMAIN=''${domainDNSName}'' OR ACCOUNT_DOMAIN=''${domainFlatName}'') AND', '1=1',
        ARRAY['ACCOUNT_NAME', 'ACCOUNT_DOMAIN', 'CALLER_USER_NAME', 'SOURCE', 'EVENT_NUMBER', 'TIME_GENERATED']),
    (58, 'adap.AUDReports.audit_report_name.Group_Management_Actions', 4, 'AUDGroupMgmt', '(ACCOUNT_DOMAIN=''${domainDNSName}'' OR ACCOUNT_DOMAIN=''${domainFlatName}'') AND', '1=1',
        ARRAY['ACCOUNT_NAME', 'ACCOUNT_DOMAIN', 'MEMBER_NAME', 'CALLER_USER_NAME', 'SOURCE', 'EVENT_NUMBER', 'USER_MGMT_TYPE', 'TIME_GENERATED']),
    (59, 'adap.AUDReports.audit_report_name.Computer_Management_Actions', 5, 'AUDComputerMgmt', '(ACCOUNT_DOMAIN=''${domainDNSName}'' OR ACCOUNT_DOMAIN=''${domainFlatName}'') AND', '1=1',
        ARRAY['ACCOUNT_NAME', 'ACCOUNT_DOMAIN', 'CALLER_USER_NAME', 'SOURCE', 'EVENT_NUMBER', 'USER_MGMT_TYPE', 'TIME_GENERATED']),
    (8029, 'adap.AUDReports.audit_report_name.User_Work_Hours', 2, 'AUDUserActiveTimeInfo', '(DOMAIN_NAME=''${domainFlatName}'' OR DOMAIN_NAME=''${domainDNSName}'') AND',
        'TOTALHOURS > 0', ARRAY['USER_NAME', 'DOMAIN_NAME', 'MACHINE_NAME', 'FROMDATE', 'TODATE', 'TOTALHOURS', 'TIME_GENERATED']);
INSERT INTO AUDReports (AUDIT_REPORT_ID, AUDIT_REPORT_NAME, TITLE, DESCRIPTION, REPORT_CATEGORY_ID, REPORT_CATEGORY_TYPE, IS_CUSTOMIZABLE,
    LICENSE_TYPE, LOGIN_ID, PRIORITY, ACTION_ID, DISPLAY_TYPE, TILE_NAME, IS_INPUT_NEEDED, DOMAIN_DISPLAY_TYPE, REPORT_TYPE)
    SELECT ID, NAME, NAME, NAME, CATEGORY, 1, FALSE, 1, 1, ID, 101, 'table', 'report', TRUE, 'single', 1 FROM shipped_report ON CONFLICT DO NOTHING;
INSERT INTO AUDCVConfig (CV_ID, CV_NAME) SELECT ID, NAME FROM shipped_report ON CONFLICT DO NOTHING;
INSERT INTO AUDReportCVMapping (AUDIT_REPORT_ID, CV_ID) SELECT ID, ID FROM shipped_report ON CONFLICT DO NOTHING;
-- A report's SQL is a union over its table's rows of the domain, period and condition (its UNION_QUERY, and UNION_COUNT_QUERY
-- for the counts and the chart, which the query builder groups by the chart's column: ${COLUMNS} and ${GROUP_BY}).
-- ship_views() ships the views staged in the temporary table view_query (CV; W, the union's FROM and WHERE, ending in
-- ${SCRITERIA}; the sort; COLUMNS, plain cells, the times shown as dates) and drops it; the other schema files use it too.
CREATE OR REPLACE FUNCTION ship_views() RETURNS VOID LANGUAGE plpgsql AS $$ BEGIN
INSERT INTO AUDSQLQuery (CV_ID, SQL_STRING, COUNT_SQL_STRING, UNION_USED)
    SELECT CV, 'SELECT ${COLUMNS} FROM (${UNION_QUERY}) a ${ORDER_BY} ${LIMIT}',
        'SELECT COUNT(*) AS adapcount ${COLUMNS} FROM (${UNION_COUNT_QUERY}) a ${GROUP_BY} ${ORDER_BY} ${LIMIT}', TRUE
    FROM view_query WHERE NOT EXISTS (SELECT 1 FROM AUDSQLQuery q WHERE q.CV_ID = view_query.CV);
INSERT INTO AUDUnionQuery (QUERY_ID, UNION_QUERY, UNION_COUNT_QUERY) SELECT q.QUERY_ID, 'SELECT ${COLUMNS}' || v.W, 'SELECT *' || v.W
    FROM view_query v JOIN AUDSQLQuery q ON q.CV_ID = v.CV WHERE NOT EXISTS (SELECT 1 FROM AUDUnionQuery u WHERE u.QUERY_ID = q.QUERY_ID);
INSERT INTO AUDTableViewConfig (CV_ID, SORTCOLUMN, SORTORDER, PAGELENGTH, EMPTY_TABLE_MESSAGE)
    SELECT CV, SORTCOLUMN, SORTORDER, 25, 'adap.common.text.No_data_available' FROM view_query ON CONFLICT DO NOTHING;
INSERT INTO AUDColumnConfiguration (CV_ID, COLUMNALIAS, DISPLAYNAME, VIEWNAME, COLUMNINDEX, DEFAULTCOLUMNINDEX, DATE_FORMAT)
    SELECT CV, c, 'adap.AUDColumnConfiguration.displayname.' || c, 'isData', i, i,
        CASE WHEN c = 'TIME_GENERATED' OR c LIKE '%\_TIME' THEN 'yyyy-MM-dd HH:mm:ss' END
    FROM view_query, unnest(COLUMNS) WITH ORDINALITY AS col (c, i) WHERE NOT EXISTS (SELECT 1 FROM AUDColumnConfiguration a WHERE a.CV_ID = view_query.CV);
DROP TABLE view_query;
END $$;
CREATE TEMPORARY TABLE view_query AS SELECT ID AS CV, ' FROM ${TABLE:' || TAB || '} WHERE ' || DOMAIN_CLAUSE
    || ' TIME_GENERATED >= ${FROM} AND TIME_GENERATED <= ${TO} AND ' || CONDITION || ' AND ${SCRITERIA}' AS W,
    'TIME_GENERATED' AS SORTCOLUMN, 'DESC' AS SORTORDER, COLUMNS FROM shipped_report;
SELECT ship_views();

-- The time-period input of every report (element 10001, its periods in AudSelectElementAttr) and of the dashboard (10002).
INSERT INTO AudElement (ELEMENT_ID, NAME, UI_CREATOR, INPUT_TYPE) VALUES (10001, 'inputDays', NULL, 'single'),
    (10002, 'inputDays', NULL, 'single') ON CONFLICT DO NOTHING;
INSERT INTO AudSelectElementAttr (ELEMENT_ID, SERVER_VALUE, CLIENT_VALUE, PRIORITY_ID)
    SELECT e, v, 'adap.AudSelectElementAttr.client_value.' || v, i FROM unnest(ARRAY[10001, 10002]) AS e,
    unnest(ARRAY['Today', 'Yesterday', 'Last_7_Days', 'Last_30_Days', 'Last_90_Days', 'customPeriod']) WITH ORDINALITY AS p (v, i)
    ON CONFLICT DO NOTHING;
INSERT INTO AUDReportElementMap (AUDIT_REPORT_ID, ELEMENT_ID, PRIORITY_ID, IS_SCHEDULER_INPUT, INPUT_VALUE)
    SELECT ID, 10001, 1, FALSE, 'Last_7_Days' FROM shipped_report ON CONFLICT DO NOTHING;

-- The reports' charts (ReportChartUtil, the home graphs): id, view, column, chart type, labels; the numbers of the graph patterns
-- ReportHandler names (36059, 290061, not shipped). The logon failures by user and the
-- user management actions by event are also home graphs, over the last day and the last 7 days: the reports' own graphs
-- (IS_THIS_REPORT_GRAPH, as a report's graph added to the home page), whose clicked slice lists its own rows.
ALTER TABLE AUDGraphOptions ADD COLUMN IF NOT EXISTS GROUP_BY VARCHAR(1000);
INSERT INTO AUDGraphOptions (GRAPH_OPT_ID, CV_ID, XCOLUMN, GROUP_BY, CRITERIA, XLABEL, YLABEL, GRAPH_NAME, GRAPH_TYPE, GRAPH_TITLE, SORT_ORDER, LIMIT_VALUE)
    SELECT ID, ID, c, c, '1=1', 'adap.AUDColumnConfiguration.displayname.' || c, 'adap.AUDGraphOptions.ylabel.count', NAME, t, NAME, 'DESC', '10'
    FROM shipped_report JOIN (VALUES (57, 'USERNAME', 'pie3d'), (60, 'USERNAME', 'verticalbar3d'), (61, 'USERNAME', 'verticalbar3d'),
        (62, 'EVENT_NUMBER', 'verticalbar3d'), (63, 'CALLER_USER_NAME', 'verticalbar3d')) AS g (i, c, t) ON g.i = shipped_report.ID
    ON CONFLICT DO NOTHING;
INSERT INTO UVHValues (TABLE_NAME, PATTERN, GENVALUES) SELECT 'AUDGraphOptions', 'AUDGraphOptions:graph_opt_id:' || n, n
    FROM unnest(ARRAY[36059, 290061]) AS n UNION ALL SELECT 'AUDGraphOptions', 'AUDGraphOptions:graph_opt_id:' || GRAPH_OPT_ID, GRAPH_OPT_ID FROM AUDGraphOptions
    WHERE GRAPH_OPT_ID IN (SELECT ID FROM shipped_report) ON CONFLICT DO NOTHING;
SELECT setval(pg_get_serial_sequence('audgraphoptions', 'graph_opt_id'), GREATEST(1000000, (SELECT MAX(GRAPH_OPT_ID) FROM AUDGraphOptions)));
INSERT INTO AUDHomeGraphs (GRAPH_OPT_ID, LOGIN_ID, GRAPH_TYPE, VISIBLE, PRIORITY_ID, FIRST_GRAPH_DURATION, SECOND_GRAPH_DURATION, IS_THIS_REPORT_GRAPH)
    VALUES (57, 1, '1', TRUE, 1, 1, 7, TRUE), (62, 1, '1', TRUE, 2, 1, 7, TRUE) ON CONFLICT (GRAPH_OPT_ID) DO UPDATE SET IS_THIS_REPORT_GRAPH = TRUE;

DROP TABLE shipped_report;

-- The report the reports tab opens first (TabDescriptor, DBObjectUtil.getDefaultReport): logon failures.
INSERT INTO SystemParams (PARAM_NAME, PARAM_VALUE) VALUES ('DEFAULT_REPORT_ID', 'AUDReports:audit_report_id:57') ON CONFLICT DO NOTHING;

-- The table views the list pages fill with their own rows (EmberTableConfig, getVisibleColumnList), by their pattern number:
-- alert profiles (AlertAPI's profile columns), alerts (the page's view 15011 and 10001, whose SQL AlertAPI completes over
-- AUDAlert: column 0 the alert id, 3 the severity, 6 the profile id;
-- the home page's alerts read 10001's 4 as the time, 5 as the message), printers, file integrity servers, archived tables of a
-- report, a user's logon sessions (SubReportHandler.getLogonSubReports), a GPO change's settings (SubReportHandler.getGPOSettingsChanges:
-- 15031 all columns, IS_ADM_TEMPLATE hidden; 15040 those of a path with no administrative template),
-- technicians, technician roles, the archive settings, the cloud directory tenants (CDSAccountsAPI.getCDSAccounts) and an
-- agent's tables on its page (ComputerAgentHandler) (VIEWNAME
-- isData and the default transformer: a plain cell); 41007,
-- 15050 and 15092 are ids the handlers compare report views with.
CREATE TEMPORARY TABLE shipped_view (ID BIGINT, NAME VARCHAR(250), SORTCOLUMN VARCHAR(100), SORTORDER VARCHAR(10), COLUMNS TEXT[]);
INSERT INTO shipped_view VALUES
    (15006, 'Alert Profiles', 'ALERT_PROFILE_NAME', 'ASC', ARRAY['ALERT_PROFILE_NAME', 'SEVERITY', 'ALERT_PROFILE_DESCRIPTION',
        'THRESHOLD_CONFIGURED', 'FILTER_CONFIGURED', 'BUSINESS_HOUR_CONFIGURED']),
    (10001, 'Alerts', 'CREATION_TIME', 'DESC', ARRAY['ALERT_ID', 'SOURCE', 'DOMAIN_NAME', 'SEVERITY', 'CREATION_TIME', 'ALERT_MESSAGE',
        'ALERT_PROFILE_ID']),
    (15011, 'Alerts', 'CREATION_TIME', 'DESC', ARRAY['ALERT_ID', 'ALERT_MESSAGE', 'SOURCE', 'SEVERITY', 'DOMAIN_NAME', 'CREATION_TIME',
        'ALERT_PROFILE_ID']),
    (15013, 'Printers', 'NAME', 'ASC', ARRAY['NAME', 'DOMAIN_NAME', 'STATUS']),
    (15025, 'File Integrity Servers', 'NAME', 'ASC', ARRAY['NAME', 'DOMAIN_NAME', 'STATUS']),
    (15039, 'Archived Event Tables', 'START_TIME', 'DESC', ARRAY['FILE_NAME', 'LOOKUP_TABLENAME', 'START_TIME', 'END_TIME', 'STATUS', 'ACTION']),
    (15052, 'User Active Idle Time', 'LOCKTIME', 'DESC', ARRAY['LOCKTIME', 'UNLOCKTIME', 'DURATION', 'STATUS']),
    (15031, 'GPO Settings Changes', 'SETTING_NAME', 'ASC', ARRAY['SETTING_NAME', 'CHANGE_TYPE_TEXT', 'SETTING_OLD_VALUE', 'SETTING_NEW_VALUE',
        'IS_ADM_TEMPLATE', 'COMMENT_OLD_VALUE', 'COMMENT_NEW_VALUE']),
    (15040, 'GPO Settings Changes', 'SETTING_NAME', 'ASC', ARRAY['SETTING_NAME', 'CHANGE_TYPE_TEXT', 'SETTING_OLD_VALUE', 'SETTING_NEW_VALUE',
        'IS_ADM_TEMPLATE']),
    (16027, 'Technicians', 'NAME', 'ASC', ARRAY['NAME', 'DISPLAY_NAME', 'ROLE_NAME', 'DELEGATED_DOMAIN', 'EMAIL_ADDRESS', 'STATUS']),
    (16028, 'Technician Roles', 'NAME', 'ASC', ARRAY['NAME', 'DESCRIPTION']),
    (16030, 'Archive Settings', 'TABLE_NAME', 'ASC', ARRAY['CATEGORY_DISPLAY_NAME', 'TABLE_NAME', 'LIVE_RANGE', 'COLD_RANGE', 'FROZEN_RANGE']),
    (55036, 'Cloud Directory', 'CDS_NAME', 'ASC', ARRAY['CDS_NAME', 'USERNAME', 'STATUS', 'RECENT_EVENT_TIME', 'TIME_PERIOD']),
    (55037, 'Agent Properties', 'PROPERTY_NAME', 'ASC', ARRAY['PROPERTY_NAME', 'IN_AGENT', 'IN_SERVER', 'BOOLEAN']),
    (55038, 'Agent Configurations', 'ACTIONS', 'ASC', ARRAY['ACTIONS', 'CONFIGURATION', 'LAST_MODIFIED_TIME', 'LAST_SYNC_TIME', 'BOOLEAN']),
    (55039, 'Agent Service', 'PROPERTIES', 'ASC', ARRAY['PROPERTIES', 'BOOLEAN']),
    (55040, 'Agent Communication', 'ACTION', 'ASC', ARRAY['ACTION', 'NAME', 'TIME', 'ATTEMPT_TIME', 'STATUS']);
INSERT INTO AUDCVConfig (CV_ID, CV_NAME) SELECT ID, NAME FROM shipped_view ON CONFLICT DO NOTHING;
INSERT INTO UVHValues (TABLE_NAME, PATTERN, GENVALUES) SELECT 'AUDCVConfig', 'AUDCVConfig:cv_id:' || n, n
    FROM unnest(ARRAY[15006, 10001, 15011, 15013, 15025, 15039, 15052, 15031, 15040, 16027, 16028, 16030, 41007, 15050, 15092, 55036, 55037, 55038, 55039, 55040]) AS n ON CONFLICT DO NOTHING;
INSERT INTO AUDTableViewConfig (CV_ID, SORTCOLUMN, SORTORDER, PAGELENGTH, EMPTY_TABLE_MESSAGE)
    SELECT ID, SORTCOLUMN, SORTORDER, 25, 'adap.AudMonitorReportHandler.No_Result_Found' FROM shipped_view ON CONFLICT DO NOTHING;
INSERT INTO AUDColumnConfiguration (CV_ID, COLUMNALIAS, DISPLAYNAME, VIEWNAME, TRANSFORMER, COLUMNINDEX, DEFAULTCOLUMNINDEX, DATE_FORMAT, VISIBLE)
    SELECT ID, c, 'adap.AUDColumnConfiguration.displayname.' || c, 'isData', 'com.adventnet.client.components.table.web.DefaultTransformer', i, i,
        CASE WHEN ID IN (10001, 15011) AND c = 'CREATION_TIME' THEN 'yyyy-MM-dd HH:mm:ss' END, c <> 'IS_ADM_TEMPLATE'
    FROM shipped_view, unnest(COLUMNS) WITH ORDINALITY AS col (c, i)
    WHERE NOT EXISTS (SELECT 1 FROM AUDColumnConfiguration a WHERE a.CV_ID = shipped_view.ID);
INSERT INTO AUDSQLQuery (CV_ID, SQL_STRING, COUNT_SQL_STRING)
    SELECT 10001, 'SELECT ${COLUMNS} FROM ${TABLE:AUDAlert} WHERE ${TICKETSUBQUERY} SEVERITY NOT IN (''${SEVERITY}'') AND MONITOR_ID=${MONITOR_ID} '
        || 'AND CREATION_TIME BETWEEN ${FROM} AND ${TO} AND SEVERITY=${SEVERITYID} AND ${SCRITERIA} ${ORDER_BY} ${LIMIT}',
        'SELECT COUNT(*) FROM ${TABLE:AUDAlert} WHERE ${TICKETSUBQUERY} SEVERITY NOT IN (''${SEVERITY}'') AND MONITOR_ID=${MONITOR_ID} '
        || 'AND CREATION_TIME BETWEEN ${FROM} AND ${TO} AND SEVERITY=${SEVERITYID} AND ${SCRITERIA}'
    WHERE NOT EXISTS (SELECT 1 FROM AUDSQLQuery WHERE CV_ID = 10001);
DROP TABLE shipped_view;

-- The sub-reports whose rows the handlers build themselves (SubReportHandler, AlertEmail's permission and certificate
-- tables, ReportUtil's lists), by the column aliases their rows carry, with their empty-table message: an object's ACL entries
-- (15032) and owner (55131), permission changes (15033; a certificate's, 55161), an object's properties (15034) and a file's
-- (15035), a folder's permissions (15036), the lockout analyzer's components (15037), a user's terminal service settings
-- (55101), a certificate's manager settings (55158), template changes (55159) and properties (55160).
CREATE TEMPORARY TABLE sub_view (ID BIGINT, NAME VARCHAR(250), COLUMNS TEXT[]);
INSERT INTO sub_view VALUES
    (15032, 'Permissions', ARRAY['SECURITY_PRINCIPAL', 'PERMISSION', 'ACE_TYPE', 'APPLIES_TO', 'INHERITED_ACE']),
    (55131, 'Owner', ARRAY['TYPE', 'NAME', 'SID']),
    (15033, 'Permission Changes', ARRAY['MODIFICATION_TYPE', 'SECURITY_PRINCIPAL', 'PERMISSION', 'ACE_TYPE', 'APPLIES_TO', 'INHERITED_ACE']),
    (55161, 'Certificate Permission Changes', ARRAY['MODIFICATION_TYPE', 'SECURITY_PRINCIPAL', 'PERMISSION', 'ACE_TYPE', 'APPLIES_TO', 'INHERITED_ACE']),
    (15034, 'Object Details', ARRAY['NAME', 'VALUE']),
    (15035, 'File Attributes', ARRAY['NAME', 'VALUE']),
    (15036, 'Folder Permissions', ARRAY['SECURITY_PRINCIPAL', 'PERMISSION', 'ACE_TYPE', 'APPLIES_TO', 'INHERITED_ACE']),
    (15037, 'Lockout Analyzer', ARRAY['COMPONENT_NAME', 'COMPUTER_NAME', 'RESULTS']),
    (55101, 'Terminal Service Values', ARRAY['ATTRIBUTE_NAME', 'ATTRIBUTE_VALUE']),
    (55158, 'Certificate Manager Settings', ARRAY['ENROLLMENT_AGENT', 'CERTIFICATE_TEMPLATE', 'RESTRICTED_OBJECT', 'ACE_TYPE']),
    (55159, 'Certificate Template Changes', ARRAY['ATTRIBUTE_NAME', 'ATTRIBUTE_OLD_VALUE', 'ATTRIBUTE_NEW_VALUE']),
    (55160, 'Certificate Properties', ARRAY['PROPERTY_NAME', 'PROPERTY_VALUE']);
INSERT INTO AUDCVConfig (CV_ID, CV_NAME) SELECT ID, NAME FROM sub_view ON CONFLICT DO NOTHING;
INSERT INTO UVHValues (TABLE_NAME, PATTERN, GENVALUES) SELECT 'AUDCVConfig', 'AUDCVConfig:cv_id:' || ID, ID FROM sub_view ON CONFLICT DO NOTHING;
INSERT INTO AUDTableViewConfig (CV_ID, SORTCOLUMN, SORTORDER, PAGELENGTH, EMPTY_TABLE_MESSAGE)
    SELECT ID, COLUMNS[1], 'ASC', 25, 'adap.common.text.No_data_available' FROM sub_view ON CONFLICT DO NOTHING;
INSERT INTO AUDColumnConfiguration (CV_ID, COLUMNALIAS, DISPLAYNAME, VIEWNAME, COLUMNINDEX, DEFAULTCOLUMNINDEX)
    SELECT ID, c, 'adap.AUDColumnConfiguration.displayname.' || c, 'isData', i, i FROM sub_view, unnest(COLUMNS) WITH ORDINALITY AS col (c, i)
    WHERE NOT EXISTS (SELECT 1 FROM AUDColumnConfiguration a WHERE a.CV_ID = sub_view.ID);
DROP TABLE sub_view;
-- The alert profile configuration export (Exporter, reportType alertProfileConfig: 22051): the chosen profiles, whose ids the
-- exporter appends in parentheses to the query; the name shown translated and the severity as its text (AdapExporterInterface).
INSERT INTO AUDCVConfig (CV_ID, CV_NAME) VALUES (22051, 'Alert Profile Configuration') ON CONFLICT DO NOTHING;
INSERT INTO UVHValues (TABLE_NAME, PATTERN, GENVALUES) VALUES ('AUDCVConfig', 'AUDCVConfig:cv_id:22051', 22051) ON CONFLICT DO NOTHING;
INSERT INTO AUDColumnConfiguration (CV_ID, COLUMNALIAS, DISPLAYNAME, VIEWNAME, COLUMNINDEX, DEFAULTCOLUMNINDEX)
    SELECT 22051, c, 'adap.AUDColumnConfiguration.displayname.' || c, 'isData', i, i FROM unnest(ARRAY['ALERT_PROFILE_NAME', 'SEVERITY',
        'ALERT_PROFILE_DESCRIPTION', 'ALERT_MESSAGE', 'IS_BUSINESS_HOUR_ENABLED']) WITH ORDINALITY AS col (c, i)
    WHERE NOT EXISTS (SELECT 1 FROM AUDColumnConfiguration WHERE CV_ID = 22051);
INSERT INTO AUDSQLQuery (CV_ID, SQL_STRING) SELECT 22051, 'SELECT ALERT_PROFILE_NAME, SEVERITY, ALERT_PROFILE_DESCRIPTION, ALERT_MESSAGE, '
    || 'IS_BUSINESS_HOUR_ENABLED FROM AUDAlertProfile WHERE ALERT_PROFILE_ID IN ' WHERE NOT EXISTS (SELECT 1 FROM AUDSQLQuery WHERE CV_ID = 22051);

-- The help-desk tickets raised for alerts (CreateTicketHandler; AlertAPI marks the alerts that have one).
CREATE TABLE IF NOT EXISTS AUDTicketDetails (TICKET_ID VARCHAR(250), ALERT_ID BIGINT, UNIQUE_ID BIGINT, ALERT_PROFILE_ID BIGINT, TIME_GENERATED BIGINT,
    SYS_ID VARCHAR(250), TASK_EFFECTIVE_NUMBER VARCHAR(250), TICKET_NAME VARCHAR(1000), TICKET_SHORT_DESCRIPTION TEXT, TICKET_DESCRIPTION TEXT,
    CREATED_BY_USER_ID VARCHAR(250), CREATED_BY VARCHAR(250), CREATED_TIME BIGINT, CLOSED_TIME BIGINT, DUE_DATE BIGINT, SEVERITY_ID VARCHAR(100),
    STATUS_ID VARCHAR(100), IS_NOTES_AVAILABLE BOOLEAN, TOOL_ID BIGINT, TICKET_DETAILS TEXT);

-- The daily summary mail (AUDSummaryReports, HomeConfigHandler): its categories, the report views it counts (each row
-- of a view's SQL for the domain and yesterday) and the counts per domain; shipped for the reports above.
CREATE TABLE IF NOT EXISTS AUDSummaryReportCategories (SUMMARY_CATEGORY_ID BIGINT PRIMARY KEY, SUMMARY_CATEGORY_NAME VARCHAR(250));
CREATE TABLE IF NOT EXISTS AUDSummaryReportMapping (SUMMARY_REPORT_ID BIGINT PRIMARY KEY, SUMMARY_REPORT_NAME VARCHAR(250),
    SUMMARY_CATEGORY_ID BIGINT, AUDIT_REPORT_ID BIGINT, CV_ID BIGINT, REPORT_CATEGORY_TYPE INTEGER DEFAULT 1, IS_ENABLED BOOLEAN DEFAULT TRUE,
    IS_MULTI_LINE_OUTPUT BOOLEAN DEFAULT FALSE);
CREATE TABLE IF NOT EXISTS AUDSummaryReports (DOMAIN_NAME VARCHAR(250), SUMMARY_REPORT_ID BIGINT, REMARKS VARCHAR(1000), SUMMARY_RESULT_COUNT BIGINT);
INSERT INTO AUDSummaryReportCategories VALUES (2, 'adap.AUDReportCategories.name.User_Logon_Reports'),
    (3, 'adap.AUDReportCategories.name.User_Management') ON CONFLICT DO NOTHING;
INSERT INTO AUDSummaryReportMapping (SUMMARY_REPORT_ID, SUMMARY_REPORT_NAME, SUMMARY_CATEGORY_ID, AUDIT_REPORT_ID, CV_ID)
    SELECT AUDIT_REPORT_ID, AUDIT_REPORT_NAME, REPORT_CATEGORY_ID, AUDIT_REPORT_ID, AUDIT_REPORT_ID FROM AUDReports
    WHERE AUDIT_REPORT_ID IN (57, 60, 61, 62, 63) ON CONFLICT DO NOTHING;
-- A technician's own settings (ChangePasswordActionHandler: the session expiry in seconds, -1 never).
CREATE TABLE IF NOT EXISTS UserSettings (USER_ACCOUNT_ID BIGINT PRIMARY KEY, SESSION_EXPIRY_TIME INTEGER);
-- The locales a technician's language is chosen from, copied from LocaleDetails when the personalise page sets it (RMPIntegrationHandler).
CREATE TABLE IF NOT EXISTS ADSLocaleDetails (LOCALE_ID BIGINT PRIMARY KEY, LANGUAGE VARCHAR(20), COUNTRY VARCHAR(20), DISPLAY_NAME VARCHAR(250));
-- The event variables of each audit category (GlobalExcludeConfigHandler offers them for exclusion rules).
CREATE TABLE IF NOT EXISTS AUDCategoryVariables (CATEGORY_ID BIGINT NOT NULL, VARIABLE_ID BIGINT NOT NULL, PRIMARY KEY (CATEGORY_ID, VARIABLE_ID));
-- The work-hours crunch (UWHCrunchUtil, UWHCrunchQueryHandler, DefaultLogonParser): its parameters, the logon parser of each
-- event number, and the active sessions it pairs from the logon/logoff events (times in seconds, dates as text).
CREATE TABLE IF NOT EXISTS UserWorkHoursParams (PARAM_NAME VARCHAR(250) PRIMARY KEY, PARAM_VALUE TEXT);
CREATE TABLE IF NOT EXISTS AUDLogonParser (EVENT_NUMBER INTEGER PRIMARY KEY, EVENT_PARSER VARCHAR(500));
CREATE TABLE IF NOT EXISTS AUDUserActiveTimeInfo (UNIQUE_ID BIGINT GENERATED BY DEFAULT AS IDENTITY, USER_NAME VARCHAR(250), LOGON_ID VARCHAR(250),
    MACHINE_NAME VARCHAR(250), DOMAIN_NAME VARCHAR(250), USER_DISTINGUISH_NAME VARCHAR(1000), USER_OU_GUID VARCHAR(250), FROMDATE VARCHAR(50),
    TODATE VARCHAR(50), TIME_GENERATED BIGINT, OUTTIME BIGINT, TOTALHOURS BIGINT, EXTRA_COLUMN1 VARCHAR(1000), EXTRA_COLUMN2 VARCHAR(1000),
    EXTRA_COLUMN3 VARCHAR(50), EXTRA_COLUMN4 BIGINT);
-- The analytics' unusual activity found per report (AnalyticsCheckingEngine and its count, time and resource engines).
CREATE TABLE IF NOT EXISTS AUDUnusualCountReport (UNIQUE_ID BIGINT GENERATED BY DEFAULT AS IDENTITY, REPORT_ID BIGINT, SID VARCHAR(250),
    NAME VARCHAR(250), DOMAIN_NAME VARCHAR(250), TIME_GENERATED BIGINT, HOUR_OF_ACTIVITY VARCHAR(50), MEAN_COUNT BIGINT,
    UNUSUAL_COUNT BIGINT, ACTIVITY_ID INTEGER, ACTIVITY_TYPE VARCHAR(250), NOTES VARCHAR(1000));
CREATE TABLE IF NOT EXISTS AUDUnusualTimeReport (UNIQUE_ID BIGINT GENERATED BY DEFAULT AS IDENTITY, REPORT_ID BIGINT, SID VARCHAR(250),
    NAME VARCHAR(250), DOMAIN_NAME VARCHAR(250), TIME_GENERATED BIGINT, UNUSUAL_TIME_HOUR VARCHAR(50), ACTIVITY_COUNT BIGINT,
    ACTIVITY_ID INTEGER, ACTIVITY_TYPE VARCHAR(250), NOTES VARCHAR(1000));
CREATE TABLE IF NOT EXISTS AUDUnusualResourceReport (UNIQUE_ID BIGINT GENERATED BY DEFAULT AS IDENTITY, REPORT_ID BIGINT, REFERENCE_NAME VARCHAR(250),
    REFERENCE_SID VARCHAR(250), DOMAIN_NAME VARCHAR(250), TIME_GENERATED BIGINT, UNUSUAL_RESOURCE VARCHAR(1000), ACTIVITY_ID INTEGER,
    ACTIVITY_TYPE VARCHAR(250), NOTES VARCHAR(1000));
-- What the compliance and aggregate reports have crunched up to (ComplianceReportHandler; 0: nothing yet, the raw events are read).
INSERT INTO SystemParams (PARAM_NAME, PARAM_VALUE) SELECT p, '0' FROM unnest(ARRAY['DAILY_LAST_CRUNCH', 'MONTHLY_LAST_CRUNCH', 'QUARTERLY_LAST_CRUNCH',
    'HALFYEARLY_LAST_CRUNCH', 'YEARLY_LAST_CRUNCH']) AS p ON CONFLICT DO NOTHING;
-- The crunch's settings (UWHCrunchProcess, UWHCrunchUtil: batches of 200000 ids from the first logon row on) and its parent
-- view 15091: the user, computer and domain of the logon/logoff rows between two unique ids (UWHCrunchQueryHandler).
INSERT INTO UserWorkHoursParams (PARAM_NAME, PARAM_VALUE) VALUES ('UserWorkHoursBatchUpdate', 'true'), ('CrunchBatchSize', '200000'),
    ('PPMAppliedTime', '0'), ('isShiftEnabled', 'false'), ('isDaySplitEnabled', 'false'), ('MINUNIQUEID', '1'), ('MINUNIQUEIDEVTX', '1')
    ON CONFLICT DO NOTHING;
INSERT INTO AUDCVConfig (CV_ID, CV_NAME) VALUES (15091, 'User Work Hours Crunch') ON CONFLICT DO NOTHING;
INSERT INTO UVHValues (TABLE_NAME, PATTERN, GENVALUES) VALUES ('AUDCVConfig', 'AUDCVConfig:cv_id:15091', 15091) ON CONFLICT DO NOTHING;
INSERT INTO AUDColumnConfiguration (CV_ID, COLUMNALIAS, DISPLAYNAME, VIEWNAME, COLUMNINDEX, DEFAULTCOLUMNINDEX)
    SELECT 15091, c, 'adap.AUDColumnConfiguration.displayname.' || c, 'isData', i, i FROM unnest(ARRAY['USERNAME', 'SOURCE', 'DOMAIN']) WITH ORDINALITY AS col (c, i)
    WHERE NOT EXISTS (SELECT 1 FROM AUDColumnConfiguration WHERE CV_ID = 15091);
INSERT INTO AUDSQLQuery (CV_ID, SQL_STRING, UNION_USED) SELECT 15091,
    'SELECT ${COLUMNS} FROM (${UNION_QUERY}) a WHERE ${SCRITERIA} GROUP BY USERNAME, SOURCE, DOMAIN', TRUE
    WHERE NOT EXISTS (SELECT 1 FROM AUDSQLQuery WHERE CV_ID = 15091);
INSERT INTO AUDUnionQuery (QUERY_ID, UNION_QUERY) SELECT QUERY_ID,
    'SELECT USERNAME, SOURCE, DOMAIN FROM ${TABLE:AUDLogonLogoffInfo} WHERE UNIQUE_ID BETWEEN ${MIN} AND ${MAX}' FROM AUDSQLQuery
    WHERE CV_ID = 15091 AND NOT EXISTS (SELECT 1 FROM AUDUnionQuery u WHERE u.QUERY_ID = AUDSQLQuery.QUERY_ID);
-- View 15090: one user's logons and logoffs on a computer between two unique ids, oldest first, the events that have a
-- work-hours parser (UWHCrunchQueryHandler.getQueryString; the crunch adds its time bookmark before "AND (UNIQUE_ID").
-- The parsers: a logon (4624) opens a session under its logon id, a logoff (4634, 4647) closes it.
INSERT INTO AUDLogonParser (EVENT_NUMBER, EVENT_PARSER) VALUES (4624, 'com.adventnet.sym.adsm.auditing.server.userworkhours.parser.LogonParser'),
    (4634, 'com.adventnet.sym.adsm.auditing.server.userworkhours.parser.LogoffParser'),
    (4647, 'com.adventnet.sym.adsm.auditing.server.userworkhours.parser.LogoffParser') ON CONFLICT DO NOTHING;
INSERT INTO AUDCVConfig (CV_ID, CV_NAME) VALUES (15090, 'User Work Hours Crunch Events') ON CONFLICT DO NOTHING;
INSERT INTO UVHValues (TABLE_NAME, PATTERN, GENVALUES) VALUES ('AUDCVConfig', 'AUDCVConfig:cv_id:15090', 15090) ON CONFLICT DO NOTHING;
INSERT INTO AUDColumnConfiguration (CV_ID, COLUMNALIAS, DISPLAYNAME, VIEWNAME, COLUMNINDEX, DEFAULTCOLUMNINDEX)
    SELECT 15090, c, 'adap.AUDColumnConfiguration.displayname.' || c, 'isData', i, i
    FROM unnest(ARRAY['EVENT_NUMBER', 'LOGON_ID', 'TIME_GENERATED', 'USER_OU_GUID', 'USER_DISTINGUISH_NAME']) WITH ORDINALITY AS col (c, i)
    WHERE NOT EXISTS (SELECT 1 FROM AUDColumnConfiguration WHERE CV_ID = 15090);
INSERT INTO AUDSQLQuery (CV_ID, SQL_STRING, UNION_USED) SELECT 15090, 'SELECT ${COLUMNS} FROM (${UNION_QUERY}) a ORDER BY TIME_GENERATED, UNIQUE_ID', TRUE
    WHERE NOT EXISTS (SELECT 1 FROM AUDSQLQuery WHERE CV_ID = 15090);
INSERT INTO AUDUnionQuery (QUERY_ID, UNION_QUERY) SELECT QUERY_ID,
    'SELECT UNIQUE_ID, ${COLUMNS} FROM ${TABLE:AUDLogonLogoffInfo} WHERE USERNAME = ''${USERNAME}'' AND SOURCE = ${objectName} AND DOMAIN IN '
    || '(''${domainDNSName}'', ''${domainFlatName}'') AND LOGON_ID IS NOT NULL AND EVENT_NUMBER IN (SELECT EVENT_NUMBER FROM AUDLogonParser) '
    || 'AND (UNIQUE_ID BETWEEN ${FROM} AND ${TO})' FROM AUDSQLQuery
    WHERE CV_ID = 15090 AND NOT EXISTS (SELECT 1 FROM AUDUnionQuery u WHERE u.QUERY_ID = AUDSQLQuery.QUERY_ID);
-- The reports tab's audit sub-tab (SubTabHandler, TabDescriptor: ADAPSubTabs:SUB_TAB_ID:1), whose left tree lists the report
-- categories above and which opens the default report.
INSERT INTO ADAPSubTabs (SUB_TAB_ID, TAB_ID, TAB_NAME, TAB_DISPLAY_NAME, DEFAULT_ROUTE, ROUTE_PATTERN, PRIORITY_ID, ACTION_ID)
    VALUES (1, 2, 'AD_Audit', 'adap.ADAPSubTabs.tab_display_name.AD_Audit', 'reports.audit.report', 'reports.audit', 1, 101) ON CONFLICT DO NOTHING;
INSERT INTO UVHValues (TABLE_NAME, PATTERN, GENVALUES) VALUES ('ADAPSubTabs', 'ADAPSubTabs:SUB_TAB_ID:1', 1) ON CONFLICT DO NOTHING;
-- The custom report builder's report types (CustomReportUtil: 1 tabular, 2 graphical, 3 summary, 4 pivotal).
INSERT INTO AUDCustomReportView (REPORT_VIEW, REPORT_VIEW_DISPLAY_NAME, REPORT_VIEW_DESCRIPTION) VALUES
    (1, 'adap.AUDCustomReportView.report_view_display_name.Tabular', 'adap.AUDCustomReportView.report_view_description.Tabular'),
    (2, 'adap.AUDCustomReportView.report_view_display_name.Graphical', 'adap.AUDCustomReportView.report_view_description.Graphical'),
    (3, 'adap.AUDCustomReportView.report_view_display_name.Summary', 'adap.AUDCustomReportView.report_view_description.Summary'),
    (4, 'adap.AUDCustomReportView.report_view_display_name.Pivotal', 'adap.AUDCustomReportView.report_view_description.Pivotal')
    ON CONFLICT DO NOTHING;
-- The custom report builder's modules over the event tables above (CustomReportUtil): logons (logon failures and activity,
-- AUDLogonInfo; logon/logoff, AUDLogonLogoffInfo) and user management (actions, AUDUserMgmt; created users, AUDAccountCreation),
-- every view type, and the columns each offers (AUDReportColumns of its COLUMN_SELECTION_ID bit; COLUMN_DATA_TYPE 1001 text,
-- 1002 number).
ALTER TABLE AUDReportColumns ADD COLUMN IF NOT EXISTS COLUMN_SELECTION_ID BIGINT, ADD COLUMN IF NOT EXISTS VISIBLE BOOLEAN DEFAULT TRUE,
    ADD COLUMN IF NOT EXISTS SEARCHENABLED BOOLEAN DEFAULT TRUE, ADD COLUMN IF NOT EXISTS SORTENABLED BOOLEAN DEFAULT TRUE,
    ADD COLUMN IF NOT EXISTS DATE_FORMAT VARCHAR(100), ADD COLUMN IF NOT EXISTS TRANSFORMER VARCHAR(500)
        DEFAULT 'com.adventnet.client.components.table.web.DefaultTransformer', ADD COLUMN IF NOT EXISTS MANDATORY BOOLEAN DEFAULT FALSE,
    ADD COLUMN IF NOT EXISTS BGCOLUMN BOOLEAN DEFAULT FALSE, ADD COLUMN IF NOT EXISTS ESCAPE_HTML BOOLEAN DEFAULT TRUE;
INSERT INTO AUDCustomReportModule (MODULE_ID, MODULE_NAME, MODULE_DISPLAY_NAME, COLUMN_SELECTION_ID, LICENSE_TYPE, IS_CLOUD, REPORT_TYPE) VALUES
    (1, 'Logon', 'adap.AUDReportCategories.name.User_Logon_Reports', 1, 1, FALSE, 'Domain;Workgroup'),
    (2, 'UserManagement', 'adap.AUDReportCategories.name.User_Management', 2, 1, FALSE, 'Domain;Workgroup') ON CONFLICT DO NOTHING;
INSERT INTO AUDCustomReportSubModule (SUB_MODULE_ID, SUB_MODULE_NAME, SUB_MODULE_DISPLAY_NAME, MODULE_ID, TABLE_NAME, COLUMN_SELECTION_ID,
    LICENSE_TYPE, IS_CLOUD, REPORT_TYPE) SELECT ID, NAME, 'adap.AUDReports.audit_report_name.' || NAME, MODULE, TAB, SEL, 1, FALSE, 'Domain;Workgroup'
    FROM (VALUES (1, 'User_Logon_Activity', 1, 'AUDLogonInfo', 1), (2, 'Logon_Logoff_Activity', 1, 'AUDLogonLogoffInfo', 1),
        (3, 'User_Management_Actions', 2, 'AUDUserMgmt', 2), (4, 'Recently_Created_Users', 2, 'AUDAccountCreation', 2)) AS s (ID, NAME, MODULE, TAB, SEL)
    ON CONFLICT DO NOTHING;
SELECT setval(pg_get_serial_sequence('audcustomreportmodule', 'module_id'), GREATEST(1000, (SELECT MAX(MODULE_ID) FROM AUDCustomReportModule)));
SELECT setval(pg_get_serial_sequence('audcustomreportsubmodule', 'sub_module_id'), GREATEST(1000, (SELECT MAX(SUB_MODULE_ID) FROM AUDCustomReportSubModule)));
INSERT INTO AUDCustomReportModuleViewMap (MODULE_ID, REPORT_VIEW) SELECT m, v FROM unnest(ARRAY[1, 2]) AS m, unnest(ARRAY[1, 2, 3, 4]) AS v
    ON CONFLICT DO NOTHING;
INSERT INTO AUDReportColumns (COLUMN_NAME, COLUMN_DISPLAY_NAME, COLUMN_DATA_TYPE, COLUMN_SELECTION_ID, DATE_FORMAT)
    SELECT c, 'adap.AUDColumnConfiguration.displayname.' || c, CASE WHEN c IN ('EVENT_NUMBER', 'TIME_GENERATED') THEN 1002 ELSE 1001 END, sel,
        CASE WHEN c = 'TIME_GENERATED' THEN 'yyyy-MM-dd HH:mm:ss' END
    FROM (VALUES (1, ARRAY['USERNAME', 'DOMAIN', 'CLIENT_HOST_NAME', 'SOURCE', 'EVENT_NUMBER', 'TIME_GENERATED']),
        (2, ARRAY['ACCOUNT_NAME', 'ACCOUNT_DOMAIN', 'CALLER_USER_NAME', 'SOURCE', 'EVENT_NUMBER', 'TIME_GENERATED'])) AS m (sel, cols), unnest(cols) AS c
    WHERE NOT EXISTS (SELECT 1 FROM AUDReportColumns WHERE COLUMN_SELECTION_ID IS NOT NULL);
-- The custom reports' default periods (TimeUtil's names).
INSERT INTO AUDCustomReportTimePeriodLists (TIME_PERIOD_ID, TIME_PERIOD, TIME_DISPLAY_NAME) SELECT i, p, 'adap.AudSelectElementAttr.client_value.' || p
    FROM unnest(ARRAY['twfourhours', 'Yesterday', 'Last_7_Days', 'Last_30_Days']) WITH ORDINALITY AS t (p, i) ON CONFLICT DO NOTHING;
-- The technicians' own reports' folder, where custom reports are saved (CustomReportUtil, ADAPAuthObject: category 7, no action).
INSERT INTO AUDReportCategories (REPORT_CATEGORY_ID, NAME, SR_NAME, DESCRIPTION, PRIORITY, ACTION_ID) VALUES
    (7, 'adap.AUDReportCategories.name.My_Reports', 'adap.AUDReportCategories.name.My_Reports', NULL, 7, NULL) ON CONFLICT DO NOTHING;
-- The report profiles' own reports (AudMonitorReportHandler; the left tree lists them by domain and category, category 1, the
-- profile based reports action 108).
INSERT INTO AUDReportCategories (REPORT_CATEGORY_ID, NAME, SR_NAME, DESCRIPTION, PRIORITY, ACTION_ID) VALUES
    (1, 'adap.AUDReportCategories.name.Report_Profiles', 'adap.AUDReportCategories.name.Report_Profiles', NULL, 1, 108) ON CONFLICT DO NOTHING;
-- A custom report's row goes with its audit report (AuditReportAPI.getDomainName reads both joined).
DO $$ BEGIN
    ALTER TABLE AUDCustomReports ADD CONSTRAINT AUDCustomReports_REPORT_FK FOREIGN KEY (AUDIT_REPORT_ID) REFERENCES AUDReports ON DELETE CASCADE;
EXCEPTION WHEN duplicate_object THEN NULL; END $$;
-- The technicians' audit trail (TechnicianConfigurationHandler.report, TDConstants.TECH_AUDIT_ID: AUDCVConfig:cv_id:16000): the
-- ADAPUserAuditInfo rows of the period, of one technician (USER_ID) or all, newest first, with the columns of its alert mail.
INSERT INTO AUDCVConfig (CV_ID, CV_NAME) VALUES (16000, 'Technician Audit') ON CONFLICT DO NOTHING;
INSERT INTO UVHValues (TABLE_NAME, PATTERN, GENVALUES) VALUES ('AUDCVConfig', 'AUDCVConfig:cv_id:16000', 16000) ON CONFLICT DO NOTHING;
INSERT INTO AUDTableViewConfig (CV_ID, SORTCOLUMN, SORTORDER, PAGELENGTH, EMPTY_TABLE_MESSAGE)
    VALUES (16000, 'TIME_GENERATED', 'DESC', 25, 'adap.common.text.No_data_available') ON CONFLICT DO NOTHING;
INSERT INTO AUDColumnConfiguration (CV_ID, COLUMNALIAS, DISPLAYNAME, VIEWNAME, COLUMNINDEX, DEFAULTCOLUMNINDEX, DATE_FORMAT)
    SELECT 16000, c, 'adap.AUDColumnConfiguration.displayname.' || c, 'isData', i, i, CASE WHEN c = 'TIME_GENERATED' THEN 'yyyy-MM-dd HH:mm:ss' END
    FROM unnest(ARRAY['LOGIN_NAME', 'DOMAIN_NAME', 'CLIENT_IP_ADDRESS', 'CLIENT_HOST_NAME', 'TIME_GENERATED', 'SESSION_ID', 'ACTION_CATEGORY',
        'MESSAGE', 'SEVERITY']) WITH ORDINALITY AS col (c, i) WHERE NOT EXISTS (SELECT 1 FROM AUDColumnConfiguration WHERE CV_ID = 16000);
INSERT INTO AUDSQLQuery (CV_ID, SQL_STRING, COUNT_SQL_STRING) SELECT 16000, 'SELECT ${COLUMNS} FROM ${TABLE:ADAPUserAuditInfo} WHERE '
        || 'TIME_GENERATED >= ${FROM} AND TIME_GENERATED <= ${TO} AND ${SCRITERIA} AND USER_ID in ( ${userId}) ${ORDER_BY} ${LIMIT}',
    'SELECT COUNT(*) FROM ${TABLE:ADAPUserAuditInfo} WHERE TIME_GENERATED >= ${FROM} AND TIME_GENERATED <= ${TO} AND ${SCRITERIA} AND USER_ID in ( ${userId})'
    WHERE NOT EXISTS (SELECT 1 FROM AUDSQLQuery WHERE CV_ID = 16000);
-- The logon failure analyzer's tabs (SubReportHandler.getLockoutDetailsTabList, getLockoutHistoryData: the period around the
-- failure, ${userName} quoted): Account Logon (30002), the user's failed domain logons; and those whose rows a Windows host
-- gives: the workstation's local logons (30000, ${objectName} the workstation), the Exchange server's OWA/ActiveSync events
-- (30003, ${objectName} quoted) and the NPS events (30004) that name the user.
CREATE TEMPORARY TABLE lockout_view (ID BIGINT, NAME VARCHAR(250), TAB VARCHAR(100), CONDITION VARCHAR(500), COLUMNS TEXT[]);
INSERT INTO lockout_view VALUES
    (30002, 'Account Logon', 'AUDLogonInfo', '(DOMAIN=''${domainFlatName}'' OR DOMAIN=''${domainDNSName}'') AND EVENT_TYPE = 16 AND USERNAME = ${userName}',
        ARRAY['USERNAME', 'CLIENT_HOST_NAME', 'IP_ADDRESS', 'SOURCE', 'EVENT_NUMBER', 'ERROR_CODE_TEXT', 'TIME_GENERATED']),
    (30000, 'Local Logon', 'AUDLogonLogoffInfo', 'SOURCE = ''${objectName}'' AND USERNAME = ${userName}',
        ARRAY['USERNAME', 'SOURCE', 'EVENT_NUMBER', 'EVENT_TYPE_TEXT', 'TIME_GENERATED']),
    (30003, 'OWA ActiveSync', 'AUDOwaActivesync', 'SOURCE = ${objectName} AND FORMAT_MESSAGE LIKE ''%'' || ${userName} || ''%''',
        ARRAY['SOURCE', 'EVENT_NUMBER', 'EVENT_TYPE_TEXT', 'FORMAT_MESSAGE', 'TIME_GENERATED']),
    (30004, 'RADIUS', 'AUDNPSAuditInfo', 'FORMAT_MESSAGE LIKE ''%'' || ${userName} || ''%''',
        ARRAY['SOURCE', 'EVENT_NUMBER', 'EVENT_TYPE_TEXT', 'FORMAT_MESSAGE', 'TIME_GENERATED']);
INSERT INTO AUDCVConfig (CV_ID, CV_NAME) SELECT ID, NAME FROM lockout_view ON CONFLICT DO NOTHING;
INSERT INTO UVHValues (TABLE_NAME, PATTERN, GENVALUES) SELECT 'AUDCVConfig', 'AUDCVConfig:cv_id:' || ID, ID FROM lockout_view ON CONFLICT DO NOTHING;
CREATE TEMPORARY TABLE view_query AS SELECT ID AS CV, ' FROM ${TABLE:' || TAB || '} WHERE TIME_GENERATED >= ${FROM} AND TIME_GENERATED <= ${TO} AND '
    || CONDITION || ' AND ${SCRITERIA}' AS W, 'TIME_GENERATED' AS SORTCOLUMN, 'DESC' AS SORTORDER, COLUMNS FROM lockout_view;
SELECT ship_views();
DROP TABLE lockout_view;
-- The work-hours drill-down (SubReportHandler.getActiveHoursSubReports, UWHCrunchUtil.getRowList: view 15101): one user's crunched
-- sessions on a computer in the domain on the day (${FROM}, ${TO}), oldest first: start and end as text, length in seconds, start
-- and end in seconds (INTIME1, OUTTIME1: the idle time to the next session, TOTALHOURS1, the handler works out) and the logon and
-- logoff event numbers (EXTRA_COLUMN1/2, background columns whose remarks the handler adds).
INSERT INTO AUDCVConfig (CV_ID, CV_NAME) VALUES (15101, 'User Work Hours Day') ON CONFLICT DO NOTHING;
INSERT INTO UVHValues (TABLE_NAME, PATTERN, GENVALUES) VALUES ('AUDCVConfig', 'AUDCVConfig:cv_id:15101', 15101) ON CONFLICT DO NOTHING;
INSERT INTO AUDTableViewConfig (CV_ID, SORTCOLUMN, SORTORDER, PAGELENGTH, EMPTY_TABLE_MESSAGE)
    VALUES (15101, 'INTIME1', 'ASC', 25, 'adap.common.text.No_data_available') ON CONFLICT DO NOTHING;
INSERT INTO AUDColumnConfiguration (CV_ID, COLUMNALIAS, DISPLAYNAME, VIEWNAME, COLUMNINDEX, DEFAULTCOLUMNINDEX, BGCOLUMN)
    SELECT 15101, c, 'adap.AUDColumnConfiguration.displayname.' || c, 'isData', i, i, c LIKE 'EXTRA_COLUMN%'
    FROM unnest(ARRAY['INTIME', 'OUTTIME', 'TOTALHOURS', 'INTIME1', 'OUTTIME1', 'TOTALHOURS1', 'EXTRA_COLUMN1', 'EXTRA_COLUMN2']) WITH ORDINALITY AS col (c, i)
    WHERE NOT EXISTS (SELECT 1 FROM AUDColumnConfiguration WHERE CV_ID = 15101);
INSERT INTO AUDSQLQuery (CV_ID, SQL_STRING) SELECT 15101, 'SELECT ${COLUMNS} FROM (SELECT FROMDATE AS INTIME, TODATE AS OUTTIME, TOTALHOURS, '
        || 'TIME_GENERATED AS INTIME1, OUTTIME AS OUTTIME1, 0 AS TOTALHOURS1, EXTRA_COLUMN1, EXTRA_COLUMN2 FROM AUDUserActiveTimeInfo '
        || 'WHERE USER_NAME = ${userName} AND MACHINE_NAME = ${machinName} AND DOMAIN_NAME IN (''${domainDNSName}'', ''${domainFlatName}'') '
        || 'AND TIME_GENERATED >= ${FROM} AND TIME_GENERATED <= ${TO}) a ORDER BY INTIME1'
    WHERE NOT EXISTS (SELECT 1 FROM AUDSQLQuery WHERE CV_ID = 15101);
-- The schedule form's report periods per frequency (ScheduleReportsHandler.getConfigData, highest PRIORITY_ID first): each
-- frequency's last whole unit, the form's default, and the same length back from the run (TimeUtil's names, which the run reads).
CREATE TABLE IF NOT EXISTS AUDReportScheduleFrequency (UNIQUE_ID BIGSERIAL PRIMARY KEY, REPEAT_FREQUENCY VARCHAR(30), PERIOD_NAME VARCHAR(250),
    PERIOD_VALUE VARCHAR(100), PRIORITY_ID INTEGER);
INSERT INTO AUDReportScheduleFrequency (UNIQUE_ID, REPEAT_FREQUENCY, PERIOD_NAME, PERIOD_VALUE, PRIORITY_ID)
    SELECT i, f, 'adap.AudSelectElementAttr.client_value.' || p, p, pr FROM (VALUES (1, 'Hourly', 'lastHour', 2), (2, 'Hourly', 'onehour', 1),
        (3, 'Daily', 'Yesterday', 2), (4, 'Daily', 'twfourhours', 1), (5, 'Weekly', 'lastWeek', 2), (6, 'Weekly', 'Last_7_Days', 1),
        (7, 'Monthly', 'Last_Month', 2), (8, 'Monthly', 'Last_30_Days', 1)) AS t (i, f, p, pr) ON CONFLICT DO NOTHING;
