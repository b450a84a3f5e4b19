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
-- The APIs read per cloud directory type and plan (ids as CDSConstants names them: 1-2 Azure AD, 3-5 Office 365, 8 Office 365 API,
-- 6, 7 and 9 Microsoft API, then its GCC, China, Germany and DoD plans; names this build's). Their URLs are per installation.
CREATE TABLE IF NOT EXISTS AUDCDSAPIListing (UNIQUE_ID BIGINT, API_ID BIGINT PRIMARY KEY, CDSTYPE_ID BIGINT, API_NAME VARCHAR(250),
    API_DESCRIPTION VARCHAR(1000), API_URL VARCHAR(2000), API_FILTER TEXT, PLAN_ID BIGINT);
INSERT INTO AUDCDSAPIListing (API_ID, UNIQUE_ID, CDSTYPE_ID, PLAN_ID, API_NAME) VALUES (1, 1, 1, 1, 'SignIn'), (2, 2, 1, 1, 'Audit'),
    (3, 3, 2, 1, 'SignIn'), (4, 4, 2, 1, 'Audit'), (5, 5, 2, 1, 'STS SignIn'), (6, 6, 3, 1, 'Audit'), (7, 7, 3, 1, 'SignIn'),
    (8, 8, 4, 1, 'Audit'), (9, 9, 3, 1, 'Risk Events'), (10, 10, 3, 2, 'Audit'), (11, 11, 3, 2, 'SignIn'), (12, 12, 3, 2, 'Risk Events'),
    (13, 13, 3, 4, 'Audit'), (14, 14, 3, 4, 'SignIn'), (15, 15, 3, 4, 'Risk Events'), (16, 16, 3, 5, 'Audit'), (17, 17, 3, 5, 'SignIn'),
    (18, 18, 3, 5, 'Risk Events'), (19, 19, 3, 3, 'Audit'), (20, 20, 3, 3, 'SignIn'), (21, 21, 3, 3, 'Risk Events') ON CONFLICT DO NOTHING;
INSERT INTO UVHValues (TABLE_NAME, PATTERN, GENVALUES) SELECT 'AUDCDSAPIListing', 'AUDCDSAPIListing:API_ID:' || LPAD(n::TEXT, 4, '0'), n
    FROM generate_series(1, 21) AS n ON CONFLICT DO NOTHING;

-- The analyser's table views (ASAReportUtil.getTableData, AssetAPI, EmberTableConfig): a view's SQL (AUDSQLQuery, the
-- placeholders that QueryBuilderUtil fills), table settings and columns (COLUMNS: table alias, column and resource key of
-- each, in order; a column starting with '-' is hidden; each a plain cell, as in reports.sql). 700005 asset settings (its columns named in the SQL, the
-- resource name second; the hidden id last, which the failed-policy export joins on), 700011 asset policies, 700200 alert profiles with their alert counts, 700201 alerts, 700202 the
-- policies offered to an alert profile, 700203 the alerts of a notification (AlertExportAPI.getAlertEmailQuery: the profile,
-- policy and violating resources its mail attaches).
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
        'AsaAccountConfiguration.ACCOUNT_NAME:adap.asa.account_name', 'AsaResources.REGION_CODE:adap.asa.region',
        'AsaResources.-UNIQUE_ID:adap.asa.unique_id']),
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
    (700203, 'Cloud Alert Notification', 'TIMESTAMP', 'DESC', NULL, NULL,
        ARRAY['ASAAlertProfiles.ALERT_NAME:adap.asa.alert_name', 'AsaPolicy.POLICY_NAME:adap.asa.policy_name',
        'AsaResources.RESOURCE_NAME:adap.asa.resource_name', 'AsaResources.REGION_CODE:adap.asa.region',
        'AsaAccountConfiguration.ACCOUNT_NAME:adap.asa.account_name', 'PolicyResourceMapping.TIMESTAMP:adap.asa.time_generated']);
