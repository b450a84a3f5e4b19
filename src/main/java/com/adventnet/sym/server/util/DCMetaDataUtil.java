/*
 * Writes and deletes the files described below and keeps the CGMetaData and MasterMetaDataParams
 * tables in step with them. Every path starts from the server.home system property.
 * generateCGMetaData reads back the CGMetaData rows that generateCustomGroupsFile stores, and
 * generateCGMasterMetaData stamps the domain's list, so running them in that order keeps each file
 * current with the one before. For master parameters, addOrUpdateMasterMetaDataParam stores one
 * row, and generateMasterMetaData rewrites the XML from all of the customer's rows.
 */
package com.adventnet.sym.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.SoMCoreUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The data files that agents download about their custom groups, under the web application's
 * client-data folder (server.home/webapps/DesktopCentral/client-data/&lt;customer&gt;):
 * <ul>
 * <li>one JSON file per group, cg/cg&lt;id&gt;.json, {"&lt;cgId&gt;": {"&lt;domain&gt;": [member names]}},
 *     recorded in CGMetaData (GROUP_RESOURCE_ID, CG_FILE_PATH relative to the web application,
 *     DOMAIN_NETBIOS_NAME, CUSTOMER_ID);</li>
 * <li>per domain, &lt;domain&gt;/&lt;name&gt;.json: the domain's groups with their file paths;</li>
 * <li>per customer, &lt;name&gt;-master.json: each domain with the time its file last changed;</li>
 * <li>per customer, master-meta-data.xml: the customer's master parameters (MasterMetaDataParams:
 *     CUSTOMER_ID, PARAM_NAME, PARAM_VALUE), which tell agents what changed when;</li>
 * <li>per domain, the resources' XML files under &lt;domain&gt;/resources.</li>
 * </ul>
 */
public class DCMetaDataUtil {

    public static final int CG_ACTIVE = 1;

    private static final Logger LOGGER = Logger.getLogger("CustomGroupLogger");
    /**
     * Created eagerly. The class holds no state, so the single instance only groups the methods.
     */
    private static final DCMetaDataUtil INSTANCE = new DCMetaDataUtil();

    private DCMetaDataUtil() {
    }

    public static DCMetaDataUtil getInstance() {
        return INSTANCE;
    }

    private static String getWebAppDir() {
        // With server.home set to /opt/dc, for example, this gives /opt/dc/webapps/DesktopCentral
        // on Unix.
        return System.getProperty("server.home") + File.separator + "webapps" + File.separator + "DesktopCentral";
    }

    public String getClientDataDir(Long customerID) {
        return getWebAppDir() + File.separator + "client-data" + File.separator + customerID;
    }

    /** The folder of the customer's domain in the client data. */
    public String getDomainsPathWithParentDir(Long customerID, String domainName) {
        return getClientDataDir(customerID) + File.separator + domainName;
    }

    /** Writes the rows of the data object as an XML file: under the root element, one element per row, named by its table, its columns as attributes. */
    public void generateXML(DataObject dataObject, String filePath, String rootName) throws Exception {
        // The whole document is built in memory and written only at the end, so a failure while
        // reading rows leaves any earlier file untouched.
        org.w3c.dom.Document document = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        org.w3c.dom.Element root = document.createElement(rootName);
        document.appendChild(root);
        for (Object table : dataObject.getTableNames()) {
            for (Iterator<?> it = dataObject.getRows((String) table); it.hasNext();) {
                Row row = (Row) it.next();
                org.w3c.dom.Element element = document.createElement((String) table);
                for (Object column : row.getColumns()) {
                    Object value = row.get((String) column);
                    // A null value gives no attribute at all, rather than an empty one.
                    if (value != null) {
                        element.setAttribute((String) column, value.toString());
                    }
                }
                root.appendChild(element);
            }
        }
        Path file = Paths.get(filePath);
        // Parent folders are created first because the transformer cannot write a file into a
        // missing folder.
        Files.createDirectories(file.getParent());
        javax.xml.transform.Transformer transformer = javax.xml.transform.TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(javax.xml.transform.OutputKeys.INDENT, "yes");
        transformer.transform(new javax.xml.transform.dom.DOMSource(document), new javax.xml.transform.stream.StreamResult(file.toFile()));
    }

    public void addOrUpdateMasterMetaDataParam(String paramName, String paramValue, Long customerID) throws SyMException {
        try {
            // The row for this customer and parameter name is updated when found (the first one if
            // there are several); otherwise a new row is added.
            Criteria criteria = new Criteria(Column.getColumn("MasterMetaDataParams", "CUSTOMER_ID"), customerID, 0)
                    .and(new Criteria(Column.getColumn("MasterMetaDataParams", "PARAM_NAME"), paramName, 0));
            DataObject params = SyMUtil.getPersistence().get("MasterMetaDataParams", criteria);
            boolean exists = !params.isEmpty();
            Row row = exists ? params.getFirstRow("MasterMetaDataParams") : new Row("MasterMetaDataParams");
            row.set("CUSTOMER_ID", customerID);
            row.set("PARAM_NAME", paramName);
            row.set("PARAM_VALUE", paramValue);
            if (exists) {
                params.updateRow(row);
                SyMUtil.getPersistence().update(params);
            } else {
                params.addRow(row);
                SyMUtil.getPersistence().add(params);
            }
        } catch (Exception ex) {
            // Any failure, including one from the persistence layer, reaches the caller as a
            // SyMException that keeps the cause.
            throw new SyMException(0, "Unable to store the master metadata parameter " + paramName, ex);
        }
    }

