-- Tables of the core circle (auditing/server, common/server) that its jobs use.

-- The physical tables of each event table: a table is rotated into LOOKUP_TABLENAME tables that hold
-- the rows of START_TIME..END_TIME (unique ids START_INDEX..END_INDEX); the backup and restore tools
-- dump and reload the tables whose STATUS is 'SUCCESS'.
CREATE TABLE IF NOT EXISTS AUDMetaTable (
    TABLE_NAME VARCHAR(100) NOT NULL,
    LOOKUP_TABLENAME VARCHAR(100) NOT NULL PRIMARY KEY,
    START_TIME BIGINT,
    END_TIME BIGINT,
    START_INDEX BIGINT,
    END_INDEX BIGINT,
    STATUS VARCHAR(50),
    IMPORT_TABLE BOOLEAN DEFAULT FALSE,
    ACTIVE_TABLE BOOLEAN DEFAULT FALSE,
    TABLE_SIZE VARCHAR(100),
    NEW_COL_ADDN_STATUS INTEGER DEFAULT 1
);
-- TABLE_SIZE is the table's size as shown ("1.2 MB", "-"), also in a database made while it was a number.
ALTER TABLE AUDMetaTable ALTER COLUMN TABLE_SIZE TYPE VARCHAR(100);

-- Reports: a report (AUDReports) shows one or more custom views (AUDCVConfig) through
-- AUDReportCVMapping; a view's SQL (AUDSQLQuery, with ${COLUMNS}, ${SCRITERIA}... place holders and
-- its union parts), its columns (AUDColumnConfiguration), table settings and graphs. A report saved from a search
-- (SearchReports) is written without a licence and report type: those of the event reports, 1.
CREATE TABLE IF NOT EXISTS AUDReports (
    AUDIT_REPORT_ID BIGSERIAL PRIMARY KEY,
    AUDIT_REPORT_NAME VARCHAR(250) NOT NULL,
    TITLE VARCHAR(250),
    DESCRIPTION TEXT,
    REPORT_CATEGORY_ID BIGINT,
    REPORT_CATEGORY_TYPE INTEGER,
    IS_CUMULATIVE_REPORT BOOLEAN DEFAULT FALSE,
    IS_CUSTOMIZABLE BOOLEAN DEFAULT FALSE,
    IS_PUBLIC BOOLEAN DEFAULT TRUE,
    IS_REVERT_ENABLED BOOLEAN DEFAULT FALSE,
    LICENSE_TYPE INTEGER DEFAULT 1,
    LOGIN_ID BIGINT,
    PRIORITY BIGINT,
    ACTION_ID BIGINT,
    LABELS VARCHAR(250),
    DISPLAY_TYPE VARCHAR(50),
    HANDLER VARCHAR(250),
    JASPER_NAME VARCHAR(250),
    TILE_NAME VARCHAR(250),
    IS_INPUT_NEEDED BOOLEAN DEFAULT FALSE,
    DOMAIN_DISPLAY_TYPE VARCHAR(50),
    REPORT_TYPE INTEGER DEFAULT 1,
    SACL_ALERT_OBJ_CLASS VARCHAR(250),
    EXPECTED_OBJECT_CLASS VARCHAR(100),
    SQL_STRING TEXT
);

CREATE TABLE IF NOT EXISTS AUDCVConfig (
    CV_ID BIGSERIAL PRIMARY KEY,
    CV_NAME VARCHAR(250)
);

CREATE TABLE IF NOT EXISTS AUDReportCVMapping (
    AUDIT_REPORT_ID BIGINT NOT NULL REFERENCES AUDReports (AUDIT_REPORT_ID) ON DELETE CASCADE,
    CV_ID BIGINT NOT NULL REFERENCES AUDCVConfig (CV_ID) ON DELETE CASCADE,
    PRIMARY KEY (AUDIT_REPORT_ID, CV_ID)
);
-- The input elements of a report's form, in PRIORITY_ID order (AuditReportAPI.getReportsDO, AuditReportHandler.saveNewReportDetails,
-- which copies a report's elements without their value: the period input's default, Last_7_Days, is the column's).
CREATE TABLE IF NOT EXISTS AUDReportElementMap (
    AUDIT_REPORT_ID BIGINT NOT NULL REFERENCES AUDReports (AUDIT_REPORT_ID) ON DELETE CASCADE,
    ELEMENT_ID BIGINT NOT NULL,
    PRIORITY_ID BIGINT,
    IS_SCHEDULER_INPUT BOOLEAN DEFAULT FALSE,
    INPUT_VALUE VARCHAR(1000) DEFAULT 'Last_7_Days',
    PRIMARY KEY (AUDIT_REPORT_ID, ELEMENT_ID)
);