-- The inventory (InventoryAPI: no ${COLUMNS}, the page filters on AsaResources/AsaResourceType columns go to ${FILTER},
-- search and sort by the bare column to the outer query): resources by cloud 700000, by service 700001, by resource type
-- 700002 (UNIQUE_ID the group's id; passed, failed, the alerts of each severity in the group, its coverage), all resources 700003,
-- the failed ones with each failed policy 700012, the policies with their violating resources 700121 (filters and search
-- in ${SCRITERIA}), the status counts 700004 and the alert counts by severity 700010 (ASSET_STATUS 1 passed, 2 failed).
-- Policies (ASAReportUtil: ${COLUMNS} bare, filters on AsaPolicy columns in ${FILTER}): 700101 the policy list with
-- its violations, 700108 one policy's violating resources and 700110 its alerts (InsightsHandler, by POLICY_ID), 700107
-- its alert counts by severity (PolicyAPI). 700014: an asset's audit trail, read from the data engine's AsaActivityLog
-- (AuditTrailHelper; the AWS handler reads the operation third, the caller's type, name and ARN next).
CREATE TEMPORARY TABLE asa_inventory (FROM_SQL TEXT);
INSERT INTO asa_inventory VALUES ('FROM AsaResources JOIN AsaCloudProvider ON AsaCloudProvider.CLOUD_PROVIDER_ID = AsaResources.CLOUD_PROVIDER_ID '
    || 'JOIN AsaResourceType ON AsaResourceType.RESOURCE_TYPE_ID = AsaResources.RESOURCE_TYPE_ID JOIN AsaCloudService ON '
    || 'AsaCloudService.SERVICE_ID = AsaResourceType.SERVICE_ID JOIN AsaAccountConfiguration ON AsaAccountConfiguration.ACCOUNT_ID = '
    || 'AsaResources.ACCOUNT_ID ');
INSERT INTO asa_view SELECT g.ID, g.NAME, 'TOTAL_COUNT', 'DESC', 'SELECT * FROM (' || q || ') INNER_TABLE WHERE ${SCRITERIA} ${ORDER_BY} ${LIMIT}',
        'SELECT COUNT(*) AS COUNT FROM (' || q || ') INNER_TABLE WHERE ${SCRITERIA}',
        ARRAY['.-UNIQUE_ID:adap.asa.unique_id', g.NAME_COLUMN, '.TOTAL_COUNT:adap.AUDColumnConfiguration.displayname.asa.widget.total',
        '.PASS_COUNT:adap.AUDColumnConfiguration.displayname.asa.widget.pass', '.FAIL_COUNT:adap.AUDColumnConfiguration.displayname.asa.widget.fail',
        '.CRITICAL:adap.asa.PolicyParams.severity.critical', '.HIGH:adap.asa.PolicyParams.severity.high', '.MEDIUM:adap.asa.PolicyParams.severity.medium',
        '.LOW:adap.asa.PolicyParams.severity.low', '.INFORMATIONAL:adap.asa.PolicyParams.severity.informational',
        '.COVERAGE:adap.asa.coverage']
    FROM (VALUES (700000, 'Cloud Inventory by Cloud', 'AsaCloudProvider.CLOUD_PROVIDER_ID', 'CLOUD_PROVIDER_NAME', 'CLOUD_PROVIDER_ID',
            'AsaCloudProvider.CLOUD_PROVIDER_NAME:adap.asa.alert.cloud_type'),
        (700001, 'Cloud Inventory by Service', 'AsaCloudService.SERVICE_ID', 'SERVICE_NAME', 'SERVICE_ID',
            'AsaCloudService.SERVICE_NAME:adap.AUDColumnConfiguration.displayname.asa.service'),
        (700002, 'Cloud Inventory by Resource Type', 'AsaResourceType.RESOURCE_TYPE_ID', 'RESOURCE_TYPE_NAME', 'RESOURCE_TYPE_ID',
            'AsaResourceType.RESOURCE_TYPE_NAME:adap.AUDColumnConfiguration.displayname.asa.resource_type'))
        AS g (ID, NAME, KEY, NAME_ALIAS, ALERT_KEY, NAME_COLUMN),
    LATERAL (SELECT 'SELECT ' || g.KEY || ' AS UNIQUE_ID, ' || split_part(g.NAME_COLUMN, ':', 1) || ', COUNT(DISTINCT AsaResources.UNIQUE_ID) AS TOTAL_COUNT, '
        || 'COUNT(DISTINCT AsaResources.UNIQUE_ID) - COUNT(DISTINCT PolicyResourceMapping.RESOURCE_ID) AS PASS_COUNT, '
        || 'COUNT(DISTINCT PolicyResourceMapping.RESOURCE_ID) AS FAIL_COUNT, ' || string_agg('(SELECT COUNT(*) FROM ASAAlerts JOIN AsaPolicySeverity ON '
            || 'AsaPolicySeverity.POLICY_SEVERITY_ID = ASAAlerts.POLICY_SEVERITY WHERE AsaPolicySeverity.SEVERITY_LEVEL = ''' || l || ''' AND ASAAlerts.'
            || g.ALERT_KEY || ' = ' || g.KEY || ' AND ${ALERT_FILTER}) AS ' || l, ', ' ORDER BY o) || ' '
        || (SELECT FROM_SQL FROM asa_inventory) || 'LEFT JOIN PolicyResourceMapping ON PolicyResourceMapping.RESOURCE_ID = AsaResources.UNIQUE_ID '
        || 'WHERE ${FILTER} GROUP BY ' || g.KEY || ', ' || split_part(g.NAME_COLUMN, ':', 1) AS q
        FROM unnest(ARRAY['CRITICAL', 'HIGH', 'MEDIUM', 'LOW', 'INFORMATIONAL']) WITH ORDINALITY AS s (l, o)) AS query;
INSERT INTO asa_view SELECT r.ID, r.NAME, 'RESOURCE_NAME', 'ASC', 'SELECT * FROM (' || q || ') INNER_TABLE WHERE ${SCRITERIA} ${ORDER_BY} ${LIMIT}',
        'SELECT COUNT(*) AS COUNT FROM (' || q || ') INNER_TABLE WHERE ${SCRITERIA}', ARRAY['AsaResources.-UNIQUE_ID:adap.asa.unique_id',
        'AsaResources.RESOURCE_NAME:adap.asa.resource_name', 'AsaResources.RESOURCE_ID:adap.asa.resource_id',
        'AsaResourceType.RESOURCE_TYPE_NAME:adap.AUDColumnConfiguration.displayname.asa.resource_type',
        'AsaCloudService.SERVICE_NAME:adap.AUDColumnConfiguration.displayname.asa.service', 'AsaCloudProvider.CLOUD_PROVIDER_NAME:adap.asa.alert.cloud_type',
        'AsaAccountConfiguration.ACCOUNT_NAME:adap.AUDColumnConfiguration.displayname.asa.account_id', 'AsaResources.REGION_CODE:adap.asa.region',
        'AsaResources.LAST_UPDATED:adap.asa.last_updated'] || r.COLUMNS
    FROM (VALUES (700003, 'Cloud Inventory Resources', '', '', ARRAY[]::TEXT[]),
        (700012, 'Cloud Inventory by Failed Policy', ', AsaPolicy.POLICY_ID, AsaPolicy.POLICY_NAME, AsaPolicy.POLICY_DESCRIPTION, AsaPolicy.REMEDIATION_STEPS',
            'JOIN PolicyResourceMapping ON PolicyResourceMapping.RESOURCE_ID = AsaResources.UNIQUE_ID JOIN AsaPolicy ON AsaPolicy.POLICY_ID = PolicyResourceMapping.POLICY_ID ',
            ARRAY['AsaPolicy.-POLICY_ID:adap.asa.policy_id', 'AsaPolicy.POLICY_NAME:adap.asa.policy_name', 'AsaPolicy.POLICY_DESCRIPTION:adap.asa.description',
            'AsaPolicy.-REMEDIATION_STEPS:adap.asa.remediation_steps'])) AS r (ID, NAME, POLICY_COLUMNS, POLICY_JOIN, COLUMNS),
    LATERAL (SELECT 'SELECT AsaResources.UNIQUE_ID, AsaResources.RESOURCE_NAME, AsaResources.RESOURCE_ID, AsaResourceType.RESOURCE_TYPE_NAME, '
        || 'AsaCloudService.SERVICE_NAME, AsaCloudProvider.CLOUD_PROVIDER_NAME, AsaAccountConfiguration.ACCOUNT_NAME, AsaResources.REGION_CODE, '
        || 'AsaResources.LAST_UPDATED' || r.POLICY_COLUMNS || ' ' || FROM_SQL || r.POLICY_JOIN || 'WHERE ${FILTER}' AS q FROM asa_inventory) AS query;
INSERT INTO asa_view SELECT 700004, 'Cloud Inventory Status Count', NULL, NULL, 'SELECT COUNT(DISTINCT AsaResources.UNIQUE_ID) AS TOTAL_COUNT, '
        || 'COUNT(DISTINCT AsaResources.UNIQUE_ID) - COUNT(DISTINCT PolicyResourceMapping.RESOURCE_ID) AS PASS_COUNT, '
        || 'COUNT(DISTINCT PolicyResourceMapping.RESOURCE_ID) AS FAIL_COUNT ' || FROM_SQL || 'LEFT JOIN PolicyResourceMapping ON '
        || 'PolicyResourceMapping.RESOURCE_ID = AsaResources.UNIQUE_ID WHERE ${FILTER}', NULL, ARRAY[]::TEXT[] FROM asa_inventory;
DROP TABLE asa_inventory;
INSERT INTO asa_view SELECT 700121, 'Cloud Policies with Violating Resources', 'POLICY_NAME', 'ASC', 'SELECT AsaPolicy.POLICY_ID, AsaPolicy.POLICY_NAME, '
        || 'AsaCloudProvider.CLOUD_PROVIDER_NAME, AsaPolicySeverity.SEVERITY_LEVEL, AsaResourceType.RESOURCE_TYPE_NAME, AsaCloudService.SERVICE_NAME, '
        || 'PolicyViolations.VIOLATION_COUNT, PolicyAlerts.ALERT_COUNT, AsaResources.RESOURCE_NAME, AsaAccountConfiguration.ACCOUNT_NAME, '
        || 'AsaResources.REGION_CODE, AsaPolicy.IS_ENABLED ' || f || ' WHERE ${SCRITERIA} ${ORDER_BY} ${LIMIT}', 'SELECT COUNT(*) AS COUNT ' || f
        || ' WHERE ${SCRITERIA}', ARRAY['AsaPolicy.-POLICY_ID:adap.asa.policy_id', 'AsaPolicy.POLICY_NAME:adap.asa.policy_name',
        'AsaCloudProvider.CLOUD_PROVIDER_NAME:adap.asa.alert.cloud_type', 'AsaPolicySeverity.SEVERITY_LEVEL:adap.asa.severity',
        'AsaResourceType.RESOURCE_TYPE_NAME:adap.AUDColumnConfiguration.displayname.asa.resource_type',
        'AsaCloudService.SERVICE_NAME:adap.AUDColumnConfiguration.displayname.asa.service', 'PolicyViolations.VIOLATION_COUNT:adap.asa.violation_count',
        'PolicyAlerts.ALERT_COUNT:adap.asa.alert_count', 'AsaResources.RESOURCE_NAME:adap.asa.resource_name',
        'AsaAccountConfiguration.ACCOUNT_NAME:adap.AUDColumnConfiguration.displayname.asa.account_id', 'AsaResources.REGION_CODE:adap.asa.region',
        'AsaPolicy.IS_ENABLED:adap.common.text.status']
    FROM (SELECT 'FROM AsaPolicy LEFT JOIN AsaCloudProvider ON AsaCloudProvider.CLOUD_PROVIDER_ID = AsaPolicy.CLOUD_PROVIDER_ID LEFT JOIN '
        || 'AsaPolicySeverity ON AsaPolicySeverity.POLICY_SEVERITY_ID = AsaPolicy.POLICY_SEVERITY LEFT JOIN AsaResourceType ON '
        || 'AsaResourceType.RESOURCE_TYPE_ID = AsaPolicy.RESOURCE_TYPE_ID LEFT JOIN AsaCloudService ON AsaCloudService.SERVICE_ID = AsaResourceType.SERVICE_ID '
        || 'JOIN (SELECT AsaPolicy.POLICY_ID, COUNT(PolicyResourceMapping.POLICY_ID) AS VIOLATION_COUNT, CASE WHEN COUNT(PolicyResourceMapping.POLICY_ID) > 0 '
        || 'THEN 1 ELSE 0 END AS IS_VIOLATED FROM AsaPolicy LEFT JOIN PolicyResourceMapping ON PolicyResourceMapping.POLICY_ID = AsaPolicy.POLICY_ID '
        || 'GROUP BY AsaPolicy.POLICY_ID) PolicyViolations ON PolicyViolations.POLICY_ID = AsaPolicy.POLICY_ID LEFT JOIN (SELECT POLICY_ID, COUNT(*) AS '
        || 'ALERT_COUNT FROM ASAAlerts GROUP BY POLICY_ID) PolicyAlerts ON PolicyAlerts.POLICY_ID = AsaPolicy.POLICY_ID LEFT JOIN PolicyResourceMapping ON '
        || 'PolicyResourceMapping.POLICY_ID = AsaPolicy.POLICY_ID LEFT JOIN AsaResources ON AsaResources.UNIQUE_ID = PolicyResourceMapping.RESOURCE_ID '
        || 'LEFT JOIN AsaAccountConfiguration ON AsaAccountConfiguration.ACCOUNT_ID = AsaResources.ACCOUNT_ID' AS f) AS policies;
INSERT INTO asa_view VALUES
    (700010, 'Cloud Inventory Alert Count', NULL, NULL, 'SELECT POLICY_SEVERITY, COUNT(*) AS TOTAL_COUNT FROM (SELECT ASAAlerts.*, CASE WHEN EXISTS '
        || '(SELECT 1 FROM PolicyResourceMapping WHERE PolicyResourceMapping.RESOURCE_ID = ASAAlerts.RESOURCE_ID) THEN 2 ELSE 1 END AS ASSET_STATUS '
        || 'FROM ASAAlerts) ASAAlerts WHERE ${FILTER} GROUP BY POLICY_SEVERITY', NULL, ARRAY[]::TEXT[]),
    (700107, 'Cloud Policy Alert Count', NULL, NULL, 'SELECT POLICY_SEVERITY, COUNT(*) AS TOTAL_COUNT FROM ASAAlerts WHERE ${SCRITERIA} '
        || 'GROUP BY POLICY_SEVERITY', NULL, ARRAY[]::TEXT[]),
    (700101, 'Cloud Policies', 'POLICY_NAME', 'ASC', 'SELECT ${COLUMNS} FROM AsaPolicy LEFT JOIN AsaCloudProvider USING (CLOUD_PROVIDER_ID) LEFT JOIN '
        || 'AsaResourceType USING (RESOURCE_TYPE_ID) LEFT JOIN AsaPolicySeverity ON AsaPolicySeverity.POLICY_SEVERITY_ID = AsaPolicy.POLICY_SEVERITY '
        || 'JOIN (SELECT AsaPolicy.POLICY_ID, COUNT(PolicyResourceMapping.POLICY_ID) AS VIOLATION_COUNT, CASE WHEN COUNT(PolicyResourceMapping.POLICY_ID) > 0 '
        || 'THEN 1 ELSE 0 END AS IS_VIOLATED FROM AsaPolicy LEFT JOIN PolicyResourceMapping ON PolicyResourceMapping.POLICY_ID = AsaPolicy.POLICY_ID '
        || 'GROUP BY AsaPolicy.POLICY_ID) PolicyViolations USING (POLICY_ID) WHERE ${FILTER} AND ${SCRITERIA} ${ORDER_BY} ${LIMIT}',
        'SELECT COUNT(*) AS COUNT FROM AsaPolicy LEFT JOIN AsaResourceType USING (RESOURCE_TYPE_ID) JOIN (SELECT AsaPolicy.POLICY_ID, CASE WHEN '
        || 'COUNT(PolicyResourceMapping.POLICY_ID) > 0 THEN 1 ELSE 0 END AS IS_VIOLATED FROM AsaPolicy LEFT JOIN PolicyResourceMapping ON '
        || 'PolicyResourceMapping.POLICY_ID = AsaPolicy.POLICY_ID GROUP BY AsaPolicy.POLICY_ID) PolicyViolations USING (POLICY_ID) WHERE ${FILTER} AND ${SCRITERIA}',
        ARRAY['AsaPolicy.-POLICY_ID:adap.asa.policy_id', 'AsaPolicy.POLICY_NAME:adap.asa.policy_name', 'AsaPolicy.-CLOUD_PROVIDER_ID:adap.asa.cloud_provider',
        'AsaCloudProvider.CLOUD_PROVIDER_NAME:adap.asa.alert.cloud_type', 'AsaPolicySeverity.SEVERITY_LEVEL:adap.asa.severity',
        'AsaResourceType.RESOURCE_TYPE_NAME:adap.AUDColumnConfiguration.displayname.asa.resource_type', '.VIOLATION_COUNT:adap.asa.violation_count',
        'AsaPolicy.IS_ENABLED:adap.common.text.status']),
    (700108, 'Cloud Policy Violations', 'RESOURCE_NAME', 'ASC', 'SELECT ${COLUMNS} FROM (SELECT PolicyResourceMapping.POLICY_ID, PolicyResourceMapping.TIMESTAMP, '
        || 'AsaResources.UNIQUE_ID, AsaResources.RESOURCE_ID, AsaResources.RESOURCE_NAME, AsaResources.REGION_CODE, AsaResourceType.RESOURCE_TYPE_NAME, '
        || 'AsaAccountConfiguration.ACCOUNT_NAME FROM PolicyResourceMapping JOIN AsaResources ON AsaResources.UNIQUE_ID = PolicyResourceMapping.RESOURCE_ID '
        || 'LEFT JOIN AsaResourceType ON AsaResourceType.RESOURCE_TYPE_ID = AsaResources.RESOURCE_TYPE_ID JOIN AsaAccountConfiguration ON '
        || 'AsaAccountConfiguration.ACCOUNT_ID = AsaResources.ACCOUNT_ID) PolicyResources WHERE ${FILTER} AND ${SCRITERIA} ${ORDER_BY} ${LIMIT}', NULL,
        ARRAY['PolicyResources.-UNIQUE_ID:adap.asa.unique_id', 'PolicyResources.-POLICY_ID:adap.asa.policy_id', 'PolicyResources.RESOURCE_NAME:adap.asa.resource_name',
        'PolicyResources.RESOURCE_ID:adap.asa.resource_id', 'PolicyResources.RESOURCE_TYPE_NAME:adap.AUDColumnConfiguration.displayname.asa.resource_type',
        'PolicyResources.ACCOUNT_NAME:adap.AUDColumnConfiguration.displayname.asa.account_id', 'PolicyResources.REGION_CODE:adap.asa.region',
        'PolicyResources.TIMESTAMP:adap.asa.time_generated']),
    (700110, 'Cloud Policy Alerts', 'TIME_GENERATED', 'DESC', 'SELECT ${COLUMNS} FROM ASAAlerts WHERE ${FILTER} AND ${SCRITERIA} ${ORDER_BY} ${LIMIT}', NULL,
        ARRAY['ASAAlerts.-UNIQUE_ID:adap.asa.alert_id', 'ASAAlerts.-POLICY_ID:adap.asa.policy_id', 'ASAAlerts.ALERT_NAME:adap.asa.alert_name',
        'ASAAlerts.RESOURCE_NAME:adap.asa.resource_name', 'ASAAlerts.POLICY_SEVERITY:adap.asa.severity', 'ASAAlerts.ACCOUNT_NAME:adap.asa.account_name',
        'ASAAlerts.REGION_NAME:adap.asa.region', 'ASAAlerts.TIME_GENERATED:adap.asa.time_generated']),
    (700014, 'Cloud Asset Audit Trail', 'TIME_GENERATED', 'DESC', NULL, NULL, ARRAY['AsaActivityLog.TIME_GENERATED:adap.asa.time_generated',
        'AsaActivityLog.EVENT_SOURCE:adap.asa.event_source', 'AsaActivityLog.OPERATION:adap.asa.operation',
        'AsaActivityLog.CALLER_OBJECT_TYPE:adap.asa.caller_type', 'AsaActivityLog.CALLER_NAME:adap.asa.caller_name',
        'AsaActivityLog.-CALLER_USER_ARN:adap.asa.caller_arn', 'AsaActivityLog.CLIENT_MACHINE_IPADDRESS:adap.asa.client_ip',
        'AsaActivityLog.ERROR_CODE_TEXT:adap.asa.error_code']);
UPDATE asa_view SET COUNT_SQL = regexp_replace(SQL_STRING, '^SELECT \$\{COLUMNS\} (FROM .*) \$\{ORDER_BY\} \$\{LIMIT\}$', 'SELECT COUNT(*) AS COUNT \1')
    WHERE ID IN (700108, 700110);
-- The exports (ExportUtil) look the views up as AUDCVConfig:CV_ID:<id>, the pages as AUDCVConfig:cv_id:<id>.
INSERT INTO UVHValues (TABLE_NAME, PATTERN, GENVALUES) SELECT 'AUDCVConfig', 'AUDCVConfig:' || c || ':' || ID, ID FROM asa_view,
    unnest(ARRAY['cv_id', 'CV_ID']) AS c ON CONFLICT DO NOTHING;
INSERT INTO AUDCVConfig (CV_ID, CV_NAME) SELECT ID, NAME FROM asa_view ON CONFLICT DO NOTHING;
INSERT INTO AUDSQLQuery (CV_ID, SQL_STRING, COUNT_SQL_STRING) SELECT ID, SQL_STRING, COUNT_SQL FROM asa_view
    WHERE SQL_STRING IS NOT NULL AND NOT EXISTS (SELECT 1 FROM AUDSQLQuery q WHERE q.CV_ID = asa_view.ID);
INSERT INTO AUDTableViewConfig (CV_ID, SORTCOLUMN, SORTORDER, PAGELENGTH, EMPTY_TABLE_MESSAGE)
    SELECT ID, SORTCOLUMN, SORTORDER, 25, 'adap.AudMonitorReportHandler.No_Result_Found' FROM asa_view ON CONFLICT DO NOTHING;
-- The time columns (seconds or milliseconds) show as dates: the table (EmberTableConfig) formats DATE_FORMAT TIMESTAMP, the exports any.
INSERT INTO AUDColumnConfiguration (CV_ID, TABLEALIAS, COLUMNALIAS, DISPLAYNAME, VIEWNAME, TRANSFORMER, COLUMNINDEX, DEFAULTCOLUMNINDEX, VISIBLE,
    DEFAULTVISIBLE, DATE_FORMAT)
    SELECT ID, split_part(c, '.', 1), ltrim(split_part(split_part(c, '.', 2), ':', 1), '-'), split_part(c, ':', 2), 'isData',
        'com.adventnet.client.components.table.web.DefaultTransformer', i, i,
        split_part(c, '.', 2) NOT LIKE '-%', split_part(c, '.', 2) NOT LIKE '-%',
        CASE WHEN c LIKE '%_TIME%' OR c LIKE '%TIMESTAMP%' OR c LIKE '%.LAST_UPDATED:%' THEN 'TIMESTAMP' END
    FROM asa_view, unnest(COLUMNS) WITH ORDINALITY AS col (c, i) WHERE NOT EXISTS (SELECT 1 FROM AUDColumnConfiguration a WHERE a.CV_ID = asa_view.ID);
-- The inventory's coverage (pass ratio of a group): computed by its transformer (EmberTableConfig, the export's INVENTORY_COVERAGE).
UPDATE AUDColumnConfiguration SET TRANSFORMER = 'coverageTransformer' WHERE CV_ID IN (700000, 700001, 700002) AND COLUMNALIAS = 'COVERAGE';
-- An alert profile's alert count is a link to its alerts, no data column: the profiles' export (AlertExportAPI) counts them
-- itself and takes the view's data columns only (ExportUtil).
UPDATE AUDColumnConfiguration SET VIEWNAME = 'isLink' WHERE CV_ID = 700200 AND COLUMNALIAS = 'ALERT_COUNT';
DROP TABLE asa_view;

-- The analyser's page filters (FilterActionHandler.getFilters: the group "PageFilterGroup:FILTER_GROUP_ID:<id>", here the id
-- of the view it filters; getFilterValues: SQL_QUERY a SELECT of UNIQUE_ID and PROPERTY_NAME or "id:name" pairs). The
-- inventory's filters name AsaResources/AsaResourceType columns (FilterUtil.handleForInventory), the policies' and alerts'
-- the bare column (handleForPolicy, handleForAlertReport add the table). Operators: 1 equals, 2 not equals.
INSERT INTO PageFilterOperator VALUES (1, 'Equals'), (2, 'Not Equals') ON CONFLICT DO NOTHING;
INSERT INTO PageFilter (FILTER_ID, DISPLAY_NAME, COLUMN_NAME, SQL_QUERY, MULTI_SELECT) VALUES
    (1, 'adap.asa.alert.cloud_type', 'AsaResources.CLOUD_PROVIDER_ID', 'SELECT CLOUD_PROVIDER_ID AS UNIQUE_ID, CLOUD_PROVIDER_NAME AS PROPERTY_NAME FROM AsaCloudProvider', true),
    (2, 'adap.AUDColumnConfiguration.displayname.asa.account_id', 'AsaResources.ACCOUNT_ID',
        'SELECT ACCOUNT_ID AS UNIQUE_ID, ACCOUNT_DISPLAY_NAME AS PROPERTY_NAME FROM AsaAccountConfiguration', true),
    (3, 'adap.AUDColumnConfiguration.displayname.asa.service', 'AsaResourceType.SERVICE_ID',
        'SELECT SERVICE_ID AS UNIQUE_ID, SERVICE_NAME AS PROPERTY_NAME FROM AsaCloudService', true),
    (4, 'adap.AUDColumnConfiguration.displayname.asa.resource_type', 'AsaResources.RESOURCE_TYPE_ID',
        'SELECT RESOURCE_TYPE_ID AS UNIQUE_ID, RESOURCE_TYPE_NAME AS PROPERTY_NAME FROM AsaResourceType', true),
    (5, 'adap.AUDColumnConfiguration.displayname.asa.asset_status', 'ASSET_STATUS', '1:PASS,2:FAIL', false),
    (6, 'adap.asa.alert.cloud_type', 'CLOUD_PROVIDER_ID', 'SELECT CLOUD_PROVIDER_ID AS UNIQUE_ID, CLOUD_PROVIDER_NAME AS PROPERTY_NAME FROM AsaCloudProvider', true),
    (7, 'adap.cloud.asa.alert.policy_severity', 'POLICY_SEVERITY', 'SELECT POLICY_SEVERITY_ID AS UNIQUE_ID, SEVERITY_LEVEL AS PROPERTY_NAME FROM AsaPolicySeverity', true),
    (8, 'adap.cloud.asa.alert.policy_type', 'POLICY_TYPE', 'SELECT POLICY_TYPE_ID AS UNIQUE_ID, TYPE_NAME AS PROPERTY_NAME FROM AsaPolicyType', true),
    (9, 'adap.cloud.asa.alert_policy_category', 'POLICY_CATEGORY', 'SELECT POLICY_CATEGORY_ID AS UNIQUE_ID, CATEGORY_NAME AS PROPERTY_NAME FROM AsaPolicyCategory', true),
    (10, 'adap.asa.alert.policy_class', 'POLICY_CLASS', 'SELECT POLICY_CLASS_ID AS UNIQUE_ID, CLASS_NAME AS PROPERTY_NAME FROM AsaPolicyClass', true),
    (11, 'adap.AUDColumnConfiguration.displayname.asa.service', 'SERVICE_ID', 'SELECT SERVICE_ID AS UNIQUE_ID, SERVICE_NAME AS PROPERTY_NAME FROM AsaCloudService', true),
    (12, 'adap.common.text.status', 'IS_ENABLED', '1:ENABLED,0:DISABLED', false),
    (13, 'adap.asa.displayname.violated', 'IS_VIOLATED', '1:TRUE,0:FALSE', false),
    (14, 'adap.AUDColumnConfiguration.displayname.asa.account_id', 'ACCOUNT_ID',
        'SELECT ACCOUNT_ID AS UNIQUE_ID, ACCOUNT_DISPLAY_NAME AS PROPERTY_NAME FROM AsaAccountConfiguration', true) ON CONFLICT DO NOTHING;
SELECT setval(pg_get_serial_sequence('pagefilter', 'filter_id'), GREATEST(14, (SELECT MAX(FILTER_ID) FROM PageFilter)));
INSERT INTO PageFilterOperatorMapping SELECT o, FILTER_ID FROM PageFilter, (VALUES (1), (2)) AS op (o) WHERE FILTER_ID <= 14 ON CONFLICT DO NOTHING;
INSERT INTO PageFilterGroup (UNIQUE_ID, FILTER_GROUP_ID, FILTER_ID) SELECT row_number() OVER (ORDER BY g, o), g, f FROM (VALUES
    (700000, ARRAY[1, 2, 3, 4, 5]), (700101, ARRAY[6, 11, 7, 8, 9, 10, 12, 13]), (700201, ARRAY[6, 14, 11, 7, 8, 9, 10])) AS v (g, fs),
    unnest(fs) WITH ORDINALITY AS u (f, o) ON CONFLICT DO NOTHING;
SELECT setval(pg_get_serial_sequence('pagefiltergroup', 'unique_id'), GREATEST(20, (SELECT MAX(UNIQUE_ID) FROM PageFilterGroup)));
INSERT INTO UVHValues (TABLE_NAME, PATTERN, GENVALUES) SELECT 'PageFilterGroup', 'PageFilterGroup:FILTER_GROUP_ID:' || g, g
    FROM unnest(ARRAY[700000, 700101, 700201]) AS g ON CONFLICT DO NOTHING;

-- The AWS events that touch a resource type (AwsAuditTrailHandler narrows an asset's audit trail to them; none ship, the
-- tree names none, so the trail matches on the account, region and resource alone), and the JSON paths of an event's
-- resources (EventResourcePathCache; RESOURCE_TYPES one type or a comma list picked by RESOURCE_TYPES_CHECK from an ARN;
-- none ship, so a CloudTrail event's resources come from the event itself).
CREATE TABLE IF NOT EXISTS AwsEventSource (SOURCE_ID INTEGER PRIMARY KEY, SOURCE_URL VARCHAR(250) NOT NULL, SERVICE_ID BIGINT);
CREATE TABLE IF NOT EXISTS AwsEventName (EVENT_ID BIGINT PRIMARY KEY, EVENT_NAME VARCHAR(250) NOT NULL, SOURCE_ID INTEGER);
CREATE TABLE IF NOT EXISTS AwsEventResourcePath (UNIQUE_ID BIGSERIAL PRIMARY KEY, EVENT_ID BIGINT NOT NULL, PATH VARCHAR(1000) NOT NULL,
    IS_ARN BOOLEAN DEFAULT FALSE, RESOURCE_TYPES VARCHAR(1000) NOT NULL, RESOURCE_TYPES_CHECK VARCHAR(1000));
CREATE TABLE IF NOT EXISTS AwsEventResourceTypeMapping (EVENT_ID BIGINT NOT NULL, RESOURCE_TYPE_ID BIGINT NOT NULL, PRIMARY KEY (EVENT_ID, RESOURCE_TYPE_ID));

-- The policy overview's charts (PolicyHandler.getChartData: the AUDMultiCharts of view 700102, each drawn from the
-- AUDGraphOptions row its GT_ID pattern names; the page filters go to ${FILTER} as on the policy list): the policies by
-- severity, type, category, class and cloud.
ALTER TABLE AUDGraphOptions ADD COLUMN IF NOT EXISTS YCOLUMN VARCHAR(1000);
INSERT INTO AUDCVConfig (CV_ID, CV_NAME) VALUES (700102, 'Cloud Policy Overview') ON CONFLICT DO NOTHING;
INSERT INTO UVHValues (TABLE_NAME, PATTERN, GENVALUES) VALUES ('AUDCVConfig', 'AUDCVConfig:cv_id:700102', 700102) ON CONFLICT DO NOTHING;
CREATE TEMPORARY TABLE asa_chart (ID BIGINT, TITLE VARCHAR(250), GRAPH_TYPE VARCHAR(100), DIMENSION TEXT, NAME_COLUMN TEXT);
INSERT INTO asa_chart VALUES
    (7001020, 'adap.cloud.asa.alert.policy_severity', 'pie', 'AsaPolicySeverity ON AsaPolicySeverity.POLICY_SEVERITY_ID = AsaPolicy.POLICY_SEVERITY', 'AsaPolicySeverity.SEVERITY_LEVEL'),
    (7001021, 'adap.cloud.asa.alert.policy_type', 'column', 'AsaPolicyType ON AsaPolicyType.POLICY_TYPE_ID = AsaPolicy.POLICY_TYPE', 'AsaPolicyType.TYPE_NAME'),
    (7001022, 'adap.cloud.asa.alert_policy_category', 'column', 'AsaPolicyCategory ON AsaPolicyCategory.POLICY_CATEGORY_ID = AsaPolicy.POLICY_CATEGORY',
        'AsaPolicyCategory.CATEGORY_NAME'),
    (7001023, 'adap.asa.alert.policy_class', 'column', 'AsaPolicyClass ON AsaPolicyClass.POLICY_CLASS_ID = AsaPolicy.POLICY_CLASS', 'AsaPolicyClass.CLASS_NAME'),
    (7001024, 'adap.asa.alert.cloud_type', 'pie', 'AsaCloudProvider ON AsaCloudProvider.CLOUD_PROVIDER_ID = AsaPolicy.CLOUD_PROVIDER_ID',
        'AsaCloudProvider.CLOUD_PROVIDER_NAME');
INSERT INTO AUDGraphOptions (GRAPH_OPT_ID, CV_ID, XCOLUMN, XLABEL, YCOLUMN, YLABEL, GRAPH_NAME, GRAPH_TYPE, GRAPH_TITLE)
    SELECT ID, 700102, 'NAME', TITLE, 'POLICY_COUNT', 'adap.asa.policy_count', 'policy_chart_' || ID, GRAPH_TYPE, TITLE FROM asa_chart ON CONFLICT DO NOTHING;
INSERT INTO UVHValues (TABLE_NAME, PATTERN, GENVALUES) SELECT 'AUDGraphOptions', 'AUDGraphOptions:graph_opt_id:' || ID, ID FROM asa_chart ON CONFLICT DO NOTHING;
INSERT INTO AUDMultiCharts (CV_ID, TITLE, GT_ID, CHART_TYPE, SQL_CHART_STRING, PRIORITY_ID, SPAN_ID)
    SELECT 700102, TITLE, 'AUDGraphOptions:graph_opt_id:' || ID, 'chart', 'SELECT ' || NAME_COLUMN || ' AS NAME, COUNT(*) AS POLICY_COUNT FROM AsaPolicy '
        || 'LEFT JOIN AsaResourceType ON AsaResourceType.RESOURCE_TYPE_ID = AsaPolicy.RESOURCE_TYPE_ID JOIN (SELECT AsaPolicy.POLICY_ID, CASE WHEN '
        || 'COUNT(PolicyResourceMapping.POLICY_ID) > 0 THEN 1 ELSE 0 END AS IS_VIOLATED FROM AsaPolicy LEFT JOIN PolicyResourceMapping ON '
        || 'PolicyResourceMapping.POLICY_ID = AsaPolicy.POLICY_ID GROUP BY AsaPolicy.POLICY_ID) PolicyViolations ON PolicyViolations.POLICY_ID = '
        || 'AsaPolicy.POLICY_ID JOIN ' || DIMENSION || ' WHERE ${FILTER} GROUP BY ' || NAME_COLUMN || ' ORDER BY ' || NAME_COLUMN, ID - 7001019, 4
    FROM asa_chart WHERE NOT EXISTS (SELECT 1 FROM AUDMultiCharts m WHERE m.CV_ID = 700102);
DROP TABLE asa_chart;

-- The inventory overview's charts (InventoryHandler.getChartData, view 700400) drawn by InventoryTransformer under the graph
-- names it reads, with the columns it reads: the assets that pass and fail by cloud (asset_classification), the asset
-- trend of the scans (7004001, whose page filters FilterUtil moves to the trend tables; the passed, the failed or both, as the
-- status filter asks), the assets by account (7004002)
-- and the ten resource types with the most failing assets (7004003); the page filters of 700000 go to ${FILTER}. The
-- dashboard's charts (view 708000, PolicySeverityTransformer: its critical and high alerts, 7080000-7080002) count the
-- alerts of its three tiles by severity: all, the misconfigurations (type 4) and the exposures (class 2), filtered as its tiles
-- are (the alerts' resources).
INSERT INTO AUDCVConfig (CV_ID, CV_NAME) VALUES (700400, 'Cloud Inventory Overview'), (708000, 'Cloud Dashboard') ON CONFLICT DO NOTHING;
INSERT INTO UVHValues (TABLE_NAME, PATTERN, GENVALUES) VALUES ('AUDCVConfig', 'AUDCVConfig:cv_id:700400', 700400),
    ('AUDCVConfig', 'AUDCVConfig:cv_id:708000', 708000) ON CONFLICT DO NOTHING;
CREATE TEMPORARY TABLE asa_chart (ID BIGINT, CV_ID BIGINT, NAME VARCHAR(250), GRAPH_TYPE VARCHAR(100), X TEXT, Y TEXT, LIMIT_VALUE VARCHAR(50),
    TRANSFORMER VARCHAR(250), SPAN INTEGER, Q TEXT);
INSERT INTO asa_chart SELECT v.ID, v.CV_ID, v.NAME, v.GRAPH_TYPE, v.X, v.Y, v.LIMIT_VALUE, 'com.adventnet.sym.adsm.auditing.webclient.ember.api.asa.transformers.InventoryTransformer', 6,
    replace(v.q, '$R', 'FROM (SELECT AsaResources.*, CASE WHEN EXISTS (SELECT 1 FROM PolicyResourceMapping WHERE PolicyResourceMapping.RESOURCE_ID = '
        || 'AsaResources.UNIQUE_ID) THEN 2 ELSE 1 END AS ASSET_STATUS FROM AsaResources) AsaResources JOIN AsaResourceType ON '
        || 'AsaResourceType.RESOURCE_TYPE_ID = AsaResources.RESOURCE_TYPE_ID JOIN AsaAccountConfiguration ON AsaAccountConfiguration.ACCOUNT_ID = '
        || 'AsaResources.ACCOUNT_ID') FROM (VALUES
    (7004000, 700400, 'asset_classification', 'column', 'UNIQUE_ID', 'PASS_COUNT,FAIL_COUNT', NULL, 'SELECT AsaResources.CLOUD_PROVIDER_ID AS '
        || 'UNIQUE_ID, COUNT(*) FILTER (WHERE ASSET_STATUS = 1) AS PASS_COUNT, COUNT(*) FILTER (WHERE ASSET_STATUS = 2) AS FAIL_COUNT $R WHERE ${FILTER} '
        || 'GROUP BY AsaResources.CLOUD_PROVIDER_ID ORDER BY 1'),
    (7004001, 700400, 'asset_trend', 'line', 'TIME_GENERATED', 'TOTAL_ASSETS,PASSED_ASSETS,FAILED_ASSETS', NULL, 'SELECT AsaAssetTrends.TIME_GENERATED, '
        || 'SUM(CASE ASSET_STATUS WHEN 1 THEN t.PASSED_ASSETS ELSE t.FAILED_ASSETS END)::BIGINT AS TOTAL_ASSETS, SUM(CASE ASSET_STATUS WHEN 1 THEN '
        || 't.PASSED_ASSETS ELSE 0 END)::BIGINT AS PASSED_ASSETS, SUM(CASE ASSET_STATUS WHEN 2 THEN t.FAILED_ASSETS ELSE 0 END)::BIGINT AS FAILED_ASSETS '
        || 'FROM AsaAssetTrends JOIN AsaResourceTypeAssetTrends t ON t.TREND_ID = AsaAssetTrends.TREND_ID JOIN AsaResourceType ON '
        || 'AsaResourceType.RESOURCE_TYPE_ID = t.RESOURCE_TYPE_ID, (VALUES (1), (2)) AS s (ASSET_STATUS) WHERE ${FILTER} GROUP BY '
        || 'AsaAssetTrends.TIME_GENERATED ORDER BY 1'),
    (7004002, 700400, 'resource_distribution_by_account', 'column', 'ACCOUNT_ID,ACCOUNT_DISPLAY_NAME', 'TOTAL_COUNT', NULL, 'SELECT '
        || 'AsaResources.ACCOUNT_ID, AsaAccountConfiguration.ACCOUNT_DISPLAY_NAME, COUNT(*) AS TOTAL_COUNT $R WHERE ${FILTER} GROUP BY '
        || 'AsaResources.ACCOUNT_ID, AsaAccountConfiguration.ACCOUNT_DISPLAY_NAME ORDER BY 3 DESC, 2'),
    (7004003, 700400, 'top_failing_resource_type', 'column', 'RESOURCE_TYPE_ID,RESOURCE_TYPE_NAME', 'FAIL_COUNT', '10', 'SELECT '
        || 'AsaResourceType.RESOURCE_TYPE_ID, AsaResourceType.RESOURCE_TYPE_NAME, COUNT(*) AS FAIL_COUNT $R WHERE ASSET_STATUS = 2 AND ${FILTER} '
        || 'GROUP BY AsaResourceType.RESOURCE_TYPE_ID, AsaResourceType.RESOURCE_TYPE_NAME ORDER BY 3 DESC, 2 ${LIMIT}'))
    AS v (ID, CV_ID, NAME, GRAPH_TYPE, X, Y, LIMIT_VALUE, q);
INSERT INTO asa_chart SELECT v.ID, 708000, v.NAME, 'pie', 'POLICY_SEVERITY', 'TOTAL_COUNT', NULL,
    'com.adventnet.sym.adsm.auditing.webclient.ember.api.asa.transformers.PolicySeverityTransformer', 4,
    'SELECT ASAAlerts.POLICY_SEVERITY, COUNT(*) AS TOTAL_COUNT FROM ASAAlerts JOIN (SELECT AsaResources.*, CASE WHEN EXISTS (SELECT 1 FROM '
        || 'PolicyResourceMapping WHERE PolicyResourceMapping.RESOURCE_ID = AsaResources.UNIQUE_ID) THEN 2 ELSE 1 END AS ASSET_STATUS FROM AsaResources) '
        || 'AsaResources ON AsaResources.UNIQUE_ID = ASAAlerts.RESOURCE_ID LEFT JOIN AsaCloudProvider ON AsaCloudProvider.CLOUD_PROVIDER_ID = '
        || 'AsaResources.CLOUD_PROVIDER_ID LEFT JOIN AsaResourceType ON AsaResourceType.RESOURCE_TYPE_ID = AsaResources.RESOURCE_TYPE_ID WHERE '
        || v.c || ' AND ${FILTER} GROUP BY ASAAlerts.POLICY_SEVERITY' FROM (VALUES
    (7080000, 'total_urgent_alerts', '1=1'), (7080001, 'misconfigurations', 'ASAAlerts.POLICY_TYPE = 4'), (7080002, 'exposure', 'ASAAlerts.POLICY_CLASS = 2')) AS v (ID, NAME, c);
INSERT INTO AUDGraphOptions (GRAPH_OPT_ID, CV_ID, XCOLUMN, XLABEL, YCOLUMN, YLABEL, GRAPH_NAME, GRAPH_TYPE, GRAPH_TITLE, LIMIT_VALUE)
    SELECT ID, CV_ID, X, 'adap.asa.graph.' || NAME, Y, 'adap.asa.graph.' || NAME, NAME, GRAPH_TYPE,
        CASE CV_ID WHEN 708000 THEN 'adap.asa.dashboard.' ELSE 'adap.asa.graph.' END || NAME, LIMIT_VALUE FROM asa_chart ON CONFLICT DO NOTHING;
INSERT INTO UVHValues (TABLE_NAME, PATTERN, GENVALUES) SELECT 'AUDGraphOptions', 'AUDGraphOptions:graph_opt_id:' || ID, ID FROM asa_chart ON CONFLICT DO NOTHING;
INSERT INTO AUDMultiCharts (CV_ID, TITLE, GT_ID, CHART_TYPE, SQL_CHART_STRING, CHART_TRANSFORMER, PRIORITY_ID, SPAN_ID)
    SELECT c.CV_ID, g.GRAPH_TITLE, 'AUDGraphOptions:graph_opt_id:' || c.ID, 'chart', c.Q, c.TRANSFORMER, c.ID % 10 + 1, c.SPAN
    FROM asa_chart c JOIN AUDGraphOptions g ON g.GRAPH_OPT_ID = c.ID WHERE NOT EXISTS (SELECT 1 FROM AUDMultiCharts m WHERE m.CV_ID = c.CV_ID);
DROP TABLE asa_chart;

-- The severities by pattern (InventoryExportAPI's alert counts per severity): 1 critical, 2 high, 3 medium, 4 low,
-- 5 informational, each the id of its AsaPolicySeverity row (webclient.sql).
INSERT INTO UVHValues (TABLE_NAME, PATTERN, GENVALUES) SELECT 'AsaPolicySeverity', 'AsaPolicySeverity:severity_level_id:' || v.n, s.POLICY_SEVERITY_ID
    FROM (VALUES (1, 'CRITICAL'), (2, 'HIGH'), (3, 'MEDIUM'), (4, 'LOW'), (5, 'INFORMATIONAL')) AS v (n, l)
    JOIN AsaPolicySeverity s ON s.SEVERITY_LEVEL = v.l ON CONFLICT DO NOTHING;
-- The policy type and class that the inventory's dashboard drill-downs name (InventoryAPI.handleDynamicValues): type 4
-- configuration and class 2 exposure (webclient.sql), their ids their pattern numbers.
INSERT INTO UVHValues (TABLE_NAME, PATTERN, GENVALUES) VALUES ('AsaPolicyType', 'AsaPolicyType:policy_type_id:4', 4),
    ('AsaPolicyClass', 'AsaPolicyClass:policy_class_id:2', 2) ON CONFLICT DO NOTHING;

-- The cloud accounts' list (AccountsApiHandler.getASAConfiguration, view 16010 of webclient.sql): the columns of the rows that
-- AccountHandler.getAllAccountInfo gives, the statuses as their bundle keys, the last scan's time formatted.
INSERT INTO AUDColumnConfiguration (CV_ID, COLUMNALIAS, DISPLAYNAME, VIEWNAME, TRANSFORMER, COLUMNINDEX, DEFAULTCOLUMNINDEX, MANDATORY, DATE_FORMAT)
    SELECT u.GENVALUES, c.A, c.D, 'isData', 'com.adventnet.client.components.table.web.DefaultTransformer', c.I, c.I, c.I = 1, c.F
    FROM UVHValues u, (VALUES ('ACCOUNT_DISPLAY_NAME', 'adap.asa.cloudconfig.display_name', 1, NULL),
        ('ACCOUNT_NAME', 'adap.cloud.asa.common.account_name', 2, NULL), ('CLOUD_TYPE', 'adap.asa.alert.cloud_type', 3, NULL),
        ('RESOURCE_CONFIG_STATUS', 'adap.asa.cloudconfig.resource_status', 4, NULL),
        ('ACTIVITY_LOG_STATUS', 'adap.asa.cloudconfig.activitylog_status', 5, NULL),
        ('LAST_SCHEDULE_RUN_TIME', 'adap.asa.cloudconfig.last_discovery_time', 6, 'TIMESTAMP')) AS c (A, D, I, F)
    WHERE u.PATTERN = 'AUDCVConfig:cv_id:16010' AND NOT EXISTS (SELECT 1 FROM AUDColumnConfiguration x WHERE x.CV_ID = u.GENVALUES);

-- The cloud activity search (ASASearchHandler.getAsaSearchTableData, view AUDCVConfig:CV_ID:700315): the data engine's
-- AsaActivityLog repository (AdapDELegacyViewHandler: the view's AUDSQLQuery row, every event of the period and account),
-- newest first, with the activity log's columns (the time, in seconds, formatted by DefaultColumnTransformer); the search's
-- options to select per column (AsaSearchUtil), none shipped.
CREATE TABLE IF NOT EXISTS AUDAdvAsaOptSelectionTable (COLUMN_NAME VARCHAR(250) PRIMARY KEY, OPTION_TO_SELECT VARCHAR(1000));
INSERT INTO AUDCVConfig (CV_ID, CV_NAME) VALUES (700315, 'Cloud Activity Search') ON CONFLICT DO NOTHING;
INSERT INTO UVHValues (TABLE_NAME, PATTERN, GENVALUES) SELECT 'AUDCVConfig', 'AUDCVConfig:' || c || ':700315', 700315
    FROM unnest(ARRAY['cv_id', 'CV_ID']) AS c ON CONFLICT DO NOTHING;
INSERT INTO AUDSQLQuery (CV_ID, DE_ENABLED, DE_REPOSITORIES) SELECT 700315, TRUE, 'AsaActivityLog'
    WHERE NOT EXISTS (SELECT 1 FROM AUDSQLQuery WHERE CV_ID = 700315);
INSERT INTO AUDTableViewConfig (CV_ID, SORTCOLUMN, SORTORDER, PAGELENGTH, EMPTY_TABLE_MESSAGE)
    VALUES (700315, 'TIME_GENERATED', 'DESC', 25, 'adap.AudMonitorReportHandler.No_Result_Found') ON CONFLICT DO NOTHING;
INSERT INTO AUDColumnConfiguration (CV_ID, TABLEALIAS, COLUMNALIAS, DISPLAYNAME, VIEWNAME, TRANSFORMER, COLUMNINDEX, DEFAULTCOLUMNINDEX, MANDATORY, DATE_FORMAT)
    SELECT 700315, 'AsaActivityLog', c, d, 'isData', 'com.adventnet.client.components.table.web.DefaultTransformer', i, i, i = 1,
        CASE WHEN c = 'TIME_GENERATED' THEN 'yyyy-MM-dd HH:mm:ss' END
    FROM (VALUES ('TIME_GENERATED', 'adap.asa.time_generated', 1), ('ACCOUNT_NAME', 'adap.asa.account_name', 2),
        ('OPERATION', 'adap.asa.operation', 3), ('EVENT_SOURCE', 'adap.asa.event_source', 4), ('TARGET_OBJECT_NAME', 'adap.asa.resource_name', 5),
        ('CALLER_NAME', 'adap.asa.caller_name', 6), ('CALLER_OBJECT_TYPE', 'adap.asa.caller_type', 7),
        ('CLIENT_MACHINE_IPADDRESS', 'adap.asa.client_ip', 8), ('ERROR_CODE_TEXT', 'adap.asa.error_code', 9)) AS v (c, d, i)
    WHERE NOT EXISTS (SELECT 1 FROM AUDColumnConfiguration WHERE CV_ID = 700315);
