-- The aggregate reports (AggregateReportHandler: logon events, report category type 5; account management, type 6), in their
-- plainest form: one report each (ids 9001 and 9002 and report categories 11 and 12, this build's choice) whose view counts
-- the crunched rows of the domain and period. The crunch (refreshCrunch, DataCruncher) inserts each AUDCrunchQueries
-- row's SELECT_SQL, given the window's start and end in epoch milliseconds, into its TARGET_TABLE: the logon/logoff and the
-- user management rows, by domain and event time, into AUDAggregateCrunch. The sums (getCategoriesSum) run the view's count
-- over the domain and period parts that ComplianceReportHandler gives (${TABLENAME} the domain's prefix and period,
-- ${FROM}, ${TO} in seconds). The WorkGroup's views are crunched (AUDCrunchTableReference). Runs after reports.sql.
INSERT INTO SystemParams (PARAM_NAME, PARAM_VALUE) VALUES ('IS_AGGREGATE_CRUNCHING_ENABLED', 'true') ON CONFLICT DO NOTHING;
INSERT INTO AUDReportCategories (REPORT_CATEGORY_ID, NAME, SR_NAME, DESCRIPTION, PRIORITY, ACTION_ID) VALUES
    (11, 'adap.AUDReportCategories.sr_name.Logon_Events', 'adap.AUDReportCategories.sr_name.Logon_Events', NULL, 11, 101),
    (12, 'adap.AUDReportCategories.sr_name.Account_Management', 'adap.AUDReportCategories.sr_name.Account_Management', NULL, 12, 101)
    ON CONFLICT DO NOTHING;
CREATE TEMPORARY TABLE aggregate_report (ID BIGINT, NAME VARCHAR(250), CATEGORY BIGINT, CATEGORY_TYPE INTEGER, TAB VARCHAR(100),
    DOMAIN_COLUMN VARCHAR(100));
INSERT INTO aggregate_report VALUES
    (9001, 'adap.AUDReports.audit_report_name.Logon_Logoff_Activity', 11, 5, 'AUDLogonLogoffInfo', 'DOMAIN'),
    (9002, 'adap.AUDReports.audit_report_name.User_Management_Actions', 12, 6, 'AUDUserMgmt', 'ACCOUNT_DOMAIN');
INSERT INTO AUDReports (AUDIT_REPORT_ID, AUDIT_REPORT_NAME, TITLE, DESCRIPTION, REPORT_CATEGORY_ID, REPORT_CATEGORY_TYPE, IS_CUSTOMIZABLE,
    LICENSE_TYPE, LOGIN_ID, PRIORITY, ACTION_ID, DISPLAY_TYPE, TILE_NAME, IS_INPUT_NEEDED, DOMAIN_DISPLAY_TYPE, REPORT_TYPE)
    SELECT ID, NAME, NAME, NAME, CATEGORY, CATEGORY_TYPE, FALSE, 1, 1, ID, 101, 'table', 'report', TRUE, 'single', 1 FROM aggregate_report
    ON CONFLICT DO NOTHING;
INSERT INTO AUDCVConfig (CV_ID, CV_NAME) SELECT ID, NAME FROM aggregate_report ON CONFLICT DO NOTHING;
INSERT INTO AUDReportCVMapping (AUDIT_REPORT_ID, CV_ID) SELECT ID, ID FROM aggregate_report ON CONFLICT DO NOTHING;
-- Each view is its own crunched view, a group of one.
INSERT INTO ComplianceReportMap (CV_ID, REPORT_CV_ID, REPORT_GROUP, OPERATION) SELECT ID, ID, ID, 1 FROM aggregate_report ON CONFLICT DO NOTHING;
INSERT INTO AUDCrunchTableReference (CV_ID, DOMAIN_NAME) SELECT ID, 'WorkGroup' FROM aggregate_report ON CONFLICT DO NOTHING;
INSERT INTO AUDSQLQuery (CV_ID, COUNT_SQL_STRING, UNION_USED)
    SELECT ID, 'SELECT COALESCE(SUM(ADAPCOUNT), 0) FROM (${UNIONQUERY}) a', TRUE FROM aggregate_report
    WHERE NOT EXISTS (SELECT 1 FROM AUDSQLQuery q WHERE q.CV_ID = aggregate_report.ID);
INSERT INTO AUDUnionQuery (QUERY_ID, UNION_COUNT_QUERY)
    SELECT q.QUERY_ID, 'SELECT ADAPCOUNT FROM AUDAggregateCrunch WHERE DOMAIN_KEY = regexp_replace(''${TABLENAME}'', ''_[0-9]+$'', '''')'
        || ' AND AUDIT_REPORT_ID = ' || r.ID || ' AND TIME_GENERATED >= ${FROM} AND TIME_GENERATED <= ${TO} AND ${SCRITERIA}'
    FROM aggregate_report r JOIN AUDSQLQuery q ON q.CV_ID = r.ID WHERE NOT EXISTS (SELECT 1 FROM AUDUnionQuery u WHERE u.QUERY_ID = q.QUERY_ID);
-- A row's domain is the configured domain whose flat or DNS name it carries, else the name itself (the WorkGroup).
INSERT INTO AUDCrunchQueries (QUERY_ID, TARGET_TABLE, SELECT_SQL)
    SELECT r.ID - 9000, 'AUDAggregateCrunch', 'SELECT regexp_replace(COALESCE(d.DOMAIN_NAME, e.' || r.DOMAIN_COLUMN || '), ''[^A-Za-z0-9]'', ''_'', ''g''), '
        || r.ID || ', e.TIME_GENERATED, COUNT(*) FROM ' || r.TAB || ' e LEFT JOIN ADSMDomainConfiguration d ON e.' || r.DOMAIN_COLUMN
        || ' IN (d.DOMAIN_FLAT_NAME, d.DOMAIN_DNS_NAME) WHERE e.TIME_GENERATED * 1000 > ? AND e.TIME_GENERATED * 1000 <= ? GROUP BY 1, 3'
    FROM aggregate_report r ON CONFLICT DO NOTHING;
SELECT setval(pg_get_serial_sequence('audcrunchqueries', 'query_id'), GREATEST(1, (SELECT MAX(QUERY_ID) FROM AUDCrunchQueries)));
-- The reports' rows (the summary page's table and its export, exportSummaryReport; ComplianceReportHandler reads column 0 as the
-- label and 1 as the count): the crunched counts of the domain and period by day, the most first (${LIMIT} the page's order and
-- range). The full summary's export (exportFullSummaryReport, 54000): each crunched report's name and count in the domain and period.
UPDATE AUDSQLQuery SET SQL_STRING = 'SELECT DAY, SUM(ADAPCOUNT) AS ADAPCOUNT FROM (${UNIONQUERY}) a GROUP BY DAY ${LIMIT}'
    WHERE CV_ID IN (9001, 9002) AND SQL_STRING IS NULL;
UPDATE AUDUnionQuery SET UNION_QUERY = replace(UNION_COUNT_QUERY, 'SELECT ADAPCOUNT', 'SELECT to_char(to_timestamp(TIME_GENERATED), ''YYYY-MM-DD'') AS DAY, ADAPCOUNT')
    WHERE UNION_QUERY IS NULL AND QUERY_ID IN (SELECT QUERY_ID FROM AUDSQLQuery WHERE CV_ID IN (9001, 9002));
INSERT INTO AUDCVConfig (CV_ID, CV_NAME) VALUES (54000, 'Aggregate Summary') ON CONFLICT DO NOTHING;
INSERT INTO UVHValues (TABLE_NAME, PATTERN, GENVALUES) VALUES ('AUDCVConfig', 'AUDCVConfig:cv_id:54000', 54000) ON CONFLICT DO NOTHING;
INSERT INTO AUDTableViewConfig (CV_ID, SORTCOLUMN, SORTORDER, PAGELENGTH, EMPTY_TABLE_MESSAGE)
    SELECT ID, 'ADAPCOUNT', 'DESC', 25, 'adap.common.text.No_data_available' FROM unnest(ARRAY[9001, 9002]) AS ID ON CONFLICT DO NOTHING;
INSERT INTO AUDColumnConfiguration (CV_ID, COLUMNALIAS, DISPLAYNAME, VIEWNAME, COLUMNINDEX, DEFAULTCOLUMNINDEX)
    SELECT v, c, 'adap.AUDColumnConfiguration.displayname.' || c, 'isData', i, i
    FROM (VALUES (9001, ARRAY['DAY', 'ADAPCOUNT']), (9002, ARRAY['DAY', 'ADAPCOUNT']), (54000, ARRAY['REPORT_NAME', 'COUNT'])) AS x (v, cols),
        unnest(cols) WITH ORDINALITY AS col (c, i) WHERE NOT EXISTS (SELECT 1 FROM AUDColumnConfiguration WHERE CV_ID = v);
INSERT INTO AUDSQLQuery (CV_ID, SQL_STRING, COUNT_SQL_STRING, UNION_USED) SELECT 54000,
    'SELECT REPORT_NAME, SUM(ADAPCOUNT) AS COUNT FROM (${UNIONQUERY}) a GROUP BY REPORT_NAME ORDER BY REPORT_NAME',
    'SELECT COALESCE(SUM(ADAPCOUNT), 0) FROM (${UNIONQUERY}) a', TRUE WHERE NOT EXISTS (SELECT 1 FROM AUDSQLQuery WHERE CV_ID = 54000);
INSERT INTO AUDUnionQuery (QUERY_ID, UNION_QUERY, UNION_COUNT_QUERY) SELECT QUERY_ID, s, s FROM AUDSQLQuery,
    (SELECT 'SELECT r.AUDIT_REPORT_NAME AS REPORT_NAME, c.ADAPCOUNT FROM AUDAggregateCrunch c JOIN AUDReports r ON r.AUDIT_REPORT_ID = c.AUDIT_REPORT_ID'
        || ' WHERE c.DOMAIN_KEY = regexp_replace(''${TABLENAME}'', ''_[0-9]+$'', '''') AND c.TIME_GENERATED >= ${FROM} AND c.TIME_GENERATED <= ${TO}'
        || ' AND ${SCRITERIA}' AS s) q
    WHERE CV_ID = 54000 AND NOT EXISTS (SELECT 1 FROM AUDUnionQuery u WHERE u.QUERY_ID = AUDSQLQuery.QUERY_ID);
