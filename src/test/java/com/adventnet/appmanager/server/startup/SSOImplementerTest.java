/*
 * Lays out a working folder the way the start script expects, then starts SSOImplementer three
 * times in child JVMs and checks the files and the database row it leaves. One connection, built
 * from the same database_params.conf the tool reads, clears and then reads the SSO.Enabled row of
 * AM_GLOBALCONFIG. The runs must go in this order: the first writes web.xml, the data source and
 * the flag, the second needs only a changed url, and the third needs the backup written just
 * before it.
 */
package com.adventnet.appmanager.server.startup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the SSO start tool as the start script does (its own JVM, in the working folder with WEB-INF, conf and the extracted
 * CAS application under apache/tomcat/webapps, the server home apache/tomcat with the database settings of server/conf and
 * AMServer.properties of an admin server): switching SSO on points the CAS data source at the shipped database (no password
 * line: the empty password), rewrites the CAS filters of WEB-INF/web.xml and records the flag; a next run with SSO still on
 * points the data source at the database's new url; switching it off puts the backed-up web.xml back.
 */
class SSOImplementerTest
{
    /**
     * Both CAS filters carry "old" values the on-run must replace; the Login constraint is one it
     * must drop, and the Folders to be blocked constraint is one it must keep.
     */
    private static final String WEB_XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<web-app>\n"
            + "<filter><filter-name>CAS Authentication Filter</filter-name>"
            + "<init-param><param-name>serverName</param-name><param-value>old</param-value></init-param>"
            + "<init-param><param-name>casServerLoginUrl</param-name><param-value>old</param-value></init-param></filter>\n"
            + "<filter><filter-name>CAS Validation Filter</filter-name>"
            + "<init-param><param-name>serverName</param-name><param-value>old</param-value></init-param>"
            + "<init-param><param-name>casServerUrlPrefix</param-name><param-value>old</param-value></init-param></filter>\n"
            + "<security-constraint><web-resource-collection><web-resource-name>Login</web-resource-name>"
            + "<url-pattern>/*</url-pattern></web-resource-collection></security-constraint>\n"
            + "<security-constraint><web-resource-collection><web-resource-name>Folders to be blocked</web-resource-name>"
            + "<url-pattern>/conf/*</url-pattern></web-resource-collection></security-constraint>\n</web-app>\n";