CREATE TABLE IF NOT EXISTS AUDSQLQuery (
    QUERY_ID BIGSERIAL PRIMARY KEY,
    CV_ID BIGINT NOT NULL REFERENCES AUDCVConfig (CV_ID) ON DELETE CASCADE,
    SQL_STRING TEXT,
    COUNT_SQL_STRING TEXT,
    GROUPBYUSED BOOLEAN DEFAULT FALSE,
    GROUP_BY VARCHAR(1000),
    UNION_USED BOOLEAN DEFAULT FALSE,
    DE_ENABLED BOOLEAN DEFAULT FALSE,
    DE_QUERY_1 TEXT,
    DE_QUERY_2 TEXT,
    DE_REPOSITORIES VARCHAR(1000),
    DE_REF_DATA_REPOSITORIES VARCHAR(1000)
);

CREATE TABLE IF NOT EXISTS AUDUnionQuery (
    UNION_QUERY_ID BIGSERIAL PRIMARY KEY,
    QUERY_ID BIGINT NOT NULL REFERENCES AUDSQLQuery (QUERY_ID) ON DELETE CASCADE,
    UNION_QUERY TEXT,
    UNION_COUNT_QUERY TEXT
);

CREATE TABLE IF NOT EXISTS AUDUnionQueryVsOUPattern (
    UNION_QUERY_ID BIGINT NOT NULL REFERENCES AUDUnionQuery (UNION_QUERY_ID) ON DELETE CASCADE,
    PATTERN_ID BIGINT NOT NULL,
    PRIMARY KEY (UNION_QUERY_ID, PATTERN_ID)
);

CREATE TABLE IF NOT EXISTS AUDTableViewConfig (
    CV_ID BIGINT PRIMARY KEY REFERENCES AUDCVConfig (CV_ID) ON DELETE CASCADE,
    TABLE_VIEW_ID BIGSERIAL UNIQUE,
    SORTCOLUMN VARCHAR(250),
    SORTORDER VARCHAR(10),
    PAGELENGTH INTEGER,
    EMPTY_TABLE_MESSAGE VARCHAR(250),
    HIDEHEADERANDNAVIG BOOLEAN DEFAULT FALSE
);

CREATE TABLE IF NOT EXISTS AUDColumnConfiguration (
    COLUMN_CONF_ID BIGSERIAL PRIMARY KEY,
    CV_ID BIGINT NOT NULL REFERENCES AUDCVConfig (CV_ID) ON DELETE CASCADE,
    COLUMNALIAS VARCHAR(250) NOT NULL,
    DISPLAYNAME VARCHAR(250),
    TABLEALIAS VARCHAR(250),
    VIEWNAME VARCHAR(250),
    COLUMNINDEX INTEGER,
    DEFAULTCOLUMNINDEX INTEGER,
    VISIBLE BOOLEAN DEFAULT TRUE,
    DEFAULTVISIBLE BOOLEAN DEFAULT TRUE,
    MANDATORY BOOLEAN DEFAULT FALSE,
    TRANSFORMER VARCHAR(250),
    BGCOLUMN BOOLEAN DEFAULT FALSE,
    DATE_FORMAT VARCHAR(50),
    ESCAPE_HTML BOOLEAN DEFAULT TRUE,
    SUBREPORT_CV_ID BIGINT,
    SUBREPORT_PARAM_DATATYPE VARCHAR(50),
    SEARCHENABLED BOOLEAN DEFAULT TRUE,
    SORTENABLED BOOLEAN DEFAULT TRUE
);
-- Every column has a transformer (the exporters read it), the default one unless the view names another.
ALTER TABLE AUDColumnConfiguration ALTER COLUMN TRANSFORMER SET DEFAULT 'com.adventnet.client.components.table.web.DefaultTransformer';

