-- Rows of the cloud analyser that UVHValues names (runs after core.sql, auditing.sql and webclient.sql, whose tables it
-- fills): the cloud directory types and plans that the Azure tenant sync (AccountSchedulerTask, CDSConstants) looks up by
-- pattern, and the analyser's table views. Each keeps its pattern number as id, as reports.sql does.

-- Cloud directory types (CDSConstants: 1 Azure AD, 2 Office 365, 3 Microsoft API, 4 Office 365 API, all of the default plan;
-- AzureAPI.getOauthUrl reads the sign-in of another plan from the type row of that plan, 5-8) and plans (1 default, 2 GCC,
-- 3 DOD, 4 China, 5 Germany; PLAN_DISPLAY_NAME a resource key). Their sign-in URLs (CDS_LOGIN_URL, AUDCdsUrlDetails)
-- are per installation, as the Azure API URLs are.
CREATE TABLE IF NOT EXISTS AUDCDSTypes (CDSTYPE_ID BIGINT PRIMARY KEY, CDS_NAME VARCHAR(250) NOT NULL, CDS_LOGIN_TYPE VARCHAR(100),
    CDS_LOGIN_URL VARCHAR(2000), PLAN_ID BIGINT);
INSERT INTO AUDCDSTypes (CDSTYPE_ID, CDS_NAME, CDS_LOGIN_TYPE, PLAN_ID) VALUES (1, 'Azure AD', 'oauth', 1), (2, 'Office 365', 'oauth', 1),
    (3, 'Microsoft API', 'oauth', 1), (4, 'Office 365 API', 'oauth', 1), (5, 'Microsoft API GCC', 'oauth', 2),
    (6, 'Microsoft API DoD', 'oauth', 3), (7, 'Microsoft API China', 'oauth', 4), (8, 'Microsoft API Germany', 'oauth', 5) ON CONFLICT DO NOTHING;
INSERT INTO AUDCDSPlanTypes (PLAN_ID, PLAN_NAME, PLAN_DISPLAY_NAME) VALUES (1, 'default', 'Commercial'), (2, 'gcc', 'GCC'), (3, 'dod', 'DoD'),
    (4, 'china', 'China'), (5, 'germany', 'Germany') ON CONFLICT DO NOTHING;
SELECT setval(pg_get_serial_sequence('audcdsplantypes', 'plan_id'), GREATEST(5, (SELECT MAX(PLAN_ID) FROM AUDCDSPlanTypes)));
INSERT INTO UVHValues (TABLE_NAME, PATTERN, GENVALUES) SELECT 'AUDCDSTypes', 'AUDCDSTypes:CDSTYPE_ID:000' || n, n FROM generate_series(1, 4) AS n
    UNION ALL SELECT 'AUDCDSPlanTypes', 'AUDCDSPlanTypes:PLAN_ID:000' || n, n FROM generate_series(1, 5) AS n ON CONFLICT DO NOTHING;

-- The analyser's table views (ASAReportUtil.getTableData, AssetAPI, EmberTableConfig): a view's SQL (AUDSQLQuery, the
-- placeholders that QueryBuilderUtil fills), table settings and columns (COLUMNS: table alias, column and resource key of
-- each, in order; a column starting with '-' is hidden; each a plain cell, as in reports.sql). 700005 asset settings (its columns named in the SQL, the
-- resource name second), 700011 asset policies, 700200 alert profiles with their alert counts, 700201 alerts, 700202 the
-- policies offered to an alert profile, 700203 the alerts of a notification.
CREATE TEMPORARY TABLE asa_view (ID BIGINT, NAME VARCHAR(250), SORTCOLUMN VARCHAR(250), SORTORDER VARCHAR(10), SQL_STRING TEXT,
    COUNT_SQL TEXT, COLUMNS TEXT[]);
