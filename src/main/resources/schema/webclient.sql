-- Rows shipped with the product that the web client's handlers read (api/**).

-- The table views the configuration pages list their rows in (EmberTableConfig, getVisibleColumnList): a view,
-- its pattern id and its table settings (TABLE_VIEW_ID, default sort, page length, empty-table message).
CREATE TEMPORARY TABLE ShippedViews (PATTERN VARCHAR(100), CV_NAME VARCHAR(250), SORTCOLUMN VARCHAR(250), EMPTY_TABLE_MESSAGE VARCHAR(250));
INSERT INTO ShippedViews VALUES
    ('AUDCVConfig:cv_id:15021', 'File Servers', 'NAME', 'adap.ServerConfig.no_servers_configured'),
    ('AUDCVConfig:cv_id:15022', 'NetApp Filers', 'NAME', 'adap.ServerConfig.no_servers_configured'),
    ('AUDCVConfig:cv_id:15023', 'EMC Servers', 'NAME', 'adap.ServerConfig.no_servers_configured'),
    ('AUDCVConfig:cv_id:15046', 'Synology Servers', 'NAME', 'adap.ServerConfig.no_servers_configured'),
    ('AUDCVConfig:cv_id:18000', 'Hitachi NAS Servers', 'NAME', 'adap.ServerConfig.no_servers_configured'),
    ('AUDCVConfig:cv_id:36001', 'Huawei Servers', 'NAME', 'adap.ServerConfig.no_servers_configured'),
    ('AUDCVConfig:cv_id:15048', 'Amazon FSx Servers', 'NAME', 'adap.ServerConfig.no_servers_configured'),
    ('AUDCVConfig:cv_id:55200', 'QNAP Servers', 'NAME', 'adap.ServerConfig.no_servers_configured'),
    ('AUDCVConfig:cv_id:56001', 'Azure File Shares', 'NAME', 'adap.ServerConfig.no_servers_configured'),
    ('AUDCVConfig:cv_id:15026', 'Directory File Servers', 'NAME', 'adap_common.no_ad_objects_available'),
    ('AUDCVConfig:cv_id:15027', 'File Shares', 'LOCATION', 'adap.AudMonitorReportHandler.No_Result_Found'),
    ('AUDCVConfig:cv_id:15043', 'Event Collectors', 'NAME', 'adap.ServerConfig.no_servers_configured'),
    ('AUDCVConfig:cv_id:15000', 'Workstations', 'NAME', 'adap.ServerConfig.no_servers_configured'),
    ('AUDCVConfig:cv_id:15015', 'FIM Domains', 'DOMAIN_NAME', 'adap_ServerConfig.fim_not_configured_for_available_domain'),
    ('AUDCVConfig:cv_id:15008', 'Audit Actions', 'ACTION_NAME', 'adap.AudMonitorReportHandler.No_Result_Found'),
    ('AUDCVConfig:cv_id:15012', 'Print Servers', 'NAME', 'adap.ServerConfig.no_servers_configured'),
    ('AUDCVConfig:cv_id:15030', 'Custom Reports', 'AUDIT_REPORT_NAME', 'adap.AudMonitorReportHandler.No_Result_Found'),
    ('AUDCVConfig:cv_id:15038', 'Servers', 'NAME', 'adap.ServerConfig.no_servers_configured'),
    ('AUDCVConfig:cv_id:15042', 'WorkGroup Computers', 'NAME', 'adap.ServerConfig.no_servers_configured'),
    ('AUDCVConfig:cv_id:200100', 'File Analysis Servers', 'NAME', 'adap.ServerConfig.no_servers_configured'),
    ('AUDCVConfig:cv_id:200200', 'File Analysis File Count', NULL, NULL),
    ('AUDCVConfig:cv_id:200300', 'File Analysis Files By Year', NULL, NULL),
    ('AUDCVConfig:cv_id:200301', 'File Analysis File Types', NULL, NULL),
    ('AUDCVConfig:cv_id:200302', 'File Analysis Storage Summary', NULL, NULL),
    ('AUDCVConfig:cv_id:200303', 'File Analysis Storage By Owner', NULL, NULL),
    ('AUDCVConfig:cv_id:15041', 'Exclude Rules', 'EVENT_NUMBER', 'adap.AudMonitorReportHandler.No_Result_Found'),
    ('AUDCVConfig:cv_id:15044', 'Isilon Access Zones', 'NAME', 'adap.AudMonitorReportHandler.No_Result_Found'),
    ('AUDCVConfig:cv_id:15016', 'Cluster Nodes', 'CLUSTER_NODE_NAME', 'adap.AudMonitorReportHandler.No_Result_Found'),
    ('AUDCVConfig:cv_id:15017', 'Cluster Access Points', 'NAME', 'adap.AudMonitorReportHandler.No_Result_Found'),
    ('AUDCVConfig:cv_id:15018', 'Cluster Node Picker', 'CLUSTER_NODE_NAME', 'adap.AudMonitorReportHandler.No_Result_Found'),
    ('AUDCVConfig:cv_id:15019', 'Cluster Access Point Picker', 'CLUSTER_CAP_NAME', 'adap.AudMonitorReportHandler.No_Result_Found'),
    ('AUDCVConfig:cv_id:15020', 'Cluster Share Picker', 'SHARE_NAME', 'adap.AudMonitorReportHandler.No_Result_Found'),
    ('AUDCVConfig:cv_id:15028', 'NAS Audit Settings', 'NAME', 'adap.AudMonitorReportHandler.No_Result_Found'),
    ('AUDCVConfig:cv_id:15045', 'Isilon Configured Zones', 'NAME', 'adap.AudMonitorReportHandler.No_Result_Found'),
    ('AUDCVConfig:cv_id:15047', 'Amazon FSx File Systems', 'FILESYSTEM_NAME', 'adap.AudMonitorReportHandler.No_Result_Found'),
    ('AUDCVConfig:cv_id:36003', 'Huawei vStores', 'VSTORE_NAME', 'adap.AudMonitorReportHandler.No_Result_Found'),
    ('AUDCVConfig:cv_id:36016', 'Huawei HyperMetro Paths', 'UNIQUE_ID', 'adap.AudMonitorReportHandler.No_Result_Found'),
    ('AUDCVConfig:cv_id:16010', 'Cloud Accounts', 'ACCOUNT_NAME', 'adap.AudMonitorReportHandler.No_Result_Found'),
    ('AUDCVConfig:cv_id:16024', 'Archived Event Tables', 'FILE_NAME', 'adap.AudMonitorReportHandler.No_Result_Found'),
    ('AUDCVConfig:cv_id:700006', 'Cloud Asset Alerts', 'TIME_GENERATED', 'adap.AudMonitorReportHandler.No_Result_Found'),
    ('AUDCVConfig:cv_id:708016', 'Cloud Dashboard Alert Counts', NULL, NULL),
    ('AUDCVConfig:cv_id:15007', 'Report Profiles', 'MONITOR_NAME', 'adap.AudMonitorReportHandler.No_Result_Found'),
    ('AUDCVConfig:cv_id:15009', 'Alert Profile Report Profiles', 'MONITOR_NAME', 'adap.AudMonitorReportHandler.No_Result_Found'),
    ('AUDCVConfig:cv_id:15010', 'Scheduled Reports', 'SCHEDULE_NAME', 'adap.AudMonitorReportHandler.No_Result_Found');
INSERT INTO AUDCVConfig (CV_NAME) SELECT CV_NAME FROM ShippedViews v
    WHERE NOT EXISTS (SELECT 1 FROM UVHValues u WHERE u.PATTERN = v.PATTERN) ORDER BY PATTERN;
INSERT INTO UVHValues (TABLE_NAME, PATTERN, GENVALUES) SELECT 'AUDCVConfig', v.PATTERN, MAX(c.CV_ID)
    FROM ShippedViews v JOIN AUDCVConfig c ON c.CV_NAME = v.CV_NAME GROUP BY v.PATTERN ON CONFLICT DO NOTHING;
INSERT INTO AUDTableViewConfig (CV_ID, SORTCOLUMN, SORTORDER, PAGELENGTH, EMPTY_TABLE_MESSAGE)
    SELECT u.GENVALUES, v.SORTCOLUMN, 'ASC', 25, v.EMPTY_TABLE_MESSAGE FROM ShippedViews v JOIN UVHValues u ON u.PATTERN = v.PATTERN
    ON CONFLICT DO NOTHING;
