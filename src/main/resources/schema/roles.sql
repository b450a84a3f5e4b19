-- What the admin role (auditing.sql: ROLE_ID 1, mapped to LOGIN_ID 1) opens at sign-in (ADAPAuthObject, TDConstants):
-- the actions that the code looks up by pattern (TDConstants' tab actions and the actions that show the server audit,
-- report and cloud directory tabs; 1039 and 126 hide the analytics tab and are not granted), the tabs those actions open,
-- and the role's grants with full access (32). Each action and tab keeps its pattern number as its id, which UVHValues
-- (core.sql) records under the pattern name. A tab's TAB_NAME is the name the code routes and switches on (TabDescriptor).
-- Runs after auditing.sql and core.sql.
INSERT INTO ADAPUserRoleActions (ACTION_ID, ACTION_NAME, PARENT_ID, PRIORITY_ID) VALUES
    (1, 'Reports', 0, 1), (2, 'Admin', 0, 2), (3, 'Configuration', 0, 3), (5, 'Cloud Directory', 0, 5),
    (102, 'File Audit', 0, 102), (107, 'Server Audit', 0, 107), (2001, 'Home', 0, 2001),
    (1018, 'Server Audit 1018', 107, 1018), (1019, 'Server Audit 1019', 107, 1019), (1020, 'Server Audit 1020', 107, 1020),
    (1021, 'Server Audit 1021', 107, 1021), (1025, 'Server Audit 1025', 107, 1025),
    (101, 'Auditing', 1, 101), (104, 'Reports 104', 1, 104), (105, 'Reports 105', 1, 105), (106, 'Reports 106', 1, 106),
    (108, 'Profile Based Reports', 1, 108), (112, 'Custom Report Folder', 1, 112), (121, 'Attacks', 1, 121),
    (122, 'Reports 122', 1, 122), (1028, 'My Reports', 1, 1028),
    (110, 'Cloud Directory 110', 5, 110), (113, 'Cloud Directory 113', 5, 113), (114, 'Cloud Directory 114', 5, 114),
    (126, 'Hide Analytics 126', 0, 126), (1039, 'Hide Analytics 1039', 0, 1039),
    (7011, 'Cloud Directory 7011', 5, 7011), (7012, 'Cloud Directory 7012', 5, 7012), (7013, 'Cloud Directory 7013', 5, 7013)
    ON CONFLICT DO NOTHING;
SELECT setval(pg_get_serial_sequence('adapuserroleactions', 'action_id'), GREATEST(2001, (SELECT MAX(ACTION_ID) FROM ADAPUserRoleActions)));
INSERT INTO ADAPTotalTabs (TAB_ID, TAB_NAME, TAB_DISPLAY_NAME, TAB_URL, ACTION_ID, PRIORITY_ID) VALUES
    (2, 'reports', 'Reports', 'reports', 1, 2), (4, 'config', 'Configuration', 'config', 3, 4),
    (5, 'admin', 'Admin', 'admin', 2, 5), (7, 'fileaudit', 'File Audit', 'fileaudit', 102, 7),
    (8, 'serveraudit', 'Server Audit', 'serveraudit', 107, 8), (11, 'azuread', 'Cloud Directory', 'azuread', 5, 11)
    ON CONFLICT (TAB_ID) DO UPDATE SET TAB_NAME = EXCLUDED.TAB_NAME;
INSERT INTO UVHValues (TABLE_NAME, PATTERN, GENVALUES)
    SELECT 'ADAPUserRoleActions', 'ADAPUserRoleActions:action_id:' || ACTION_ID, ACTION_ID FROM ADAPUserRoleActions WHERE ACTION_ID
        IN (1, 2, 3, 5, 101, 102, 104, 105, 106, 107, 108, 110, 112, 113, 114, 121, 122, 126, 1018, 1019, 1020, 1021, 1025, 1028, 1039, 2001,
        7011, 7012, 7013)
    UNION ALL SELECT 'ADAPTotalTabs', 'ADAPTotalTabs:tab_id:' || TAB_ID, TAB_ID FROM ADAPTotalTabs WHERE TAB_ID IN (2, 4, 5, 7, 8, 11)
    ON CONFLICT DO NOTHING;
INSERT INTO ADAPRoleActionMapping (ROLE_ID, ACTION_ID, ACCESS_TYPE)
    SELECT 1, ACTION_ID, 32 FROM ADAPUserRoleActions
    WHERE ACTION_ID IN (1, 2, 3, 5, 101, 102, 104, 105, 106, 107, 108, 110, 112, 113, 114, 121, 122, 1018, 1019, 1020, 1021, 1025, 1028, 2001,
        7011, 7012, 7013)
    ON CONFLICT DO NOTHING;
-- The tabs' quick links (TabConfigHandler.getReportUICategories): the UI categories of a tab's report category type, each
-- listing its report categories (CATEGORY_ID); the reports tab (type 1) lists the shipped ones of reports.sql, the server
-- audit tab (type 3) ships none. UI ids 3 and 4 are this build's (1, 2, 5-8, 10, 11, 16 and 17 the code treats apart).
CREATE TABLE IF NOT EXISTS AUDReportUICategories (
    REPORT_UI_CATEGORY_ID BIGINT NOT NULL,
    REPORT_UI_CATEGORY_NAME VARCHAR(250),
    REPORT_CATEGORY_TYPE INTEGER,
    CATEGORY_ID BIGINT NOT NULL,
    PRIORITY_ID INTEGER,
    PRIMARY KEY (REPORT_UI_CATEGORY_ID, CATEGORY_ID)
);
INSERT INTO AUDReportUICategories VALUES
    (3, 'adap.AUDReportUICategories.report_ui_category_name.Audit_Reports', 1, 2, 1),
    (3, 'adap.AUDReportUICategories.report_ui_category_name.Audit_Reports', 1, 3, 2),
    (3, 'adap.AUDReportUICategories.report_ui_category_name.Audit_Reports', 1, 4, 3),
    (3, 'adap.AUDReportUICategories.report_ui_category_name.Audit_Reports', 1, 5, 4),
    (4, 'adap.AUDReportUICategories.report_ui_category_name.Profile_Reports', 1, 1, 1),
    (4, 'adap.AUDReportUICategories.report_ui_category_name.Profile_Reports', 1, 7, 2)
    ON CONFLICT DO NOTHING;