INSERT INTO asa_view VALUES
    (700005, 'Cloud Asset Details', 'RESOURCE_NAME', 'ASC', 'SELECT AsaResources.UNIQUE_ID, AsaResources.RESOURCE_ID, AsaResources.RESOURCE_NAME, '
        || 'AsaResourceType.RESOURCE_TYPE_NAME, AsaCloudProvider.CLOUD_PROVIDER_NAME, AsaAccountConfiguration.ACCOUNT_NAME, '
        || 'AsaAccountConfiguration.ACCOUNT_DISPLAY_NAME, AsaResources.REGION_CODE, AsaResources.TABLE_NAME FROM AsaResources '
        || 'LEFT JOIN AsaResourceType ON AsaResourceType.RESOURCE_TYPE_ID = AsaResources.RESOURCE_TYPE_ID '
        || 'LEFT JOIN AsaCloudProvider ON AsaCloudProvider.CLOUD_PROVIDER_ID = AsaResources.CLOUD_PROVIDER_ID '
        || 'JOIN AsaAccountConfiguration ON AsaAccountConfiguration.ACCOUNT_ID = AsaResources.ACCOUNT_ID WHERE ${SCRITERIA}', NULL,
        ARRAY['AsaResources.RESOURCE_ID:adap.asa.resource_id', 'AsaResources.RESOURCE_NAME:adap.asa.resource_name',
        'AsaResourceType.RESOURCE_TYPE_NAME:adap.asa.resource_type', 'AsaCloudProvider.CLOUD_PROVIDER_NAME:adap.asa.cloud_provider',
        'AsaAccountConfiguration.ACCOUNT_NAME:adap.asa.account_name', 'AsaResources.REGION_CODE:adap.asa.region']),
    (700011, 'Cloud Asset Policies', 'POLICY_NAME', 'ASC', 'SELECT ${COLUMNS} FROM PolicyResourceMapping JOIN AsaPolicy ON '
        || 'AsaPolicy.POLICY_ID = PolicyResourceMapping.POLICY_ID WHERE ${SCRITERIA} ${ORDER_BY} ${LIMIT}', 'SELECT COUNT(*) AS COUNT FROM '
        || 'PolicyResourceMapping JOIN AsaPolicy ON AsaPolicy.POLICY_ID = PolicyResourceMapping.POLICY_ID WHERE ${SCRITERIA}',
        ARRAY['AsaPolicy.POLICY_NAME:adap.asa.policy_name', 'AsaPolicy.POLICY_SEVERITY:adap.asa.severity',
        'AsaPolicy.POLICY_DESCRIPTION:adap.asa.description', 'PolicyResourceMapping.TIMESTAMP:adap.asa.time_generated']),
    (700200, 'Cloud Alert Profiles', 'ALERT_NAME', 'ASC', 'SELECT ${COLUMNS} FROM (SELECT p.*, (SELECT COUNT(*) FROM ASAAlerts a WHERE '
        || 'a.ALERT_PROFILE_ID = p.ALERT_PROFILE_ID) AS ALERT_COUNT FROM ASAAlertProfiles p) ASAAlertProfiles WHERE ${FILTER} AND ${SCRITERIA} '
        || '${ORDER_BY} ${LIMIT}', 'SELECT COUNT(*) AS COUNT FROM ASAAlertProfiles WHERE ${FILTER} AND ${SCRITERIA}',
        ARRAY['ASAAlertProfiles.-ALERT_PROFILE_ID:adap.asa.alert_profile_id', 'ASAAlertProfiles.ALERT_NAME:adap.asa.alert_name',
        'ASAAlertProfiles.POLICY_SEVERITY:adap.asa.severity', 'ASAAlertProfiles.ALERT_COUNT:adap.asa.alert_count',
        'ASAAlertProfiles.IS_ENABLED:adap.asa.status', 'ASAAlertProfiles.-CRITERIA_PATTERN:adap.asa.criteria',
        'ASAAlertProfiles.-ACCOUNT_ID:adap.asa.account_id', 'ASAAlertProfiles.-ALERT_MESSAGE:adap.asa.alert_message',
        'ASAAlertProfiles.-CREATION_TIME:adap.asa.created_time', 'ASAAlertProfiles.MODIFICATION_TIME:adap.asa.modified_time']),
    (700201, 'Cloud Alerts', 'TIME_GENERATED', 'DESC', 'SELECT ${COLUMNS} FROM ASAAlerts WHERE ${FILTER} AND ${SCRITERIA} ${ORDER_BY} ${LIMIT}',
        'SELECT COUNT(*) AS COUNT FROM ASAAlerts WHERE ${FILTER} AND ${SCRITERIA}',
        ARRAY['ASAAlerts.-UNIQUE_ID:adap.asa.alert_id', 'ASAAlerts.ALERT_NAME:adap.asa.alert_name', 'ASAAlerts.POLICY_NAME:adap.asa.policy_name',
        'ASAAlerts.POLICY_SEVERITY:adap.asa.severity', 'ASAAlerts.RESOURCE_NAME:adap.asa.resource_name', 'ASAAlerts.REGION_NAME:adap.asa.region',
        'ASAAlerts.ACCOUNT_NAME:adap.asa.account_name', 'ASAAlerts.-ACCOUNT_ID:adap.asa.account_id', 'ASAAlerts.TIME_GENERATED:adap.asa.time_generated']),
    (700202, 'Cloud Alert Profile Policies', 'POLICY_NAME', 'ASC', NULL, NULL,
        ARRAY['AsaPolicy.-POLICY_ID:adap.asa.policy_id', 'AsaPolicy.POLICY_NAME:adap.asa.policy_name', 'AsaPolicy.POLICY_SEVERITY:adap.asa.severity']),
    (700203, 'Cloud Alert Notification', 'TIME_GENERATED', 'DESC', NULL, NULL,
        ARRAY['ASAAlerts.ALERT_NAME:adap.asa.alert_name', 'ASAAlerts.POLICY_NAME:adap.asa.policy_name', 'ASAAlerts.RESOURCE_NAME:adap.asa.resource_name',
        'ASAAlerts.REGION_NAME:adap.asa.region', 'ASAAlerts.ACCOUNT_NAME:adap.asa.account_name', 'ASAAlerts.TIME_GENERATED:adap.asa.time_generated']);