    @Test
    void ssoOnRewritesCasFiltersAndOffRestoresBackup(@TempDir Path webapp) throws Exception
    {
        // The server home sits inside the working folder as apache/tomcat, so both the tool's
        // relative paths and its server.home paths resolve under the temp folder.
        Path home = webapp.resolve("apache/tomcat");
        Path conf = Files.createDirectories(home.resolve("conf"));
        Files.copy(new File("server/conf/database_params.conf").toPath(), conf.resolve("database_params.conf"));
        // A second copy under the working folder's conf; the moved-url step below rewrites both
        // copies so that they agree.
        Files.copy(conf.resolve("database_params.conf"), Files.createDirectories(webapp.resolve("conf")).resolve("database_params.conf"));
        // no am.ntlm.hostname (the NTLM host is then this machine's), and an app host name of its own (am.host.name below)
        Files.writeString(conf.resolve("AMServer.properties"), "am.ssl.port=8443\nam.server.type=AAM\n");
        // A stale dataSource bean with class Old and old url and password, so each value checked
        // after the first run can only have been written by the tool.
        Path casConf = Files.createDirectories(home.resolve("webapps/cas/WEB-INF")).resolve("deployerConfigContext.xml");
        Files.writeString(casConf, "<beans><bean id=\"dataSource\" class=\"Old\"><property name=\"url\"><value>old</value></property>"
                + "<property name=\"password\"><value>old</value></property></bean></beans>");
        File serverHome = home.toFile();
        Path webInf = Files.createDirectories(webapp.resolve("WEB-INF"));
        Files.writeString(webInf.resolve("web.xml"), WEB_XML);
        // The statement stays open across all three runs: the child processes write the flag and
        // this statement reads it.
        try (Connection con = connect(serverHome); Statement st = con.createStatement())
        {
            st.execute("CREATE TABLE IF NOT EXISTS AM_GLOBALCONFIG (NAME VARCHAR(255), VALUE VARCHAR(255))");
            // Clearing the flag first means the "true" read after the first run comes from that
            // run.
            st.execute("DELETE FROM AM_GLOBALCONFIG WHERE NAME='SSO.Enabled'");

            run(webapp, serverHome, true);
            String webXml = Files.readString(webInf.resolve("web.xml"));
            // No am.ntlm.hostname is set, so the login and prefix urls are expected on this
            // machine's host name, with the port from am.ssl.port.
            String host = InetAddress.getLocalHost().getHostName();
            // serverName is expected from -Dssohostheaders, not from am.host.name.
            assertTrue(webXml.contains("<param-value>https://apm.example:8443</param-value>"), webXml);
            assertTrue(webXml.contains("<param-value>https://" + host + ":8443/cas/login</param-value>"), webXml);
            assertTrue(webXml.contains("<param-value>https://" + host + ":8443/cas</param-value>"), webXml);
            assertFalse(webXml.contains("<web-resource-name>Login</web-resource-name>"), webXml);
            assertTrue(webXml.contains("Folders to be blocked"), webXml);
            assertEquals("true", flag(st));
            String dataSource = Files.readString(casConf);
            assertTrue(dataSource.contains("class=\"org.apache.tomcat.dbcp.dbcp2.BasicDataSource\""), dataSource);
            assertTrue(dataSource.contains("<value>" + dbParams(serverHome).getProperty("url") + "</value>"), dataSource);
            // database_params.conf has no password line, and the tool is expected to write an
            // empty value element for it.
            assertTrue(dataSource.contains("<property name=\"password\"><value/></property>"), dataSource);

            // the database moved (another url): the next run, SSO still on, points the data source at it
            String firstUrl = dbParams(serverHome).getProperty("url");
            String movedUrl = firstUrl.replace("127.0.0.1", "localhost");
            for (Path params : new Path[] {conf.resolve("database_params.conf"), webapp.resolve("conf/database_params.conf")})
            {
                Files.writeString(params, Files.readString(params).replace(firstUrl, movedUrl));
            }
            run(webapp, serverHome, true);
            dataSource = Files.readString(casConf);
            assertTrue(dataSource.contains("<value>" + movedUrl + "</value>"), dataSource);
            assertFalse(dataSource.contains(firstUrl), dataSource);

            // The off-run restores from WEB-INF/backup/web.xml, so the test places the original
            // there first.
            Files.createDirectories(webInf.resolve("backup"));
            Files.writeString(webInf.resolve("backup/web.xml"), WEB_XML);
            run(webapp, serverHome, false);
            assertEquals(WEB_XML, Files.readString(webInf.resolve("web.xml")));
            assertEquals("false", flag(st));
        }
    }

    /**
     * Returns null when no SSO.Enabled row exists, so a missing row fails the assertEquals with
     * null as the actual value.
     */
    private static String flag(Statement st) throws Exception
    {
        try (ResultSet rs = st.executeQuery("SELECT VALUE FROM AM_GLOBALCONFIG WHERE NAME='SSO.Enabled'"))
        {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    private static Properties dbParams(File serverHome) throws Exception
    {
        Properties db = new Properties();
        try (InputStream in = new FileInputStream(new File(serverHome, "conf/database_params.conf")))
        {
            db.load(in);
        }
        return db;
    }

    private static Connection connect(File serverHome) throws Exception
    {
        Properties db = dbParams(serverHome);
        // A missing password key is passed as the empty string, matching the empty password the
        // data source is expected to get.
        return DriverManager.getConnection(db.getProperty("url"), db.getProperty("username"), db.getProperty("password", ""));
    }

    /**
     * Starts the tool's main class in a fresh JVM, using this JVM's java binary and classpath,
     * with the working folder as current directory and every setting passed as a system property;
     * inheritIO sends the child's output to the test's console.
     */
    private static void run(Path webapp, File serverHome, boolean ssoEnabled) throws Exception
    {
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"),
                "-Dserver.home=" + serverHome, "-Dam.dbserver.type=pgsql", "-Dam.sso.enabled=" + ssoEnabled,
                "-Dssohostheaders=apm.example:8443", "-Dam.host.name=app.example", SSOImplementer.class.getName())
                .directory(webapp.toFile()).inheritIO().start();
        // A run that takes over 60 seconds fails here, and any nonzero exit code fails the next
        // line.
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, p.exitValue());
    }
}
