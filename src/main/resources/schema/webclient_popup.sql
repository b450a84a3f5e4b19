-- The directory object pickers (popup/PopupSingleton, popup/datasource/AllDir*), the Microsoft 365 side they read,
-- the technicians' delegation (helpdesk/ADMPAuthObject, util/HelpdeskUtil) and their sessions (delegation/ADMPSessionAction).
-- Runs after webclient.sql (the AD object tables), restapi.sql and roles.sql.
ALTER TABLE ADSMGroupGeneralDetails ADD COLUMN IF NOT EXISTS GROUP_NAME VARCHAR(250);
ALTER TABLE ADSMUserGeneralDetails ADD COLUMN IF NOT EXISTS FULL_NAME VARCHAR(250);

-- Microsoft 365 tenants: the tenant of each WAAD domain id and the account its reports are stored under; the AD domain
-- linked to a tenant, with the AD user column that a synced user's IMMUTABLE_ID matches.
CREATE TABLE IF NOT EXISTS O365WaadDomains (WAAD_DOMAIN_ID BIGINT PRIMARY KEY, TENANT_ID VARCHAR(100) UNIQUE NOT NULL, O365_ACCOUNT_ID BIGINT);
CREATE TABLE IF NOT EXISTS ADO365DomainMapping (DOMAIN_NAME VARCHAR(250) PRIMARY KEY, WAAD_DOMAIN_ID BIGINT, ATTRIB_COLUMN_NAME VARCHAR(100));
-- Report rows of the account's objects, under the generation id of the refresh that stored them; the current generation
-- of each report; the members of administrative units.
CREATE TABLE IF NOT EXISTS O365Users (OBJECT_ID VARCHAR(100) NOT NULL, O365_ACCOUNT_ID BIGINT NOT NULL, DISPLAY_NAME VARCHAR(250),
    USER_PRINCIPAL_NAME VARCHAR(250), IMMUTABLE_ID VARCHAR(250), IS_DELETED BOOLEAN DEFAULT FALSE, REPORT_GENERATION_ID BIGINT,
    PRIMARY KEY (OBJECT_ID, O365_ACCOUNT_ID));
-- O365Groups comes from layout.sql (GROUP_ID, DISPLAY_NAME, DOMAIN_NAME).
ALTER TABLE O365Groups ADD COLUMN IF NOT EXISTS O365_ACCOUNT_ID BIGINT;
ALTER TABLE O365Groups ADD COLUMN IF NOT EXISTS GROUP_TYPE VARCHAR(100);
ALTER TABLE O365Groups ADD COLUMN IF NOT EXISTS EMAIL_ADDRESS VARCHAR(250);
ALTER TABLE O365Groups ADD COLUMN IF NOT EXISTS IS_DELETED BOOLEAN DEFAULT FALSE;
ALTER TABLE O365Groups ADD COLUMN IF NOT EXISTS REPORT_GENERATION_ID BIGINT;
CREATE TABLE IF NOT EXISTS O365ReportGeneration (O365_ACCOUNT_ID BIGINT NOT NULL, REPORT_ID BIGINT NOT NULL, GENERATION_ID BIGINT NOT NULL,
    PRIMARY KEY (O365_ACCOUNT_ID, REPORT_ID));
CREATE TABLE IF NOT EXISTS O365AdminUnitMembers (ADMIN_UNIT_ID VARCHAR(100) NOT NULL, MEMBER_ID VARCHAR(100) NOT NULL, PRIMARY KEY (ADMIN_UNIT_ID, MEMBER_ID));
INSERT INTO O365Reports (REPORT_NAME) VALUES ('ALL_USERS'), ('ALL_GROUPS') ON CONFLICT DO NOTHING;