CREATE TABLE IF NOT EXISTS AUDGraphOptions (
    GRAPH_OPT_ID BIGSERIAL PRIMARY KEY,
    CV_ID BIGINT NOT NULL REFERENCES AUDCVConfig (CV_ID) ON DELETE CASCADE,
    XCOLUMN VARCHAR(1000),
    XLABEL VARCHAR(250),
    MCOLUMN VARCHAR(1000),
    CRITERIA TEXT,
    GRAPH_NAME VARCHAR(250),
    GRAPH_TYPE VARCHAR(100),
    GRAPH_TITLE VARCHAR(250),
    YLABEL VARCHAR(250),
    SORT_ORDER VARCHAR(10),
    LIMIT_VALUE VARCHAR(50)
);

-- Time periods a technician defined for the reports.
CREATE TABLE IF NOT EXISTS AUDCustomPeriod (
    PERIOD_ID BIGSERIAL PRIMARY KEY,
    LOGIN_ID BIGINT,
    SERVER_NAME VARCHAR(250),
    FROM_TIME BIGINT,
    TO_TIME BIGINT,
    CLIENT_NAME VARCHAR(250),
    START_TIME VARCHAR(50),
    END_TIME VARCHAR(50),
    START_HOUR VARCHAR(10),
    END_HOUR VARCHAR(10),
    START_MINUTE VARCHAR(10),
    END_MINUTE VARCHAR(10)
);

-- The ids the data layer generated for rows shipped with the product, by the rows' pattern name
-- ("AUDReports:audit_report_id:10101"); DBObjectUtil.getUVHValues reads them.
CREATE TABLE IF NOT EXISTS UVHValues (
    TABLE_NAME VARCHAR(250) NOT NULL,
    PATTERN VARCHAR(500) NOT NULL,
    GENVALUES BIGINT NOT NULL,
    PRIMARY KEY (TABLE_NAME, PATTERN)
);

-- Shipped reports and views keep their pattern number as id (reports.sql): generated ids start above them.
SELECT setval(pg_get_serial_sequence('audreports', 'audit_report_id'), GREATEST(1000000, (SELECT MAX(AUDIT_REPORT_ID) FROM AUDReports)));
SELECT setval(pg_get_serial_sequence('audcvconfig', 'cv_id'), GREATEST(1000000, (SELECT MAX(CV_ID) FROM AUDCVConfig)));
-- The hybrid logon activity view, which ReportHandler looks up by pattern when it loads.
INSERT INTO AUDCVConfig (CV_NAME) SELECT 'Hybrid Logon Activity'
    WHERE NOT EXISTS (SELECT 1 FROM UVHValues WHERE PATTERN = 'AUDCVConfig:cv_id:41006');
INSERT INTO UVHValues (TABLE_NAME, PATTERN, GENVALUES)
    SELECT 'AUDCVConfig', 'AUDCVConfig:cv_id:41006', MAX(CV_ID) FROM AUDCVConfig WHERE CV_NAME = 'Hybrid Logon Activity'
    HAVING MAX(CV_ID) IS NOT NULL ON CONFLICT DO NOTHING;
-- The ids of the non-security log channels (AUDNonSecurityLogDetails in auditing.sql), which NonSecurityLogUtil reads when it loads.
INSERT INTO UVHValues (TABLE_NAME, PATTERN, GENVALUES) SELECT 'AUDNonSecurityLogDetails', 'AUDNonSecurityLogDetails:LOG_FILE_ID:' || n, n
    FROM generate_series(1, 10) AS n ON CONFLICT DO NOTHING;
-- The ids of the agents' connections and configurations (auditing.sql), which ManageAgentConfig reads when it loads.
INSERT INTO UVHValues (TABLE_NAME, PATTERN, GENVALUES) SELECT t, t || ':' || c || ':' || n, n
    FROM (VALUES ('AUDAgentTestConnection', 'CONNECTION_ID', 2), ('AUDAgentConfigurations', 'CONFIG_ID', 7)) AS u (t, c, m),
    generate_series(1, m) AS n ON CONFLICT DO NOTHING;
-- The handles of the shares' audit entries (AudFileSACL in auditing.sql), which AuditDelegationUtil reads.
INSERT INTO UVHValues (TABLE_NAME, PATTERN, GENVALUES) SELECT 'AudFileSACL', 'AudFileSACL:acl_id:' || n, n
    FROM generate_series(1003, 1009) AS n ON CONFLICT DO NOTHING;