DROP TABLE ShippedViews;
-- The columns of the lists that report profiles (AuditMonitorAPI's monitor rows; the alert profile's picker names its
-- pick by column 1), audit actions, scheduled reports (ReportSchedulerUtil's rows, sorted by TABLE-COLUMN), exclusion rules
-- (AUDExcludeRules), custom reports (CustomReportUtil's rows; the page names its pick by column 2), WorkGroup computers
-- (ServerConfigAPI.getConfiguredWorkGroup), file analysis servers (FileAnalysisServerHandler's rows, named by column 2),
-- a server's shares (FileSystemAPI's and FileAnalysisShareHandler's rows, named by column 2), the add-file-server
-- wizard's directory computers (DirectoryObjectAPI.getObjects, named by column 1) and the file cluster and NAS device pages
-- (FileClusterConfigHandler, HuaweiConfigHandler, ...: the pick's id first, named by the column their selObjNameIndex gives)
-- fill: plain cells, bundle keys (LANG) read translated. ship_columns() ships the columns staged in the temporary table
-- view_columns (PATTERN, a view's pattern; COLS, each 'table alias:column alias:date format') to views with none yet, and drops it.
CREATE OR REPLACE FUNCTION ship_columns() RETURNS VOID LANGUAGE plpgsql AS $$ BEGIN
INSERT INTO AUDColumnConfiguration (CV_ID, COLUMNALIAS, DISPLAYNAME, TABLEALIAS, VIEWNAME, TRANSFORMER, COLUMNINDEX, DEFAULTCOLUMNINDEX, DATE_FORMAT)
    SELECT u.GENVALUES, split_part(c, ':', 2), 'adap.AUDColumnConfiguration.displayname.' || split_part(c, ':', 2), NULLIF(split_part(c, ':', 1), ''),
        'isData', 'com.adventnet.client.components.table.web.DefaultTransformer', i, i, NULLIF(split_part(c, ':', 3), '')
    FROM view_columns v JOIN UVHValues u ON u.PATTERN = v.PATTERN CROSS JOIN LATERAL unnest(v.COLS) WITH ORDINALITY AS x (c, i)
    WHERE NOT EXISTS (SELECT 1 FROM AUDColumnConfiguration y WHERE y.CV_ID = u.GENVALUES);
DROP TABLE view_columns;
END $$;
CREATE TEMPORARY TABLE view_columns AS SELECT * FROM (VALUES ('AUDCVConfig:cv_id:15007', ARRAY['AUDMonitor:MONITOR_NAME', ':CATEGORY_NAME:LANG', 'AUDMonitor:MONITOR_DESCRIPTION', 'AUDMonitor:DOMAIN_NAME']),
        ('AUDCVConfig:cv_id:15009', ARRAY['AUDMonitor:MONITOR_ID', 'AUDMonitor:MONITOR_NAME', ':CATEGORY_NAME:LANG']),
        ('AUDCVConfig:cv_id:15008', ARRAY['AUDAction:ACTION_NAME:LANG', 'AUDAction:ACTION_DESCRIPTION:LANG']),
        ('AUDCVConfig:cv_id:15010', ARRAY['Schedule:SCHEDULE_NAME', 'Schedule:DESCRIPTION', 'AUDScheduler:REPORT_PERIOD', 'AUDScheduler:FILE_FORMAT',
            'AUDScheduler:DOMAIN_NAME', ':REPORTS_COUNT']),
        ('AUDCVConfig:cv_id:15041', ARRAY['AUDExcludeRules:EVENT_NUMBER', 'AUDExcludeRules:VARIABLE_NAME', 'AUDExcludeRules:OPERATOR', 'AUDExcludeRules:VALUE']),
        ('AUDCVConfig:cv_id:15016', ARRAY['AUDComputerEventRead:COMPUTER_ID', 'AUDComputerEventRead:OBJECT_GUID', 'AUDClusterNodeConfiguration:CLUSTER_NODE_NAME',
            'AUDComputerEventRead:MESSAGE']),
        ('AUDCVConfig:cv_id:15017', ARRAY[':COMPUTER_ID', 'AUDClusterCAPConfiguration:CLUSTER_CAP_NAME', ':NAME', ':DOMAIN_NAME']),
        ('AUDCVConfig:cv_id:15018', ARRAY['AUDClusterNodeDetails:OBJECT_GUID', 'AUDClusterNodeDetails:CLUSTER_NODE_NAME']),
        ('AUDCVConfig:cv_id:15019', ARRAY['AUDClusterCAPDetails:CLUSTER_ID', 'AUDClusterCAPDetails:CLUSTER_CAP_NAME']),
        ('AUDCVConfig:cv_id:15020', ARRAY['ADSMShareGeneralDetails:LOCATION', 'ADSMShareGeneralDetails:SHARE_NAME', 'ADSMShareGeneralDetails:LOCAL_PATH']),
        ('AUDCVConfig:cv_id:15028', ARRAY[':NAME', ':VALUE']),
        ('AUDCVConfig:cv_id:15045', ARRAY[':COMPUTER_ID', ':CLUSTER_CAP_NAME', ':NAME', ':DOMAIN_NAME', ':MESSAGE']),
        ('AUDCVConfig:cv_id:15047', ARRAY[':DNS_NAME', 'AUDAmazonServerDetails:FILESYSTEM_NAME']),
        ('AUDCVConfig:cv_id:36003', ARRAY[':VSTORE_ID', 'AUDHuaweiVstoreDetails:VSTORE_NAME', ':LOG_PATH']),
        ('AUDCVConfig:cv_id:36016', ARRAY['AUDHuaweiHyperMetroDetails:UNIQUE_ID', 'AUDHuaweiHyperMetroDetails:HM_NAME', 'AUDHuaweiHyperMetroDetails:LOG_PATH',
            'AUDHuaweiHyperMetroDetails:RECENT_EVENT_TIME', 'AUDHuaweiHyperMetroDetails:LAST_REQ_TIME', 'AUDHuaweiHyperMetroDetails:STATUS']),
        ('AUDCVConfig:cv_id:15042', ARRAY['AUDWorkGroupEventRead:NAME', 'AUDWorkGroupEventRead:OS_VERSION', 'AUDWorkGroupEventRead:TIME_PERIOD', 'AUDWorkGroupEventRead:MESSAGE']),
        ('AUDCVConfig:cv_id:200100', ARRAY['ADSMComputerGeneralDetails:OBJECT_GUID', 'ADSMComputerGeneralDetails:DOMAIN_NAME', 'ADSMComputerGeneralDetails:NAME', ':LAST_UPDATED']),
        ('AUDCVConfig:cv_id:15027', ARRAY[':OBJECT_GUID', 'ADSMShareGeneralDetails:LOCAL_PATH', 'ADSMShareGeneralDetails:LOCATION']),
        ('AUDCVConfig:cv_id:15026', ARRAY['ADSMComputerGeneralDetails:OBJECT_GUID', 'ADSMComputerGeneralDetails:NAME', 'ADSMComputerGeneralDetails:CANONICAL_NAME']),
        ('AUDCVConfig:cv_id:15030', ARRAY['AUDCustomReports:CUSTOM_REPORT_ID', 'AUDReports:AUDIT_REPORT_ID', ':REPORT_NAME', ':REPORT_CATEGORY_NAME',
            ':REPORT_VIEW', 'AUDCustomReports:DOMAIN_NAME'])) AS v (PATTERN, COLS);
SELECT ship_columns();
-- File analysis (FileAnalysisServerHandler.getCount, FileAnalysisDashboardUtil), over the scanned files (AUDFileAnalysisFile):
-- the count of the files that stay beside a scan (those not of the ${ID_NAME} ids being rescanned, newer than ${MAX_FILE_ID}),
-- and the dashboard's files (not folders) by year created, with the ${CRITERIA} given; by extension; the files' or folders'
-- (${IS_DIRECTORY} 0 or 1) count and size; the files' size by owner, largest first.
INSERT INTO AUDSQLQuery (CV_ID, SQL_STRING, COUNT_SQL_STRING) SELECT u.GENVALUES, q.S, q.C FROM (VALUES
    ('AUDCVConfig:cv_id:200200', NULL, 'SELECT COUNT(*) FROM AUDFileAnalysisFile WHERE ${ID_NAME} NOT IN (${IDS}) AND FILE_ID > ${MAX_FILE_ID}'),
    ('AUDCVConfig:cv_id:200300', 'SELECT CAST(EXTRACT(YEAR FROM to_timestamp(CREATED_TIME)) AS BIGINT) AS YEAR_CREATED, COUNT(*) AS filecount '
        || 'FROM AUDFileAnalysisFile WHERE NOT IS_DIRECTORY AND ${CRITERIA} GROUP BY 1', NULL),
    ('AUDCVConfig:cv_id:200301', 'SELECT FILE_EXTENSION, COUNT(*) AS filecount FROM AUDFileAnalysisFile WHERE NOT IS_DIRECTORY '
        || 'GROUP BY FILE_EXTENSION ORDER BY filecount DESC', NULL),
    ('AUDCVConfig:cv_id:200302', 'SELECT COUNT(*) AS filecount, COALESCE(SUM(FILE_SIZE), 0) AS sizesum FROM AUDFileAnalysisFile '
        || 'WHERE CAST(IS_DIRECTORY AS INTEGER) = ${IS_DIRECTORY}', NULL),
    ('AUDCVConfig:cv_id:200303', 'SELECT FILE_OWNER, SUM(FILE_SIZE) AS sizesum FROM AUDFileAnalysisFile WHERE NOT IS_DIRECTORY '
        || 'GROUP BY FILE_OWNER ORDER BY sizesum DESC', NULL)) AS q (P, S, C)
    JOIN UVHValues u ON u.PATTERN = q.P WHERE NOT EXISTS (SELECT 1 FROM AUDSQLQuery a WHERE a.CV_ID = u.GENVALUES);
-- The wizard's directory computers (15026, DirectoryObjectAPI.getObjects and getObjectsCount): the domain's (bound at each
-- DOMAIN_NAME=) computers not deleted, searched by ${SCRITERIA}, a page by NAME (the first ${INNERLIMIT}, of them the last ${LIMIT}).
INSERT INTO AUDSQLQuery (CV_ID, SQL_STRING, COUNT_SQL_STRING, UNION_USED) SELECT u.GENVALUES,
    'SELECT * FROM (SELECT * FROM (${UNION_QUERY}) a ORDER BY NAME DESC ${LIMIT}) b ORDER BY NAME', 'SELECT COUNT(*) FROM ${UNION_COUNT_QUERY} a', TRUE
    FROM UVHValues u WHERE u.PATTERN = 'AUDCVConfig:cv_id:15026' AND NOT EXISTS (SELECT 1 FROM AUDSQLQuery a WHERE a.CV_ID = u.GENVALUES);
INSERT INTO AUDUnionQuery (QUERY_ID, UNION_QUERY, UNION_COUNT_QUERY) SELECT q.QUERY_ID, 'SELECT NAME, CANONICAL_NAME, OBJECT_GUID' || w || ' ORDER BY NAME ${INNERLIMIT}',
    'SELECT OBJECT_GUID' || w FROM (SELECT ' FROM ADSMComputerGeneralDetails WHERE DOMAIN_NAME=? AND IS_DELETED in(0,2) AND ${SCRITERIA}' AS w) x
    JOIN UVHValues u ON u.PATTERN = 'AUDCVConfig:cv_id:15026' JOIN AUDSQLQuery q ON q.CV_ID = u.GENVALUES
    WHERE NOT EXISTS (SELECT 1 FROM AUDUnionQuery a WHERE a.QUERY_ID = q.QUERY_ID);
-- The file analysis reports (FileAnalysisHandler.getFileAnalysisReportIds: 72000-72004), as reports.sql ships report 57, over the
-- scanned files of the domain: the stale files (not read for INPUT_DAYS days), the files' count and size by owner, by extension
-- and by year created, and the folders. In no category of the reports tab (0): the file analysis page opens them. A scan is a
-- snapshot: the period input the report page needs is shipped, no period filters it.
CREATE TEMPORARY TABLE fa_report (ID BIGINT, NAME VARCHAR(250), SEL TEXT, COND TEXT, SORTCOLUMN VARCHAR(100), SORTORDER VARCHAR(10), COLUMNS TEXT[]);
INSERT INTO fa_report VALUES
    (72000, 'Stale_Files', '*', 'NOT IS_DIRECTORY AND LAST_ACCESSED_TIME < EXTRACT(EPOCH FROM NOW()) - 86400 * (SELECT CAST(CONFIGURATION_VALUE AS BIGINT) '
        || 'FROM AUDFileAnalysisConfiguration WHERE CONFIGURATION_NAME = ''INPUT_DAYS'')', 'LAST_ACCESSED_TIME', 'ASC',
        ARRAY['FILE_NAME', 'FILE_LOCATION', 'FILE_OWNER', 'FILE_SIZE', 'LAST_ACCESSED_TIME']),
    (72001, 'Storage_By_Owner', 'FILE_OWNER', 'NOT IS_DIRECTORY', 'FILE_SIZE', 'DESC', ARRAY['FILE_OWNER', 'FILE_COUNT', 'FILE_SIZE']),
    (72002, 'File_Types', 'FILE_EXTENSION', 'NOT IS_DIRECTORY', 'FILE_COUNT', 'DESC', ARRAY['FILE_EXTENSION', 'FILE_COUNT', 'FILE_SIZE']),
    (72003, 'Files_By_Year_Created', 'CAST(EXTRACT(YEAR FROM to_timestamp(CREATED_TIME)) AS BIGINT) AS YEAR_CREATED', 'NOT IS_DIRECTORY', 'YEAR_CREATED', 'ASC',
        ARRAY['YEAR_CREATED', 'FILE_COUNT', 'FILE_SIZE']),
    (72004, 'Folders', '*', 'IS_DIRECTORY', 'FILE_LOCATION', 'ASC', ARRAY['FILE_NAME', 'FILE_LOCATION', 'FILE_OWNER', 'CREATED_TIME', 'LAST_MODIFIED_TIME']);
INSERT INTO AUDReports (AUDIT_REPORT_ID, AUDIT_REPORT_NAME, TITLE, DESCRIPTION, REPORT_CATEGORY_ID, REPORT_CATEGORY_TYPE, IS_CUSTOMIZABLE,
    LICENSE_TYPE, LOGIN_ID, PRIORITY, ACTION_ID, DISPLAY_TYPE, TILE_NAME, IS_INPUT_NEEDED, DOMAIN_DISPLAY_TYPE, REPORT_TYPE)
    SELECT ID, 'adap.AUDReports.audit_report_name.' || NAME, 'adap.AUDReports.audit_report_name.' || NAME, 'adap.AUDReports.audit_report_name.' || NAME,
        0, 1, FALSE, 1, 1, ID, 101, 'table', 'report', TRUE, 'single', 1 FROM fa_report ON CONFLICT DO NOTHING;
INSERT INTO AUDCVConfig (CV_ID, CV_NAME) SELECT ID, NAME FROM fa_report ON CONFLICT DO NOTHING;
INSERT INTO UVHValues (TABLE_NAME, PATTERN, GENVALUES) SELECT 'AUDCVConfig', 'AUDCVConfig:cv_id:' || ID, ID FROM fa_report ON CONFLICT DO NOTHING;
INSERT INTO AUDReportCVMapping (AUDIT_REPORT_ID, CV_ID) SELECT ID, ID FROM fa_report ON CONFLICT DO NOTHING;
CREATE TEMPORARY TABLE view_query AS SELECT ID AS CV, ' FROM (SELECT ' || SEL
    || CASE WHEN SEL = '*' THEN '' ELSE ', COUNT(*) AS FILE_COUNT, SUM(FILE_SIZE) AS FILE_SIZE' END || ' FROM ${TABLE:AUDFileAnalysisFile} WHERE '
    || '(DOMAIN_NAME=''${domainDNSName}'' OR DOMAIN_NAME=''${domainFlatName}'') AND ' || COND || CASE WHEN SEL = '*' THEN '' ELSE ' GROUP BY 1' END
    || ') f WHERE ${SCRITERIA}' AS W, SORTCOLUMN, SORTORDER, COLUMNS FROM fa_report;
SELECT ship_views();
INSERT INTO AUDReportElementMap (AUDIT_REPORT_ID, ELEMENT_ID, PRIORITY_ID, IS_SCHEDULER_INPUT, INPUT_VALUE)
    SELECT ID, 10001, 1, FALSE, 'Last_7_Days' FROM fa_report ON CONFLICT DO NOTHING;
DROP TABLE fa_report;
-- The configuration tab's report profiles (LeftTreeHandler, ReportProfilesHandler.isReportProfileAccessible): a group (tile 5)
-- whose one shown child (615) lists all profiles, and a child per domain category (tile 6000 + its id) that opens its
-- profiles under the domain categories' configuration action (3060).
INSERT INTO AUDLeftTreeComponents (TILE_ID, ACTION_ID, TAB_ID, TILE_NAME, TILE_DISPLAY_NAME, TILE_HEADING, TILE_ROUTE_NAME, TILE_MODEL_ID, PARENT_ID, PRIORITY_ID)
    VALUES (5, 3, 4, 'reportProfiles', 'adap.configuration.configure_alerts.report_profiles.text', 'reportProfile', NULL, NULL, 0, 1),
    (615, 3, 4, 'allReportProfiles', 'adap.configuration.tree_component.my_report_profiles', 'reportProfiles', 'config.viewreportprofiles', 'All', 5, 1)
    ON CONFLICT DO NOTHING;
INSERT INTO AUDLeftTreeComponents (TILE_ID, ACTION_ID, TAB_ID, TILE_NAME, TILE_DISPLAY_NAME, TILE_HEADING, TILE_ROUTE_NAME, TILE_MODEL_ID, PARENT_ID, PRIORITY_ID)
    SELECT 6000 + CATEGORY_ID, 3060, 4, 'reportProfiles' || CATEGORY_ID, CATEGORY_NAME, 'reportProfiles', 'config.viewreportprofiles',
        '${CATEGORY_ID:' || CATEGORY_ID || '}', 5, 1 + CATEGORY_ID FROM AUDCategories WHERE CATEGORY_TYPE = 1 ON CONFLICT DO NOTHING;
INSERT INTO UVHValues (TABLE_NAME, PATTERN, GENVALUES) SELECT 'AUDLeftTreeComponents', 'AUDLeftTreeComponents:tile_id:' || n, n
    FROM unnest(ARRAY[5, 615]) AS n ON CONFLICT DO NOTHING;
SELECT setval(pg_get_serial_sequence('audlefttreecomponents', 'tile_id'), GREATEST(7000, (SELECT MAX(TILE_ID) FROM AUDLeftTreeComponents)));
-- The columns of each audit category's reports (AuditCategoryHandler: a report profile's report, the alert profile's
-- variables and filters): its event table's columns but the row, monitor and record ids (COLUMN_DATA_TYPE 1001 text, 1002 number).
INSERT INTO AUDReportColumns (CATEGORY_ID, COLUMN_NAME, COLUMN_DISPLAY_NAME, COLUMN_DATA_TYPE)
    SELECT c.CATEGORY_ID, upper(t.column_name), 'adap.AUDColumnConfiguration.displayname.' || upper(t.column_name),
        CASE WHEN t.data_type IN ('bigint', 'integer') THEN 1002 ELSE 1001 END
    FROM AUDCategories c JOIN information_schema.columns t ON t.table_name = lower(c.TABLE_NAME) AND t.table_schema = current_schema()
    WHERE upper(t.column_name) NOT IN ('UNIQUE_ID', 'MONITOR_ID', 'RECORD_NUMBER')
        AND NOT EXISTS (SELECT 1 FROM AUDReportColumns r WHERE r.CATEGORY_ID = c.CATEGORY_ID) ORDER BY c.CATEGORY_ID, t.ordinal_position;
-- The report of each WorkGroup default monitor (events_seed.sql), as AudMonitorReportHandler makes a saved profile's: the
-- monitor's rows of its category table over the period input, a view of the category's report columns (their table the
-- category's, which the alert details read), and the monitor-to-report link that the alert details follow. Shipped once.
CREATE TEMPORARY TABLE seed_monitor_report AS SELECT m.MONITOR_ID, m.MONITOR_NAME, m.MONITOR_DESCRIPTION, m.MONITOR_TYPE, m.DOMAIN_NAME,
    m.CATEGORY_ID, c.TABLE_NAME, nextval(pg_get_serial_sequence('audreports', 'audit_report_id')) AS REPORT_ID,
    nextval(pg_get_serial_sequence('audcvconfig', 'cv_id')) AS CV_ID,
    ' FROM ${TABLE:' || c.TABLE_NAME || '} WHERE MONITOR_ID = ' || m.MONITOR_ID || ' AND TIME_GENERATED >= ${FROM} AND TIME_GENERATED <= ${TO} AND ${SCRITERIA}' AS ROWS_SQL
    FROM AUDMonitor m JOIN AUDCategories c ON c.CATEGORY_ID = m.CATEGORY_ID WHERE m.DOMAIN_NAME = 'WorkGroup' AND NOT m.IS_CUSTOM_PROFILE
    AND NOT EXISTS (SELECT 1 FROM AUDMonitorReportMap r WHERE r.MONITOR_ID = m.MONITOR_ID);
INSERT INTO AUDReports (AUDIT_REPORT_ID, AUDIT_REPORT_NAME, TITLE, DESCRIPTION, SQL_STRING, REPORT_CATEGORY_ID, REPORT_CATEGORY_TYPE, IS_CUSTOMIZABLE,
    LICENSE_TYPE, REPORT_TYPE, DISPLAY_TYPE, TILE_NAME, IS_INPUT_NEEDED)
    SELECT REPORT_ID, MONITOR_NAME, MONITOR_NAME || ' in ' || DOMAIN_NAME, MONITOR_DESCRIPTION,
    'SELECT * FROM ${TABLE:' || TABLE_NAME || '} WHERE MONITOR_ID = ' || MONITOR_ID, 1, MONITOR_TYPE, FALSE, 1, 1, 'table', 'report', TRUE FROM seed_monitor_report;
INSERT INTO AUDReportElementMap (AUDIT_REPORT_ID, ELEMENT_ID, PRIORITY_ID, IS_SCHEDULER_INPUT, INPUT_VALUE)
    SELECT REPORT_ID, 10001, 1, FALSE, 'Last_7_Days' FROM seed_monitor_report;
INSERT INTO AUDCVConfig (CV_ID, CV_NAME) SELECT CV_ID, MONITOR_NAME FROM seed_monitor_report;
INSERT INTO AUDReportCVMapping (AUDIT_REPORT_ID, CV_ID) SELECT REPORT_ID, CV_ID FROM seed_monitor_report;
INSERT INTO AUDTableViewConfig (CV_ID, SORTCOLUMN, SORTORDER, PAGELENGTH, EMPTY_TABLE_MESSAGE)
    SELECT CV_ID, 'TIME_GENERATED', 'DESC', 25, 'adap.AudMonitorReportHandler.No_Result_Found' FROM seed_monitor_report;
INSERT INTO AUDSQLQuery (CV_ID, SQL_STRING, COUNT_SQL_STRING, DE_ENABLED)
    SELECT CV_ID, 'SELECT ${COLUMNS}' || ROWS_SQL || ' ${ORDER_BY} ${LIMIT}', 'SELECT COUNT(*)' || ROWS_SQL, FALSE FROM seed_monitor_report;
INSERT INTO AUDColumnConfiguration (CV_ID, COLUMNALIAS, DISPLAYNAME, TABLEALIAS, VIEWNAME, COLUMNINDEX, DEFAULTCOLUMNINDEX, VISIBLE, DATE_FORMAT)
    SELECT s.CV_ID, r.COLUMN_NAME, r.COLUMN_DISPLAY_NAME, s.TABLE_NAME, 'isData', i - 1, i - 1, TRUE,
    CASE WHEN r.COLUMN_NAME = 'TIME_GENERATED' THEN 'yyyy-MM-dd HH:mm:ss' END
    FROM seed_monitor_report s CROSS JOIN LATERAL (SELECT COLUMN_NAME, COLUMN_DISPLAY_NAME, row_number() OVER (ORDER BY COLUMN_ID) AS i
    FROM AUDReportColumns WHERE CATEGORY_ID = s.CATEGORY_ID) r;
INSERT INTO AUDMonitorReportMap (MONITOR_ID, AUDIT_REPORT_ID) SELECT MONITOR_ID, REPORT_ID FROM seed_monitor_report;
DROP TABLE seed_monitor_report;
-- The event variables of each audit category, which an exclusion rule names (GlobalExcludeConfigHandler): those its events map.
INSERT INTO AUDCategoryVariables (CATEGORY_ID, VARIABLE_ID) SELECT DISTINCT CATEGORY_ID, VARIABLE_ID FROM AUDEvtVarActionMapping ON CONFLICT DO NOTHING;
-- A technician's role mapping goes with its sign-in (TechnicianHandler.deleteUser deletes the user only).
DO $$ BEGIN
    ALTER TABLE ADAPUserRoleMapping ADD CONSTRAINT ADAPUserRoleMapping_LOGIN_FK FOREIGN KEY (LOGIN_ID) REFERENCES AaaLogin ON DELETE CASCADE NOT VALID;
EXCEPTION WHEN duplicate_object THEN NULL; END $$;
-- Technicians that are a directory group or OU (TechnicianHandler: the top level, its OU delegations).
CREATE TABLE IF NOT EXISTS AUDTechnicianTopLevelConfig (UNIQUE_ID BIGSERIAL PRIMARY KEY, OBJECT_GUID VARCHAR(250), OBJECT_CLASS VARCHAR(100),
    DOMAIN_NAME VARCHAR(250), DESCRIPTION VARCHAR(250), STATUS VARCHAR(50), ROLE_ID BIGINT, DELEGATED_DOMAIN TEXT);
CREATE TABLE IF NOT EXISTS ADAPTopLevelOUDelegation (UNIQUE_ID BIGINT NOT NULL, DELEGATED_DOMAIN VARCHAR(250) NOT NULL, OU_GUID VARCHAR(100) NOT NULL,
    OU_DN TEXT, IS_CHILD_OU_OBJ_INCLUEDED BOOLEAN, PRIMARY KEY (UNIQUE_ID, DELEGATED_DOMAIN, OU_GUID));

-- The event fetch interval (minutes) of each kind of machine (ServerEventFetch; 30 where a kind has no row).
CREATE TABLE IF NOT EXISTS AUDFetchInterval (TYPE_ID BIGSERIAL PRIMARY KEY, MACHINE_TYPE BIGINT, COMPUTER_TYPE VARCHAR(100),
    AGENT_INTERVAL BIGINT, AGENTLESS_INTERVAL BIGINT, REAL_TIME BOOLEAN, AGENT_REAL_TIME BOOLEAN, AGENT_AVAIL BOOLEAN);

-- The administrator's home dashboard (LayoutBean), which users without one of their own see.
INSERT INTO ADSLayout (USER_ID, LAYOUT_NAME) SELECT 1, 'admp.home.layout.name.default_layout'
    WHERE NOT EXISTS (SELECT 1 FROM ADSLayout WHERE USER_ID = 1);
-- Its tabs by the ids HomeConfigHandler knows them by (TabList: 1 the graphs, 2 the summary) and a container per shipped
-- home graph (AUDHomeGraphs, in their order, two to a row), named by the graph's title, showing the component whose id is the
-- graph's (GraphUtil.getHomeGraphModel).
INSERT INTO ADSLayoutTabs (TAB_ID, LAYOUT_ID, TAB_NAME, PRIORITY) SELECT t.ID, l.LAYOUT_ID, t.NAME, t.ID FROM ADSLayout l,
    (VALUES (1, 'admp.home.layout.tab_name.dashboard'), (2, 'admp.home.layout.tab_name.summary')) AS t (ID, NAME)
    WHERE l.LAYOUT_NAME = 'admp.home.layout.name.default_layout' ON CONFLICT DO NOTHING;
SELECT setval(pg_get_serial_sequence('adslayouttabs', 'tab_id'), GREATEST(2, (SELECT MAX(TAB_ID) FROM ADSLayoutTabs)));
INSERT INTO ADSLayoutComponents (COMPONENT_ID, COMPONENT_NAME) SELECT o.GRAPH_OPT_ID, o.GRAPH_NAME
    FROM AUDHomeGraphs g JOIN AUDGraphOptions o ON o.GRAPH_OPT_ID = g.GRAPH_OPT_ID ON CONFLICT DO NOTHING;
SELECT setval(pg_get_serial_sequence('adslayoutcomponents', 'component_id'), GREATEST(1, (SELECT MAX(COMPONENT_ID) FROM ADSLayoutComponents)));
INSERT INTO ADSLayoutContainers (LAYOUT_ID, CONTAINER_NAME) SELECT l.LAYOUT_ID, o.GRAPH_TITLE
    FROM ADSLayout l, AUDHomeGraphs g JOIN AUDGraphOptions o ON o.GRAPH_OPT_ID = g.GRAPH_OPT_ID
    WHERE l.LAYOUT_NAME = 'admp.home.layout.name.default_layout' AND NOT EXISTS (SELECT 1 FROM ADSLayoutContainers c
        WHERE c.LAYOUT_ID = l.LAYOUT_ID AND c.CONTAINER_NAME = o.GRAPH_TITLE) ORDER BY g.PRIORITY_ID;
INSERT INTO ADSContainerVsComponent (CONTAINER_ID, COMPONENT_ID) SELECT c.CONTAINER_ID, g.GRAPH_OPT_ID
    FROM ADSLayoutContainers c JOIN ADSLayout l ON l.LAYOUT_ID = c.LAYOUT_ID JOIN AUDGraphOptions o ON o.GRAPH_TITLE = c.CONTAINER_NAME
    JOIN AUDHomeGraphs g ON g.GRAPH_OPT_ID = o.GRAPH_OPT_ID WHERE l.LAYOUT_NAME = 'admp.home.layout.name.default_layout' ON CONFLICT DO NOTHING;
INSERT INTO ADSTabVsContainer (TAB_ID, CONTAINER_ID, COLUMN_INDEX, ROW_INDEX, WIDTH) SELECT 1, x.CONTAINER_ID, 0, g.PRIORITY_ID, 50
    FROM ADSContainerVsComponent x JOIN ADSLayoutContainers c ON c.CONTAINER_ID = x.CONTAINER_ID JOIN ADSLayout l ON l.LAYOUT_ID = c.LAYOUT_ID
    JOIN AUDHomeGraphs g ON g.GRAPH_OPT_ID = x.COMPONENT_ID WHERE l.LAYOUT_NAME = 'admp.home.layout.name.default_layout' ON CONFLICT DO NOTHING;
-- The self-service home layout (GetReportDataModel): a tab of report containers (user, audit and enrollment reports), each
-- showing its component, whose ReportCountsDataProvider counts the reports of that kind.
INSERT INTO ADSLayout (USER_ID, LAYOUT_NAME) SELECT 1, 'adssp.home.layout.name.default_layout'
    WHERE NOT EXISTS (SELECT 1 FROM ADSLayout WHERE USER_ID = 1 AND LAYOUT_NAME = 'adssp.home.layout.name.default_layout');
INSERT INTO ADSLayoutTabs (LAYOUT_ID, TAB_NAME, PRIORITY) SELECT l.LAYOUT_ID, 'adssp.home.layout.tab_name.reports', 1 FROM ADSLayout l
    WHERE l.LAYOUT_NAME = 'adssp.home.layout.name.default_layout' AND NOT EXISTS (SELECT 1 FROM ADSLayoutTabs t WHERE t.LAYOUT_ID = l.LAYOUT_ID);
INSERT INTO ADSLayoutContainers (LAYOUT_ID, CONTAINER_NAME) SELECT l.LAYOUT_ID, 'adssp.home.layout.container_name.' || k.KIND
    FROM ADSLayout l, (VALUES ('user_reports'), ('audit_reports'), ('enrollment_reports')) AS k (KIND)
    WHERE l.LAYOUT_NAME = 'adssp.home.layout.name.default_layout' AND NOT EXISTS (SELECT 1 FROM ADSLayoutContainers c
        WHERE c.LAYOUT_ID = l.LAYOUT_ID AND c.CONTAINER_NAME = 'adssp.home.layout.container_name.' || k.KIND);
INSERT INTO ADSLayoutComponents (COMPONENT_NAME, DATA_PROVIDER_CLASS)
    SELECT 'adssp.home.layout.component_name.' || k.KIND, 'com.adventnet.sym.adsm.common.webclient.api.reports.ReportCountsDataProvider'
    FROM (VALUES ('user_reports'), ('audit_reports'), ('enrollment_reports')) AS k (KIND)
    WHERE NOT EXISTS (SELECT 1 FROM ADSLayoutComponents c WHERE c.COMPONENT_NAME = 'adssp.home.layout.component_name.' || k.KIND);
INSERT INTO ADSContainerVsComponent (CONTAINER_ID, COMPONENT_ID) SELECT c.CONTAINER_ID, p.COMPONENT_ID
    FROM ADSLayoutContainers c JOIN ADSLayout l ON l.LAYOUT_ID = c.LAYOUT_ID
    JOIN ADSLayoutComponents p ON p.COMPONENT_NAME = replace(c.CONTAINER_NAME, 'container_name', 'component_name')
    WHERE l.LAYOUT_NAME = 'adssp.home.layout.name.default_layout' ON CONFLICT DO NOTHING;
INSERT INTO ADSTabVsContainer (TAB_ID, CONTAINER_ID, ROW_INDEX) SELECT t.TAB_ID, c.CONTAINER_ID, c.CONTAINER_ID
    FROM ADSLayoutTabs t JOIN ADSLayoutContainers c ON c.LAYOUT_ID = t.LAYOUT_ID JOIN ADSLayout l ON l.LAYOUT_ID = t.LAYOUT_ID
    WHERE l.LAYOUT_NAME = 'adssp.home.layout.name.default_layout' ON CONFLICT DO NOTHING;

-- The configuration pages' actions that TDConstants looks up by pattern (audit actions of domain/file server
-- categories, file integrity monitoring, and the member servers, workstations, event collectors and WorkGroup computers
-- whose events ServerConfigHandler collects), with the admin role's full access (32) to them.
INSERT INTO ADAPUserRoleActions (ACTION_ID, ACTION_NAME, PARENT_ID, PRIORITY_ID) VALUES (3060, 'Advanced Configuration', 3, 3060),
    (3152, 'Configure File Servers', 3, 3152), (3155, 'Configure File Integrity Monitoring', 3, 3155),
    (3151, 'Configure Member Servers', 3, 3151), (3153, 'Configure Workstations', 3, 3153),
    (3154, 'Configure Event Collectors', 3, 3154), (3158, 'Configure WorkGroup Computers', 3, 3158) ON CONFLICT DO NOTHING;
INSERT INTO UVHValues (TABLE_NAME, PATTERN, GENVALUES) SELECT 'ADAPUserRoleActions', 'ADAPUserRoleActions:action_id:' || ACTION_ID, ACTION_ID
    FROM ADAPUserRoleActions WHERE ACTION_ID IN (3060, 3152, 3155, 3151, 3153, 3154, 3158) ON CONFLICT DO NOTHING;
INSERT INTO ADAPRoleActionMapping (ROLE_ID, ACTION_ID, ACCESS_TYPE) SELECT 1, ACTION_ID, 32 FROM ADAPUserRoleActions
    WHERE ACTION_ID IN (3060, 3152, 3155, 3151, 3153, 3154, 3158) ON CONFLICT DO NOTHING;
SELECT setval(pg_get_serial_sequence('adapuserroleactions', 'action_id'), GREATEST(3158, (SELECT MAX(ACTION_ID) FROM ADAPUserRoleActions)));
-- The actions that the role form leaves out of its tree (ADAPUserActionsHandler.getActionDetails looks them up by pattern);
-- granted to no role.
INSERT INTO ADAPUserRoleActions (ACTION_ID, ACTION_NAME, PARENT_ID, PRIORITY_ID) SELECT n, 'Action ' || n, 0, n FROM unnest(ARRAY[7, 128, 3031, 3040, 3068]) AS n
    ON CONFLICT DO NOTHING;
INSERT INTO UVHValues (TABLE_NAME, PATTERN, GENVALUES) SELECT 'ADAPUserRoleActions', 'ADAPUserRoleActions:action_id:' || n, n
    FROM unnest(ARRAY[7, 128, 3031, 3040, 3068]) AS n ON CONFLICT DO NOTHING;
-- The alert mails' settings (AlertMeHandler.isAuthorized), with the admin role's full access.
INSERT INTO ADAPUserRoleActions (ACTION_ID, ACTION_NAME, PARENT_ID, PRIORITY_ID) VALUES (3034, 'Mail Settings', 2, 3034) ON CONFLICT DO NOTHING;
INSERT INTO UVHValues (TABLE_NAME, PATTERN, GENVALUES) VALUES ('ADAPUserRoleActions', 'ADAPUserRoleActions:action_id:3034', 3034) ON CONFLICT DO NOTHING;
INSERT INTO ADAPRoleActionMapping (ROLE_ID, ACTION_ID, ACCESS_TYPE) VALUES (1, 3034, 32) ON CONFLICT DO NOTHING;

-- Settings of the home dashboard (ADSMPersUtil.getDashboardParameter): how often (minutes) its graphs refresh.
CREATE TABLE IF NOT EXISTS AUDDashboardParams (PARAM_ID BIGSERIAL, PARAM_NAME VARCHAR(250) PRIMARY KEY, PARAM_VALUE VARCHAR(1000));
INSERT INTO AUDDashboardParams (PARAM_NAME, PARAM_VALUE) VALUES ('HOME_GRAPH_REFRESH_RATE', '60') ON CONFLICT DO NOTHING;
-- The server and file server pages warn where the audit policy or object level auditing is not set, and the domain page where
-- the domain's account is privileged (ReportAlertSettingsUtil turns each off).
INSERT INTO AUDAlertParams (PARAM_NAME, PARAM_VALUE) VALUES ('AUDIT_POLICY_ALERT', 'true'), ('OBJECT_LEVEL_AUDITING_ALERT', 'true'),
    ('PRIVILEGED_DOMAIN_USER_ALERT', 'true') ON CONFLICT DO NOTHING;
-- No ticketing tool is configured until its page sets one (the alert profile page reads the flag).
INSERT INTO AUDAlertParams (PARAM_NAME, PARAM_VALUE) VALUES ('IS_TICKET_TOOL_CONFIGURE', 'false') ON CONFLICT DO NOTHING;
-- The directory reports leave deleted objects out until the settings page shows them (SHOW_DELETED_OBJECTS).
INSERT INTO SystemParams (PARAM_NAME, PARAM_VALUE) VALUES ('SHOW_DELETED_OBJECTS', 'false') ON CONFLICT DO NOTHING;

-- The directory's users and groups as last synchronised (the searches read them with the computers of auditing_nz.sql).
CREATE TABLE IF NOT EXISTS ADSMUserGeneralDetails (OBJECT_GUID VARCHAR(100) PRIMARY KEY, NAME VARCHAR(250), CANONICAL_NAME VARCHAR(1000),
    COMMON_NAME VARCHAR(250), DISTINGUISHED_NAME VARCHAR(1000), DOMAIN_NAME VARCHAR(250), OU_NAME VARCHAR(1000), LOGON_NAME VARCHAR(250),
    PARENT VARCHAR(1000), SID_STRING VARCHAR(250), SAM_ACCOUNT_NAME VARCHAR(250), FIRST_NAME VARCHAR(250), LAST_NAME VARCHAR(250),
    INITIAL VARCHAR(50), EMAIL_ADDRESS VARCHAR(250), MOBILE_NUMBER VARCHAR(100), DESCRIPTION VARCHAR(1000), DISPLAY_NAME VARCHAR(250),
    ACCOUNT_STATUS VARCHAR(100), COMPANY VARCHAR(250), IS_DELETED INTEGER DEFAULT 0, MANAGER VARCHAR(1000), WHEN_CHANGED BIGINT);
CREATE TABLE IF NOT EXISTS ADSMGroupGeneralDetails (OBJECT_GUID VARCHAR(100) PRIMARY KEY, CANONICAL_NAME VARCHAR(1000), NAME VARCHAR(250),
    COMMON_NAME VARCHAR(250), DISTINGUISHED_NAME VARCHAR(1000), GROUP_TYPE VARCHAR(100), GROUP_SCOPE VARCHAR(100), SID_STRING VARCHAR(250),
    DOMAIN_NAME VARCHAR(250), OU_NAME VARCHAR(1000), IS_DELETED INTEGER DEFAULT 0, WHEN_CHANGED BIGINT, SAM_ACCOUNT_NAME VARCHAR(250));

-- Archived event tables: what each category keeps (AUDBackupDataConfig) and each dumped table file (BackupTableUtil).
CREATE TABLE IF NOT EXISTS AUDBackupDataConfig (TABLE_NAME VARCHAR(100) PRIMARY KEY, TIME_PERIOD BIGINT, IS_BACKUP BOOLEAN DEFAULT FALSE,
    CATEGORY_DISPLAY_NAME VARCHAR(250), IMPORTLOG_TABLE VARCHAR(100), COLD_PERIOD BIGINT, FROZEN_PERIOD BIGINT, LIVE_RANGE BIGINT,
    COLD_RANGE BIGINT, FROZEN_RANGE BIGINT, IS_PURGE_AGREED BOOLEAN DEFAULT FALSE);
-- One row per audit category with an event table: its rotated tables (AUDMetaTable) older than 90 days (ranges: 0 days, 1 months,
-- 2 years) are archived into files kept for ever (FROZEN_PERIOD 99999; -1 would delete them; no cold tier, -1); and the imported
-- logs' row (importedevt, IMPORTLOG_TABLE), off (-1). The archive task waits ARCHIVE_LAPSE_MILLIS between its data engine polls.
INSERT INTO AUDBackupDataConfig (TABLE_NAME, TIME_PERIOD, IS_BACKUP, CATEGORY_DISPLAY_NAME, IMPORTLOG_TABLE, COLD_PERIOD, FROZEN_PERIOD,
    LIVE_RANGE, COLD_RANGE, FROZEN_RANGE) SELECT TABLE_NAME, 90, TRUE, CATEGORY_NAME, FALSE, -1, 99999, 0, 0, 0 FROM AUDCategories
    WHERE TABLE_NAME IS NOT NULL UNION ALL SELECT 'importedevt', -1, FALSE, 'adap.AUDCategories.category_name.imported_evt', TRUE, -1, 99999, 0, 0, 0
    ON CONFLICT DO NOTHING;
INSERT INTO SystemParams (PARAM_NAME, PARAM_VALUE) VALUES ('ARCHIVE_LAPSE_MILLIS', '5000') ON CONFLICT DO NOTHING;
CREATE TABLE IF NOT EXISTS AUDBackUpMetaTable (TABLE_NAME VARCHAR(100) NOT NULL, LOOKUP_TABLENAME VARCHAR(100) PRIMARY KEY, START_TIME BIGINT,
    END_TIME BIGINT, START_INDEX BIGINT, END_INDEX BIGINT, FILE_NAME VARCHAR(1000), BASE_DB_BACKUP_DIRECTORY VARCHAR(1000),
    IS_REGENERATE_DATA BOOLEAN DEFAULT FALSE, IMPORT_TABLE BOOLEAN DEFAULT FALSE, ZIP_SIZE VARCHAR(100), TABLE_SIZE VARCHAR(100),
    STATUS VARCHAR(50), NEW_COL_ADDN_STATUS INTEGER, PASSWORD VARCHAR(250), STATUS_CODE INTEGER, DUMP_TIME BIGINT, LUC_FILE_INDEX_STATE INTEGER);
-- The archiving's one row (BackupTableUtil.getArchiveInfo/changeStatus): days kept, state, last run (0: never), grace days.
CREATE TABLE IF NOT EXISTS AUDArchiveInfo (ARCHIVE_ID INTEGER PRIMARY KEY, NO_OF_DAYS BIGINT, STATUS TEXT, LAST_ARCHIVE_TIME BIGINT,
    GRACE_RETENTION_DAYS INTEGER);
ALTER TABLE AUDArchiveInfo ALTER COLUMN STATUS TYPE TEXT, ALTER COLUMN NO_OF_DAYS TYPE BIGINT;
INSERT INTO AUDArchiveInfo (ARCHIVE_ID, NO_OF_DAYS, LAST_ARCHIVE_TIME, GRACE_RETENTION_DAYS) VALUES (1, 0, 0, 0) ON CONFLICT DO NOTHING;
-- The archive pages (ArchiveUtil; ArchiveMailer's sheet header), by the column aliases their rows carry: a category's tables (55032)
-- and sizes (55033), the deleted archives (56032) and those to be deleted (56033). The column that an archived table's summary
-- groups its rows by (ArchiveCategoryUsage.getSummaryList): the event number, for each archived category's table. The periods the
-- deletion schedule offers (CustomReportUtil.getTimePeriodsEmber): TimeUtil's future ones.
CREATE TEMPORARY TABLE archive_view (ID BIGINT, NAME VARCHAR(250), COLUMNS TEXT[]);
INSERT INTO archive_view VALUES (55032, 'Archive Category Tables', ARRAY['Table Name', 'StartTime', 'EndTime', 'Table Size']),
    (55033, 'Archive Category Size', ARRAY['TYPE', 'NAME', 'SIZE']),
    (56032, 'Deleted Archives', ARRAY['Table Name', 'Start Time', 'End Time', 'Deleted On', 'Deleted By']),
    (56033, 'Archives To Be Deleted', ARRAY['Table Name', 'Start Time', 'End Time', 'Current Size', 'Deletion Scheduled On']);
INSERT INTO AUDCVConfig (CV_ID, CV_NAME) SELECT ID, NAME FROM archive_view ON CONFLICT DO NOTHING;
INSERT INTO UVHValues (TABLE_NAME, PATTERN, GENVALUES) SELECT 'AUDCVConfig', 'AUDCVConfig:cv_id:' || ID, ID FROM archive_view ON CONFLICT DO NOTHING;
INSERT INTO AUDColumnConfiguration (CV_ID, COLUMNALIAS, DISPLAYNAME, VIEWNAME, COLUMNINDEX, DEFAULTCOLUMNINDEX)
    SELECT ID, c, 'adap.AUDColumnConfiguration.displayname.' || replace(c, ' ', '_'), 'isData', i, i
    FROM archive_view, unnest(COLUMNS) WITH ORDINALITY AS col (c, i) WHERE NOT EXISTS (SELECT 1 FROM AUDColumnConfiguration a WHERE a.CV_ID = archive_view.ID);
DROP TABLE archive_view;
CREATE TABLE IF NOT EXISTS AUDArchiveSummaryColumns (TABLE_NAME VARCHAR(100) NOT NULL, COLUMN_NAME VARCHAR(100) NOT NULL, PRIMARY KEY (TABLE_NAME, COLUMN_NAME));
INSERT INTO AUDArchiveSummaryColumns (TABLE_NAME, COLUMN_NAME) SELECT TABLE_NAME, 'EVENT_NUMBER' FROM AUDBackupDataConfig WHERE IS_BACKUP ON CONFLICT DO NOTHING;
CREATE TABLE IF NOT EXISTS AUDFutureTimePeriodLists (TIME_PERIOD_ID BIGSERIAL PRIMARY KEY, TIME_PERIOD VARCHAR(100), TIME_DISPLAY_NAME VARCHAR(250));
INSERT INTO AUDFutureTimePeriodLists (TIME_PERIOD_ID, TIME_PERIOD, TIME_DISPLAY_NAME) SELECT i, p, 'adap.AudSelectElementAttr.client_value.' || p
    FROM unnest(ARRAY['Next_24_Hours', 'Next_7_Days', 'Next_30_Days']) WITH ORDINALITY AS t (p, i) ON CONFLICT DO NOTHING;
-- Settings of the reports by name (TimeUtil: FIRST_DAY_OF_WEEK, Sunday where absent).
CREATE TABLE IF NOT EXISTS AUDReportParams (PARAM_ID BIGSERIAL, PARAM_NAME VARCHAR(250) PRIMARY KEY, PARAM_VALUE VARCHAR(1000));

-- The row actions of the web client's tables (EmberTableConfig): each action, and which table view (TABLE_VIEW_ID) offers it.
CREATE TABLE IF NOT EXISTS EmberTableActionsList (ACTION_ID BIGSERIAL PRIMARY KEY, ACTION_TYPE VARCHAR(100), ACTION_NAME VARCHAR(250),
    METHOD_NAME VARCHAR(250), DEFAULT_METHOD_VALUE VARCHAR(250), TOOLTIP_NAME VARCHAR(250), DEFAULT_TOOLTIP_VALUE VARCHAR(250));
CREATE TABLE IF NOT EXISTS EmberTableActionsMapping (TABLE_ID BIGINT NOT NULL, ACTION_ID BIGINT NOT NULL REFERENCES EmberTableActionsList
    ON DELETE CASCADE, METHOD_VALUE VARCHAR(250), TOOLTIP_VALUE VARCHAR(250), PRIMARY KEY (TABLE_ID, ACTION_ID));

-- The cloud analyser's policy severities, types, classes and categories, which its enums (asa.policyengine.models) look
-- up by name when they load.
CREATE TABLE IF NOT EXISTS AsaPolicySeverity (POLICY_SEVERITY_ID BIGINT PRIMARY KEY, SEVERITY_LEVEL VARCHAR(50) NOT NULL);
CREATE TABLE IF NOT EXISTS AsaPolicyType (POLICY_TYPE_ID BIGINT PRIMARY KEY, TYPE_NAME VARCHAR(50) NOT NULL);
CREATE TABLE IF NOT EXISTS AsaPolicyClass (POLICY_CLASS_ID BIGINT PRIMARY KEY, CLASS_NAME VARCHAR(50) NOT NULL);
CREATE TABLE IF NOT EXISTS AsaPolicyCategory (POLICY_CATEGORY_ID BIGINT PRIMARY KEY, CATEGORY_NAME VARCHAR(50) NOT NULL);
INSERT INTO AsaPolicySeverity VALUES (1, 'LOW'), (2, 'MEDIUM'), (3, 'HIGH'), (4, 'CRITICAL'), (5, 'INFORMATIONAL') ON CONFLICT DO NOTHING;
INSERT INTO AsaPolicyType VALUES (1, 'ANOMALY'), (2, 'ATTACK_PATH'), (3, 'AUDIT_EVENT'), (4, 'CONFIG'), (5, 'NETWORK'),
    (6, 'WORKLOAD_INCIDENT'), (7, 'WORKLOAD_VULNERABILITY'), (8, 'IAM') ON CONFLICT DO NOTHING;
INSERT INTO AsaPolicyClass VALUES (1, 'BEHAVIORAL'), (2, 'EXPOSURE'), (3, 'NETWORK_PROTECTION'), (4, 'PRIVILEGED_ACTIVITY_MONITORING'),
    (5, 'RUNTIME_INCIDENT'), (6, 'VULNERABILITIES') ON CONFLICT DO NOTHING;
INSERT INTO AsaPolicyCategory VALUES (1, 'INCIDENT'), (2, 'RISK') ON CONFLICT DO NOTHING;

-- The cloud pages' queries (CMClientUtil, QueryBuilderUtil fills ${COLUMNS}, ${FILTER}, ${SCRITERIA}, ${ORDER_BY}, ${LIMIT}):
-- the dashboard's urgent (critical or high) alert counts over the inventory's resources, and one asset's alerts.
INSERT INTO AUDSQLQuery (CV_ID, SQL_STRING, COUNT_SQL_STRING) SELECT u.GENVALUES, q.S, q.C FROM (VALUES
    ('AUDCVConfig:cv_id:708016', 'SELECT COUNT(CASE WHEN s.SEVERITY_LEVEL IN (''CRITICAL'', ''HIGH'') THEN 1 END) AS TOTAL_COUNT, '
        || 'COUNT(CASE WHEN g.CATEGORY_NAME = ''INCIDENT'' THEN 1 END) AS INCIDENT_COUNT, '
        || 'COUNT(CASE WHEN t.TYPE_NAME = ''CONFIG'' AND s.SEVERITY_LEVEL IN (''CRITICAL'', ''HIGH'') THEN 1 END) AS MISCONF_COUNT, '
        || 'COUNT(CASE WHEN k.CLASS_NAME = ''EXPOSURE'' AND s.SEVERITY_LEVEL IN (''CRITICAL'', ''HIGH'') THEN 1 END) AS EXPOSURE_COUNT '
        || 'FROM ASAAlerts JOIN AsaResources ON AsaResources.UNIQUE_ID = ASAAlerts.RESOURCE_ID '
        || 'LEFT JOIN AsaCloudProvider ON AsaCloudProvider.CLOUD_PROVIDER_ID = AsaResources.CLOUD_PROVIDER_ID '
        || 'LEFT JOIN AsaResourceType ON AsaResourceType.RESOURCE_TYPE_ID = AsaResources.RESOURCE_TYPE_ID '
        || 'LEFT JOIN AsaPolicySeverity s ON s.POLICY_SEVERITY_ID = ASAAlerts.POLICY_SEVERITY '
        || 'LEFT JOIN AsaPolicyType t ON t.POLICY_TYPE_ID = ASAAlerts.POLICY_TYPE '
        || 'LEFT JOIN AsaPolicyClass k ON k.POLICY_CLASS_ID = ASAAlerts.POLICY_CLASS '
        || 'LEFT JOIN AsaPolicyCategory g ON g.POLICY_CATEGORY_ID = ASAAlerts.POLICY_CATEGORY WHERE ${FILTER}', NULL),
    ('AUDCVConfig:cv_id:700006', 'SELECT ${COLUMNS} FROM ASAAlerts WHERE ${SCRITERIA} ${ORDER_BY} ${LIMIT}',
        'SELECT COUNT(*) AS COUNT FROM ASAAlerts WHERE ${SCRITERIA}')) AS q (P, S, C)
    JOIN UVHValues u ON u.PATTERN = q.P WHERE NOT EXISTS (SELECT 1 FROM AUDSQLQuery a WHERE a.CV_ID = u.GENVALUES);
INSERT INTO AUDColumnConfiguration (CV_ID, COLUMNALIAS, DISPLAYNAME, TABLEALIAS, VIEWNAME, TRANSFORMER, COLUMNINDEX, DEFAULTCOLUMNINDEX, MANDATORY)
    SELECT u.GENVALUES, c.A, c.D, 'ASAAlerts', 'isData', 'com.adventnet.client.components.table.web.DefaultTransformer', c.I, c.I, c.I = 1
    FROM UVHValues u, (VALUES ('ALERT_NAME', 'adap.asa.alert_name', 1),
        ('POLICY_NAME', 'adap.asa.policy_name', 2), ('POLICY_SEVERITY', 'adap.asa.severity', 3), ('RESOURCE_NAME', 'adap.asa.resource_name', 4),
        ('TIME_GENERATED', 'adap.asa.time_generated', 5)) AS c (A, D, I)
    WHERE u.PATTERN = 'AUDCVConfig:cv_id:700006' AND NOT EXISTS (SELECT 1 FROM AUDColumnConfiguration x WHERE x.CV_ID = u.GENVALUES);

-- The agents installed on computers (AgentInstallTaskUtil adds them; AgentDataHandler caches each agent's id at load).
CREATE TABLE IF NOT EXISTS AUDAgentMSIDetails (AGENT_MSI_ID BIGSERIAL PRIMARY KEY, COMPUTER_ID BIGINT, LAST_SYNCH_TIME BIGINT,
    AGENT_NAME VARCHAR(250), AGENT_STATUS VARCHAR(50), INSTALL_STATUS BOOLEAN DEFAULT FALSE, INSTALL_UNINSTALL_STATUS VARCHAR(1000),
    INSTALLATION_TIME BIGINT, INSTALLED_VERSION VARCHAR(50), AGENT_UID BIGINT, AGENT_AUTHENTICATION_ID VARCHAR(250),
    OBJECT_GUID VARCHAR(100), SERVER_DNS_NAME VARCHAR(250), DOMAIN_NAME VARCHAR(250), RETRY_COUNT BIGINT, LAST_TRIED_TIME BIGINT,
    MACHINE_TYPE BIGINT, AGENT_ACTION INTEGER, JOB_STATUS INTEGER, MACHINE_TYPE_LONG BIGINT, IS_MAC BOOLEAN DEFAULT FALSE);

-- Usage counts of the pages and reports (ADAPUrlClicksHandler): a feature's URL (or report UVH pattern) and its clicks.
CREATE TABLE IF NOT EXISTS ADAPReportURLClicks (
    URL_ID BIGSERIAL PRIMARY KEY,
    FEATURE_ID BIGINT,
    URL_STRING VARCHAR(1000),
    PARAMETER_NAME VARCHAR(250),
    UVH_VALUE VARCHAR(250),
    NO_OF_CLICKS BIGINT DEFAULT 0,
    TABLE_NAME VARCHAR(250),
    DISPLAY_NAME VARCHAR(250)
);

-- The workflow providers a self-service policy hands an action to (WorkflowConfigHandler, WFGroupSubscription):
-- one row a provider action; WFRequestDetails.WF_PROVIDER_ACTION_ID names it.
CREATE TABLE IF NOT EXISTS WFProviderActionConfig (WF_PROVIDER_ACTION_ID BIGSERIAL PRIMARY KEY, POLICY_ID BIGINT,
    REQUEST_ACTION VARCHAR(250), PROVIDER_CLASS VARCHAR(500), PROVIDER_ACTION_CLASS VARCHAR(500));
-- The user's lockoutTime and pwdLastSet as last synchronised (directory times; 0 or none: not locked out / not set) and the DN of
-- the password settings object that applies to the user (msDS-ResultantPSO); the self-service scheduled reports read them.
ALTER TABLE ADSMUserGeneralDetails ADD COLUMN IF NOT EXISTS LOCKOUT_TIME BIGINT;
ALTER TABLE ADSMUserGeneralDetails ADD COLUMN IF NOT EXISTS PWD_LAST_SET BIGINT;
ALTER TABLE ADSMUserGeneralDetails ADD COLUMN IF NOT EXISTS RESULTANT_PSO VARCHAR(1000);

-- The mobile apps a device registers for push notifications with (EnrollUtil.getSQForPushRegisteredDevices: MAPP_ID 1 Android, 2 iOS).
CREATE TABLE IF NOT EXISTS ADSMobileApplications (MAPP_ID BIGINT PRIMARY KEY, PLATFORM VARCHAR(50) NOT NULL);
INSERT INTO ADSMobileApplications (MAPP_ID, PLATFORM) VALUES (1, 'Android'), (2, 'iOS') ON CONFLICT DO NOTHING;

-- Linked-attribute sync (adsync.RangedAttributeSyncImpl, ManagerSyncImpl): each object's sync id (UNIQUE_ID, from
-- ADSMObjectUniqueIdSeq) and its manager's DN in its base table, the contacts, the manager links by sync id and the
-- links queued for removal (a null side matches any object).
CREATE SEQUENCE IF NOT EXISTS ADSMObjectUniqueIdSeq;
ALTER TABLE ADSMUserGeneralDetails ADD COLUMN IF NOT EXISTS UNIQUE_ID BIGINT UNIQUE;
ALTER TABLE ADSMUserGeneralDetails ADD COLUMN IF NOT EXISTS MANAGER_DN VARCHAR(1000);
CREATE TABLE IF NOT EXISTS ADSMContactGeneralDetails (OBJECT_GUID VARCHAR(100) PRIMARY KEY, UNIQUE_ID BIGINT UNIQUE, NAME VARCHAR(250),
    DISTINGUISHED_NAME VARCHAR(1000), DOMAIN_NAME VARCHAR(250), IS_DELETED INTEGER DEFAULT 0, MANAGER VARCHAR(1000), MANAGER_DN VARCHAR(1000));
INSERT INTO ADMPObjects (OBJECT_CLASS, BASE_TABLE_NAME) VALUES ('contact', 'ADSMContactGeneralDetails') ON CONFLICT DO NOTHING;
CREATE TABLE IF NOT EXISTS ADSMLinkedAttrManagerDetails (UNIQUE_ID BIGSERIAL PRIMARY KEY, FRONTLINK_OBJECT_ID BIGINT NOT NULL,
    BACKLINK_OBJECT_ID BIGINT NOT NULL);
CREATE TABLE IF NOT EXISTS ADSMLinkedAttrManagerDeletion (UNIQUE_ID BIGSERIAL PRIMARY KEY, FRONTLINK_OBJECT_ID BIGINT, BACKLINK_OBJECT_ID BIGINT);
-- The users' attributes under the names the self-service code reads (EnrollUtil, ProfileBuilder): DN_STRING and E_MAIL are the
-- DISTINGUISHED_NAME and EMAIL_ADDRESS above; userAccountControl, primaryGroupID and accountExpires (0 or the largest value: never).
ALTER TABLE ADSMUserGeneralDetails ADD COLUMN IF NOT EXISTS DN_STRING VARCHAR(1000) GENERATED ALWAYS AS (DISTINGUISHED_NAME) STORED;
ALTER TABLE ADSMUserGeneralDetails ADD COLUMN IF NOT EXISTS E_MAIL VARCHAR(250) GENERATED ALWAYS AS (EMAIL_ADDRESS) STORED;
ALTER TABLE ADSMUserGeneralDetails ADD COLUMN IF NOT EXISTS USER_ACCOUNT_CONTROL INTEGER;
ALTER TABLE ADSMUserGeneralDetails ADD COLUMN IF NOT EXISTS PRIMARY_GROUP_ID INTEGER;
ALTER TABLE ADSMUserGeneralDetails ADD COLUMN IF NOT EXISTS ACCOUNT_EXPIRY_DATE BIGINT;
-- The user's last logon, in milliseconds (RestrictUsersHandler.unRestrict lets back inactive users who logged on since).
ALTER TABLE ADSMUserGeneralDetails ADD COLUMN IF NOT EXISTS LAST_LOGON_TIMESTAMP BIGINT;
-- The archive log categories (ArchLogCategoryManager): each category's events table, whether it is archived, its search-index folder
-- and index schedule; and the report views of each category.
CREATE TABLE IF NOT EXISTS AUDArchCategory (CATEGORY_ID INTEGER PRIMARY KEY, DISPLAY_NAME VARCHAR(250), CAT_TABLE_NAME VARCHAR(100),
    IS_ARCHIVE_ENABLED BOOLEAN DEFAULT TRUE, PRIORITY_ID INTEGER, BASE_INDEX_PATH VARCHAR(1000), IS_INDEX_SCHEDULE_ENABLED BOOLEAN DEFAULT FALSE,
    MAX_FILE_INDEX_COUNT INTEGER, SCHEDULE_FILE_INDEX_COUNT INTEGER, UNIQUE_FIELD_TYPE INTEGER);
CREATE TABLE IF NOT EXISTS AUDArchViewCategory (VIEW_CATEGORY_ID INTEGER NOT NULL, CATEGORY_ID INTEGER NOT NULL, PRIORITY_ID INTEGER,
    PRIMARY KEY (VIEW_CATEGORY_ID, CATEGORY_ID));
-- The cloud (Azure) archive categories, 31 and 32 (ArchLogCategoryManager.initAzureCategories).
INSERT INTO UVHValues (TABLE_NAME, PATTERN, GENVALUES) VALUES ('AUDArchCategory', 'AUDArchCategory:CATEGORY_ID:31', 31),
    ('AUDArchCategory', 'AUDArchCategory:CATEGORY_ID:32', 32) ON CONFLICT DO NOTHING;
-- The server lists' columns, by the keys of their rows, through ship_columns(): the file server and NAS lists
-- (FileServerConfig/listFileServers) and the workstations (ServerConfig/listWorkstations), ServerConfigAPI.getConfiguredServersEmber's
-- rows, the pick's id first and named by column 2 (selObjNameIndex), searched by the tables of the listing query (an Amazon FSx
-- NAME search goes to its FILESYSTEM_NAME); the event collectors (listECServers), whose time and status the query takes from
-- AUDEvntCollectorDetails; the Synology and QNAP lists, whose rows (SynologyHandler, QnapHandler) no search filters, so no table;
-- the FIM domains (FIMConfigHandler's rows, the domain's id first); and the Isilon wizard's zone picker (IsilonConfig/getClusterZones:
-- AUDIsilonZoneDetails rows, named by column 1, searched by ZONE_FQDN).
CREATE TEMPORARY TABLE view_columns AS SELECT 'AUDCVConfig:cv_id:' || n AS PATTERN, COLS FROM (VALUES
    (ARRAY[15021, 15022, 15023, 18000, 36001, 15048, 56001, 15000], ARRAY['AUDComputerEventRead:COMPUTER_ID', 'ADSMComputerGeneralDetails:OBJECT_GUID',
        'ADSMComputerGeneralDetails:NAME', 'ADSMComputerGeneralDetails:DOMAIN_NAME', 'AUDComputerEventRead:RECENT_EVENT_TIME:TIMESTAMP', ':TIME_PERIOD_TEXT',
        'AUDComputerEventRead:MESSAGE']),
    (ARRAY[15043], ARRAY['AUDComputerEventRead:COMPUTER_ID', 'ADSMComputerGeneralDetails:OBJECT_GUID', 'ADSMComputerGeneralDetails:NAME',
        'ADSMComputerGeneralDetails:DOMAIN_NAME', 'AUDEvntCollectorDetails:RECENT_EVENT_TIME:TIMESTAMP', ':TIME_PERIOD_TEXT', 'AUDEvntCollectorDetails:MESSAGE']),
    (ARRAY[15046, 55200], ARRAY[':COMPUTER_ID', ':OBJECT_GUID', ':NAME', ':DOMAIN_NAME', ':RECENT_EVENT_TIME:TIMESTAMP', ':MESSAGE']),
    (ARRAY[15015], ARRAY['AUDFIMDomainConfiguration:UNIQUE_ID', 'AUDFIMDomainConfiguration:DOMAIN_NAME', ':DOMAIN_CONTROLLERS', ':MEMBER_SERVERS',
        ':WORK_STATIONS', ':GPO_CREATION']),
    (ARRAY[15044], ARRAY['AUDIsilonZoneDetails:ZONE_ID', 'AUDIsilonZoneDetails:ZONE_FQDN', 'AUDIsilonZoneDetails:ZONE_NAME', 'AUDIsilonZoneDetails:PATH']))
    AS v (VIEWS, COLS), unnest(VIEWS) AS n;
SELECT ship_columns();