    /** Writes the customer's master-meta-data.xml from its master parameters. */
    public void generateMasterMetaData(Long customerID) throws SyMException {
        try {
            // All of the customer's parameters are read, so the XML reflects every
            // addOrUpdateMasterMetaDataParam call that finished before this one.
            DataObject params = SyMUtil.getPersistence().get("MasterMetaDataParams",
                    new Criteria(Column.getColumn("MasterMetaDataParams", "CUSTOMER_ID"), customerID, 0));
            generateXML(params, getClientDataDir(customerID) + File.separator + "master-meta-data.xml", "MasterMetaData");
        } catch (Exception ex) {
            throw new SyMException(0, "Unable to write the master metadata of customer " + customerID, ex);
        }
    }

    /** RESOURCE_ID of the customer's managed domain with this NetBIOS name; null when none. */
    public Long getDomainId(String domainName, Long customerID) throws Exception {
        Criteria criteria = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainName, 0, false)
                .and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, 0));
        DataObject domainDO = SoMCoreUtil.getInstance().getManagedDomainDO(criteria);
        // When several domains match, the first one's id is returned.
        return domainDO.isEmpty() ? null : (Long) domainDO.getFirstValue("ManagedDomain", "RESOURCE_ID");
    }

    /**
     * Writes the group's file with its members' names by domain (the given member ids, or the
     * group's CustomGroupMemberRel rows when null) and records it in CGMetaData under the group's
     * domain (the first of domainNameAndId).
     */
    public void generateCustomGroupsFile(Long cgID, Long customerID, int groupType, Map<String, Long> domainNameAndId, List<Long> memberIds)
            throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
        query.addSelectColumn(Column.getColumn("Resource", "*"));
        // Null member ids mean the group's current membership from CustomGroupMemberRel. A list
        // selects those resources directly, whether or not they are members yet.
        if (memberIds == null) {
            query.addJoin(new Join("Resource", "CustomGroupMemberRel", new String[]{"RESOURCE_ID"}, new String[]{"MEMBER_RESOURCE_ID"}, Join.INNER_JOIN));
            query.setCriteria(new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), cgID, 0));
        } else {
            query.setCriteria(new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), memberIds.toArray(new Long[0]), 8));
        }
        JSONObject members = new JSONObject();
        for (Iterator<?> it = SyMUtil.getPersistence().get(query).getRows("Resource"); it.hasNext();) {
            Row member = (Row) it.next();
            String domain = (String) member.get("DOMAIN_NETBIOS_NAME");
            // Members are grouped by domain: A and B in CORP and C in LAB give
            // {"CORP":["A","B"],"LAB":["C"]}.
            if (!members.has(domain)) {
                members.put(domain, new JSONArray());
            }
            members.getJSONArray(domain).put(member.get("NAME"));
        }
        // The path is kept relative to the web application and built with the platform separator.
        // For customer 5 and group 12 it is client-data/5/cg/cg12.json on Unix, and the same
        // string is stored in CG_FILE_PATH.
        String relativePath = "client-data" + File.separator + customerID + File.separator + "cg" + File.separator + "cg" + cgID + ".json";
        // The file holds the members under the group id plus a GROUP_TYPE key, for example
        // {"12":{...},"GROUP_TYPE":1}. It is written before the row below, so a failed write
        // leaves CGMetaData unchanged.
        write(Paths.get(getWebAppDir(), relativePath), new JSONObject().put(String.valueOf(cgID), members).put("GROUP_TYPE", groupType));

        // An empty map makes next() throw NoSuchElementException after the file is written but
        // before the row is stored. Which key counts as first follows the map's iteration order.
        String groupDomain = domainNameAndId.keySet().iterator().next();
        DataObject metaDO = SyMUtil.getPersistence().get("CGMetaData", new Criteria(Column.getColumn("CGMetaData", "GROUP_RESOURCE_ID"), cgID, 0));
        boolean exists = !metaDO.isEmpty();
        // One CGMetaData row per group id: a found row is updated, otherwise one is added.
        Row metaRow = exists ? metaDO.getFirstRow("CGMetaData") : new Row("CGMetaData");
        metaRow.set("GROUP_RESOURCE_ID", cgID);
        metaRow.set("CG_FILE_PATH", relativePath);
        metaRow.set("DOMAIN_NETBIOS_NAME", groupDomain);
        metaRow.set("CUSTOMER_ID", customerID);
        if (exists) {
            metaDO.updateRow(metaRow);
            SyMUtil.getPersistence().update(metaDO);
        } else {
            metaDO.addRow(metaRow);
            SyMUtil.getPersistence().add(metaDO);
        }
    }

    /** Writes the domain's list of group files (the CGMetaData rows of the customer and domain). */
    public void generateCGMetaData(Long customerID, String domainName, Long domainId, String metaDataName, int status) throws Exception {
        // Only groups that generateCustomGroupsFile recorded for this customer and domain are
        // listed.
        Criteria criteria = new Criteria(Column.getColumn("CGMetaData", "CUSTOMER_ID"), customerID, 0)
                .and(new Criteria(Column.getColumn("CGMetaData", "DOMAIN_NETBIOS_NAME"), domainName, 0, false));
        JSONArray groups = new JSONArray();
        for (Iterator<?> it = SyMUtil.getPersistence().get("CGMetaData", criteria).getRows("CGMetaData"); it.hasNext();) {
            Row row = (Row) it.next();
            groups.put(new JSONObject().put("CG_ID", row.get("GROUP_RESOURCE_ID")).put("CG_FILE_PATH", row.get("CG_FILE_PATH")));
        }
        // JSONObject.NULL keeps DOMAIN_ID in the file as null, whereas put with a plain null would
        // drop the key.
        JSONObject metaData = new JSONObject().put("DOMAIN_NAME", domainName).put("DOMAIN_ID", domainId == null ? JSONObject.NULL : domainId)
                .put("STATUS", status).put("UPDATED_TIME", System.currentTimeMillis()).put("CUSTOM_GROUPS", groups);
        // For domain CORP and name groups, the file is client-data/<customer>/CORP/groups.json,
        // replaced whole on each call.
        write(Paths.get(getClientDataDir(customerID), domainName, metaDataName + ".json"), metaData);
    }

    /** Records in the customer's master file that the domain's metadata file changed now. */
    public void generateCGMasterMetaData(Long customerID, String domainName, String metaDataName) throws Exception {
        Path master = Paths.get(getClientDataDir(customerID), metaDataName + "-master.json");
        // The file is read, one key is changed and the file is written back. Other domains'
        // entries stay as they were, and a missing file starts from an empty object.
        JSONObject masterData = Files.exists(master) ? new JSONObject(new String(Files.readAllBytes(master), StandardCharsets.UTF_8)) : new JSONObject();
        // FILE uses "/" rather than File.separator, so the path reads the same on every platform.
        masterData.put(domainName, new JSONObject().put("FILE", domainName + "/" + metaDataName + ".json").put("UPDATED_TIME", System.currentTimeMillis()));
        write(master, masterData);
    }

    /** Deletes the customer's custom-groups.xml files of the old format (and the JSON group files too when asked). */
    public void deleteCGFileForCustomer(Long customerID, boolean deleteJsonFiles) throws Exception {
        Path customerDir = Paths.get(getClientDataDir(customerID));
        // The search covers the customer's folder at every depth, so each domain's old
        // custom-groups.xml is deleted too.
        deleteMatching(customerDir, "custom-groups.xml");
        if (deleteJsonFiles) {
            deleteTree(customerDir.resolve("cg"));
        }
    }

    /** Deletes the client-data level file &lt;name&gt;.xml of every customer. */
    public void deleteClientMetaData(String metaDataName) throws Exception {
        Path clientData = Paths.get(getWebAppDir(), "client-data");
        if (Files.isDirectory(clientData)) {
            try (Stream<Path> customers = Files.list(clientData)) {
                // The method reference turns the stream into an Iterable so the loop body may
                // throw IOException, which a forEach lambda could not. Only the level directly
                // under client-data is looked at.
                for (Path customer : (Iterable<Path>) customers::iterator) {
                    Files.deleteIfExists(customer.resolve(metaDataName + ".xml"));
                }
            }
        }
    }

    private static void write(Path file, JSONObject content) throws IOException {
        Files.createDirectories(file.getParent());
        // Files.write with no options creates the file or truncates an existing one, so each call
        // replaces the whole content.
        Files.write(file, content.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void deleteMatching(Path dir, String fileName) throws IOException {
        if (!Files.isDirectory(dir)) {
            return;
        }
        // Matches are collected first and deleted after the walk is closed. This keeps the walk
        // from running over files being deleted and lets deleteIfExists throw IOException outside
        // a lambda.
        List<Path> matches = new ArrayList<>();
        try (Stream<Path> files = Files.walk(dir)) {
            files.filter(p -> p.getFileName().toString().equals(fileName)).forEach(matches::add);
        }
        for (Path match : matches) {
            Files.deleteIfExists(match);
            LOGGER.log(Level.FINE, "Deleted {0}", match);
        }
    }

    private static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) {
            return;
        }
        List<Path> paths = new ArrayList<>();
        try (Stream<Path> files = Files.walk(dir)) {
            files.forEach(paths::add);
        }
        // Files.walk lists a folder before its contents, so deleting from the end removes files
        // before their folders; a folder that still held entries could not be deleted.
        for (int i = paths.size() - 1; i >= 0; i--) {
            Files.deleteIfExists(paths.get(i));
        }
    }
}