-- The rows that AuditEventAPI finds by pattern: the NTLM event (4776; audited while its MACHINE_TYPE is not 0, off as
-- shipped) and the ids of the two network-logon exclusion rules (4624/4625), kept free in their sequence.
INSERT INTO AUDEventID (SOURCE, CATEGORY, EVENT_NUMBER, DESCRIPTION, EVENT_PARSER, OS_VERSION, EVENT_TYPE, PROVIDER_NAME, MACHINE_TYPE)
    SELECT 'Security', 'Account Logon', 4776, 'CREDENTIAL VALIDATION', 'com.adventnet.sym.adsm.auditing.server.parsing.DefaultEventParser', '6', 5,
    'Microsoft-Windows-Security-Auditing', 0
    WHERE NOT EXISTS (SELECT 1 FROM UVHValues WHERE PATTERN = 'AUDEventID:event_id:1403');
INSERT INTO UVHValues (TABLE_NAME, PATTERN, GENVALUES) SELECT 'AUDEventID', 'AUDEventID:event_id:1403', MAX(EVENT_ID) FROM AUDEventID
    WHERE EVENT_NUMBER = 4776 AND SOURCE = 'Security' HAVING MAX(EVENT_ID) IS NOT NULL ON CONFLICT DO NOTHING;
INSERT INTO UVHValues (TABLE_NAME, PATTERN, GENVALUES) SELECT 'AUDExcludeRules', 'AUDExcludeRules:RULE_ID:' || n, nextval('audexcluderules_rule_id_seq')
    FROM (VALUES (12), (13)) AS r (n) WHERE NOT EXISTS (SELECT 1 FROM UVHValues WHERE PATTERN = 'AUDExcludeRules:RULE_ID:' || n);
-- The patterns of the audit categories seeded with their own numbers as ids (auditing.sql).
INSERT INTO UVHValues (TABLE_NAME, PATTERN, GENVALUES) SELECT 'AUDCategories', 'AUDCategories:category_id:' || CATEGORY_ID, CATEGORY_ID
    FROM AUDCategories WHERE CATEGORY_ID IN (2, 3, 4, 5, 6, 16, 20, 21, 22, 23, 24, 25, 33, 38) ON CONFLICT DO NOTHING;
-- The patterns of the alert-me actions and of their two input variables, seeded with their own numbers as ids (auditing.sql).
INSERT INTO UVHValues (TABLE_NAME, PATTERN, GENVALUES) SELECT 'AUDAlertMeActions', 'AUDAlertMeActions:alert_action_id:' || ALERT_ACTION_ID,
    ALERT_ACTION_ID FROM AUDAlertMeActions WHERE ALERT_ACTION_ID <= 21 ON CONFLICT DO NOTHING;
INSERT INTO UVHValues (TABLE_NAME, PATTERN, GENVALUES) SELECT 'AUDRuleVariables', 'AUDRuleVariables:variable_id:' || VARIABLE_ID, VARIABLE_ID
    FROM AUDRuleVariables WHERE VARIABLE_ID IN (1757, 2084) ON CONFLICT DO NOTHING;
-- What the query builder fills into report SQL (ADAPSQLQueryUtil): each ${PATTERNREPLACE:name} pattern per database, the OU
-- delegation condition of a union query's pattern, and the union query of a stacked graph's series (MAPPING_STRING a resource key).
CREATE TABLE IF NOT EXISTS AUDSQLQueryColumnPattern (PATTERN_ID BIGSERIAL PRIMARY KEY, PATTERN_NAME VARCHAR(250) NOT NULL, MSSQL_COLUMN_VALUE TEXT,
    POSTGRES_COLUMN_VALUE TEXT, MYSQL_COLUMN_VALUE TEXT);
CREATE TABLE IF NOT EXISTS ADAPOUDelegationQueryPattern (PATTERN_ID BIGSERIAL PRIMARY KEY, ACCOUNT_OU_GUID TEXT, ACCOUNT_DN TEXT);
CREATE TABLE IF NOT EXISTS AUDStackedGraphQueryMapping (UNION_QUERY_ID BIGINT NOT NULL REFERENCES AUDUnionQuery (UNION_QUERY_ID) ON DELETE CASCADE,
    MAPPING_STRING VARCHAR(250) NOT NULL, PRIMARY KEY (UNION_QUERY_ID, MAPPING_STRING));