INSERT INTO UVHValues (TABLE_NAME, PATTERN, GENVALUES) SELECT 'AUDCVConfig', 'AUDCVConfig:cv_id:' || ID, ID FROM asa_view ON CONFLICT DO NOTHING;
INSERT INTO AUDCVConfig (CV_ID, CV_NAME) SELECT ID, NAME FROM asa_view ON CONFLICT DO NOTHING;
INSERT INTO AUDSQLQuery (CV_ID, SQL_STRING, COUNT_SQL_STRING) SELECT ID, SQL_STRING, COUNT_SQL FROM asa_view
    WHERE SQL_STRING IS NOT NULL AND NOT EXISTS (SELECT 1 FROM AUDSQLQuery q WHERE q.CV_ID = asa_view.ID);
INSERT INTO AUDTableViewConfig (CV_ID, SORTCOLUMN, SORTORDER, PAGELENGTH, EMPTY_TABLE_MESSAGE)
    SELECT ID, SORTCOLUMN, SORTORDER, 25, 'adap.AudMonitorReportHandler.No_Result_Found' FROM asa_view ON CONFLICT DO NOTHING;
INSERT INTO AUDColumnConfiguration (CV_ID, TABLEALIAS, COLUMNALIAS, DISPLAYNAME, VIEWNAME, TRANSFORMER, COLUMNINDEX, DEFAULTCOLUMNINDEX, VISIBLE,
    DEFAULTVISIBLE, DATE_FORMAT)
    SELECT ID, split_part(c, '.', 1), ltrim(split_part(split_part(c, '.', 2), ':', 1), '-'), split_part(c, ':', 2), 'isData',
        'com.adventnet.client.components.table.web.DefaultTransformer', i, i,
        split_part(c, '.', 2) NOT LIKE '-%', split_part(c, '.', 2) NOT LIKE '-%',
        CASE WHEN c LIKE '%_TIME%' OR c LIKE '%TIMESTAMP%' THEN 'yyyy-MM-dd HH:mm:ss' END
    FROM asa_view, unnest(COLUMNS) WITH ORDINALITY AS col (c, i) WHERE NOT EXISTS (SELECT 1 FROM AUDColumnConfiguration a WHERE a.CV_ID = asa_view.ID);
DROP TABLE asa_view;
