-- The categories that SIEM forwarding offers (runs after every file that adds audit categories, events_seed.sql included):
-- the audit categories with an event table, off; and how their columns go out (AUDSIEMSyslogColumnMapping): the row id, not
-- yet known when the event is forwarded, is left out and MONITOR_ID goes out as its report profile's name.
INSERT INTO AUDSIEMCategories (CATEGORY_NAME, CATEGORY_ALIAS, CATEGORY_TABLE) SELECT CATEGORY_NAME,
    replace(regexp_replace(CATEGORY_NAME, '^.*[.]', ''), '_', ' '), TABLE_NAME FROM AUDCategories c WHERE TABLE_NAME IS NOT NULL
    AND NOT EXISTS (SELECT 1 FROM AUDSIEMCategories s WHERE s.CATEGORY_TABLE = c.TABLE_NAME) ORDER BY CATEGORY_ID;
INSERT INTO AUDSIEMColumnConfiguration (COLUMN_ID, TABLE_NAME, COLUMN_NAME) SELECT (SELECT COALESCE(MAX(COLUMN_ID), 0) FROM
    AUDSIEMColumnConfiguration) + ROW_NUMBER() OVER (ORDER BY CATEGORY_ID, n), CATEGORY_TABLE, n FROM AUDSIEMCategories s,
    (VALUES ('UNIQUE_ID'), ('MONITOR_ID')) AS v (n)
    WHERE NOT EXISTS (SELECT 1 FROM AUDSIEMColumnConfiguration c WHERE c.TABLE_NAME = s.CATEGORY_TABLE AND c.COLUMN_NAME = n);
INSERT INTO AUDSIEMSyslogColumnMapping (COLUMN_ID, COLUMN_NAME, COLUMN_OPERATION) SELECT COLUMN_ID, m, o FROM AUDSIEMColumnConfiguration
    JOIN (VALUES ('UNIQUE_ID', 'UNIQUE_ID', 'SKIP'), ('MONITOR_ID', 'REPORT_PROFILE', 'GET_RP_NAME')) AS v (n, m, o) ON COLUMN_NAME = n
    ON CONFLICT DO NOTHING;
