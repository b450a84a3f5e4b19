-- The web layer's action rows (runs after roles.sql): the scheduled reports action, which ADAPDirListServlet looks up by
-- its pattern before it lists or serves /schedule-reports, with the admin role's full access (32) to it.
INSERT INTO ADAPUserRoleActions (ACTION_ID, ACTION_NAME, PARENT_ID, PRIORITY_ID) VALUES (3014, 'Schedule Reports', 1, 3014)
    ON CONFLICT DO NOTHING;
INSERT INTO UVHValues (TABLE_NAME, PATTERN, GENVALUES) VALUES ('ADAPUserRoleActions', 'ADAPUserRoleActions:action_id:3014', 3014)
    ON CONFLICT DO NOTHING;
INSERT INTO ADAPRoleActionMapping (ROLE_ID, ACTION_ID, ACCESS_TYPE) VALUES (1, 3014, 32) ON CONFLICT DO NOTHING;
SELECT setval(pg_get_serial_sequence('adapuserroleactions', 'action_id'), GREATEST(3014, (SELECT MAX(ACTION_ID) FROM ADAPUserRoleActions)));
-- The server's date and time formats (TimeUtil, PersonalizeHandler read them for every shown time, the report listing's
-- included), as TimeUtil's own defaults, the time zone not chosen yet ('-': the personalise page then saves the server's);
-- and SSL off (ADAPWebService reads it once Tomcat runs, for the port in use).
INSERT INTO SystemParams (PARAM_NAME, PARAM_VALUE) VALUES ('DATE_FORMAT', 'MMM dd,yyyy'), ('TIME_FORMAT', 'hh:mm:ss a'), ('TIMEZONE_ID', '-'), ('SSL', 'false')
    ON CONFLICT DO NOTHING;
-- The built-in admin's password not changed yet (the personalise page sets it at the first change).
INSERT INTO SystemParams (PARAM_NAME, PARAM_VALUE) VALUES ('IS_PASSWORD_CHANGED', 'false') ON CONFLICT DO NOTHING;
-- The self-service search profiles; profile 1, the employee search and organisation chart, tells the self-service filters
-- (FilterHandler) whether its pages open without sign-in: not until the admin turns it on ('1').
CREATE TABLE IF NOT EXISTS ADSMSearchProfile (
    SEARCH_PROFILE_ID BIGINT PRIMARY KEY,
    SEARCH_PROFILE_NAME VARCHAR(250),
    IS_ENABLED VARCHAR(10) DEFAULT '0',
    SHOW_ON_LOGIN_PAGE VARCHAR(10) DEFAULT '0',
    ENABLE_OU_CHART VARCHAR(10) DEFAULT '0'
);
INSERT INTO ADSMSearchProfile (SEARCH_PROFILE_ID, SEARCH_PROFILE_NAME) VALUES (1, 'Employee Search') ON CONFLICT DO NOTHING;
