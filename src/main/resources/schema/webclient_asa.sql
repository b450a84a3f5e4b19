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