-- Technicians' delegation: per cloud account (ACCOUNT_NAME, the tenant id) the application, whether it is the selected
-- WAAD account, the delegated mail domains (comma list, NULL = all), the object types limited to the authorized
-- administrative units and those units; per role action the delegated OUs (DN) and their excluded child OUs (';' list).
CREATE TABLE IF NOT EXISTS ADMPTechIamAppAccounts (LOGIN_ID BIGINT NOT NULL, ACCOUNT_NAME VARCHAR(250) NOT NULL, IAM_APP_ID INTEGER NOT NULL,
    IS_WAAD_ACCOUNT_SELECTED BOOLEAN DEFAULT FALSE, DELEGATED_DOMAINS TEXT, OU_RESTRICTED_OBJECTS VARCHAR(100), AUTHORIZED_OUS TEXT,
    PRIMARY KEY (LOGIN_ID, ACCOUNT_NAME));
CREATE TABLE IF NOT EXISTS ADMPTechActionOUs (LOGIN_ID BIGINT NOT NULL, DOMAIN_NAME VARCHAR(250) NOT NULL, ACTION_ID BIGINT NOT NULL,
    OU_DN VARCHAR(1000) NOT NULL, EXCLUDED_OUS TEXT, PRIMARY KEY (LOGIN_ID, DOMAIN_NAME, ACTION_ID, OU_DN));

-- The popups: their data models and data sources, and the columns of each model's custom view (shown per login).
CREATE TABLE IF NOT EXISTS ADMPPopupDataModel (POPUP_ID VARCHAR(100) NOT NULL, PDM_ID BIGINT NOT NULL, MODULE_NAME VARCHAR(100) NOT NULL,
    IS_SINGLE_OR_MULTIPLE VARCHAR(20) DEFAULT 'multiple', DATA_SOURCE VARCHAR(250) NOT NULL, PRIMARY KEY (POPUP_ID, PDM_ID));
CREATE TABLE IF NOT EXISTS ADMPCustomView (CV_ID BIGINT PRIMARY KEY, MODULE_NAME VARCHAR(100) NOT NULL, LOGIN_ID BIGINT NOT NULL, UNIQUE (MODULE_NAME, LOGIN_ID));
CREATE TABLE IF NOT EXISTS ADMPCVColumns (CV_ID BIGINT NOT NULL REFERENCES ADMPCustomView (CV_ID) ON DELETE CASCADE, COLUMN_ID INTEGER NOT NULL,
    COLUMN_NAME VARCHAR(100) NOT NULL, DISPLAY_NAME VARCHAR(250), COLUMN_ORDER INTEGER, IS_VISIBLE BOOLEAN DEFAULT TRUE,
    IS_UNIQUE_VALUE_COLUMN BOOLEAN DEFAULT FALSE, IS_UNIQUE_DISPLAY_COLUMN BOOLEAN DEFAULT FALSE, PRIMARY KEY (CV_ID, COLUMN_ID));
CREATE TABLE IF NOT EXISTS ADMPCVLoginColumns (CV_ID BIGINT NOT NULL, LOGIN_ID BIGINT NOT NULL, COLUMN_ID INTEGER NOT NULL, IS_VISIBLE BOOLEAN NOT NULL,
    PRIMARY KEY (CV_ID, LOGIN_ID, COLUMN_ID));
INSERT INTO ADMPPopupDataModel (POPUP_ID, PDM_ID, MODULE_NAME, IS_SINGLE_OR_MULTIPLE, DATA_SOURCE) VALUES
    ('AllDirGroups', 1, 'AllDirGroups', 'multiple', 'com.adventnet.sym.adsm.common.server.popup.datasource.AllDirGroupsDatasource'),
    ('AllDirUsers', 1, 'AllDirUsers', 'multiple', 'com.adventnet.sym.adsm.common.server.popup.datasource.AllDirUsersDataSource')
    ON CONFLICT DO NOTHING;
