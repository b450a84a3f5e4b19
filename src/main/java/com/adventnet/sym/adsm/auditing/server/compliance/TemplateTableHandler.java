/*
 * Creates and drops, per domain, a copy of each compliance template table, named by the domain's
 * sanitised prefix, an underscore and the template name. createAll and deleteAll each pass a SQL
 * action to run. run reads the template names from AUDComplianceTemplateTables and applies the
 * action to each one over one shared connection and statement.
 */
package com.adventnet.sym.adsm.auditing.server.compliance;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The compliance report tables of each domain: copies of the template tables listed in
 * AUDComplianceTemplateTables (TABLE_NAME), named "&lt;domain entry&gt;_&lt;template&gt;".
 */
public final class TemplateTableHandler {

    private static final Logger LOGGER = Logger.getLogger("ReportLogger");

    private TemplateTableHandler() {
    }

    /** The domain's table-name prefix: its name with every character other than a letter or digit as "_". */
    public static String getDomainListEntry(String domainName) {
        // For example, "ad.test-01" gives "ad_test_01", while null gives "", so the tables would
        // be named "_" plus the template.
        return domainName == null ? "" : domainName.replaceAll("[^A-Za-z0-9]", "_");
    }

    public static void createAll(String domainName) {
        // IF NOT EXISTS keeps tables that already exist, so this can run at every start. LIKE ...
        // INCLUDING ALL copies the template's columns, defaults, constraints and indexes.
        run(domainName, (statement, template) -> statement.executeUpdate("CREATE TABLE IF NOT EXISTS "
                + getDomainListEntry(domainName) + "_" + template + " (LIKE " + template + " INCLUDING ALL)"));
    }

    public static void deleteAll(String domainName) {
        run(domainName, (statement, template) -> statement.executeUpdate("DROP TABLE IF EXISTS " + getDomainListEntry(domainName) + "_" + template));
    }

    private interface TableAction {
        void apply(Statement statement, String template) throws Exception;
    }

    private static void run(String domainName, TableAction action) {
        try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement()) {
            // An exception from one template ends the loop, so the templates after it are not
            // handled; the failure is only logged.
            for (String template : templates()) {
                action.apply(statement, template);
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Unable to handle the compliance tables of " + domainName, e);
        }
    }

    private static ArrayList<String> templates() throws Exception {
        ArrayList<String> templates = new ArrayList<>();
        // A null criteria reads every row of the table.
        DataObject dataObject = CommonUtil.getPersistence().get("AUDComplianceTemplateTables", (com.adventnet.ds.query.Criteria) null);
        for (Iterator<?> it = dataObject.getRows("AUDComplianceTemplateTables"); it.hasNext();) {
            templates.add((String) ((Row) it.next()).get("TABLE_NAME"));
        }
        return templates;
    }
}