-- Column 15 (OU) is shown for AD alone, 1087 (directory) for both directories, 1088 (mail) for Microsoft 365 alone.
INSERT INTO ADMPCustomView (CV_ID, MODULE_NAME, LOGIN_ID) VALUES (1001, 'AllDirGroups', 1), (1002, 'AllDirUsers', 1) ON CONFLICT DO NOTHING;
INSERT INTO ADMPCVColumns (CV_ID, COLUMN_ID, COLUMN_NAME, DISPLAY_NAME, COLUMN_ORDER, IS_VISIBLE, IS_UNIQUE_VALUE_COLUMN, IS_UNIQUE_DISPLAY_COLUMN) VALUES
    (1001, 1, 'NAME', 'admp.popup.column.name', 1, TRUE, FALSE, TRUE), (1001, 2, 'GROUP_TYPE', 'admp.popup.column.group_type', 2, TRUE, FALSE, FALSE),
    (1001, 15, 'OU_NAME', 'admp.popup.column.ou', 3, TRUE, FALSE, FALSE), (1001, 1087, 'IAM_APPLICATION', 'admp.popup.column.directory', 4, TRUE, FALSE, FALSE),
    (1001, 1088, 'EMAIL', 'admp.popup.column.email', 5, TRUE, FALSE, FALSE), (1001, 6, 'OBJECT_ID', 'admp.popup.column.object_id', 6, FALSE, TRUE, FALSE),
    (1002, 1, 'NAME', 'admp.popup.column.name', 1, TRUE, FALSE, TRUE), (1002, 3, 'SAM_ACCOUNT_NAME', 'admp.popup.column.logon_name', 2, TRUE, FALSE, FALSE),
    (1002, 15, 'OU_NAME', 'admp.popup.column.ou', 3, TRUE, FALSE, FALSE), (1002, 4, 'M365_USER_PRINCIPAL_NAME', 'admp.popup.column.user_principal_name', 4, TRUE, FALSE, FALSE),
    (1002, 5, 'APPLICATIONS', 'admp.popup.column.directory', 5, TRUE, FALSE, FALSE), (1002, 6, 'OBJECT_ID', 'admp.popup.column.object_id', 6, FALSE, TRUE, FALSE)
    ON CONFLICT DO NOTHING;

-- The technician logon report's action (DelegationUtil.HDT_LOGON_REPORT_ACTION_ID), granted to the admin role.
INSERT INTO ADAPUserRoleActions (ACTION_ID, ACTION_NAME, PARENT_ID, PRIORITY_ID) VALUES (4001, 'adap.ADAPUserRoleActions.action_name.Technician_Logon_Report', 2, 4001) ON CONFLICT DO NOTHING;
SELECT setval(pg_get_serial_sequence('adapuserroleactions', 'action_id'), GREATEST(4001, (SELECT MAX(ACTION_ID) FROM ADAPUserRoleActions)));
INSERT INTO ADAPRoleActionMapping (ROLE_ID, ACTION_ID, ACCESS_TYPE) VALUES (1, 4001, 32) ON CONFLICT DO NOTHING;

INSERT INTO ADAPRestApiMapping (URL_PATH, CLASS_NAME, METHOD_NAME, ACCESS_ID, ACCESS_TYPE, ME_TRACKER_FEATURE_ID, TAB_NAME) VALUES
('/Popup/getTableData', 'com.adventnet.sym.adsm.common.server.popup.PopupSingleton', 'getTableData', 0, 1, 0, 'common'),
('/ADMPSession/signOutActiveSessions', 'com.adventnet.sym.adsm.common.webclient.delegation.ADMPSessionAction', 'signOutActiveSessions', 0, 1, 0, 'common'),
('/ADMPSession/signOutMyActiveSessions', 'com.adventnet.sym.adsm.common.webclient.delegation.ADMPSessionAction', 'signOutMyActiveSessions', 0, 1, 0, 'common'),
('/ADMPSession/getSessionCount', 'com.adventnet.sym.adsm.common.webclient.delegation.ADMPSessionAction', 'getSessionCount', 0, 1, 0, 'common')
ON CONFLICT (URL_PATH) DO NOTHING;
