/*
 * Downloads a dynamic roadmap JSON file, checks it against a stored SHA-256 checksum and rewrites
 * the InteractionLinks, InteractionLinkToPage and InteractionLinkToRole tables from its entries,
 * then serves one link per page from those tables. updateRoadMaps drives the refresh:
 * downloadRoadMaps makes a conditional request keyed on a stored last-modified time, and only a
 * fresh download is read, validated and handed to insertNewRoadmaps, after which the file is
 * deleted. insertNewRoadmaps issues an unconditional delete on InteractionLinks and then adds the
 * rebuilt rows. getRoadMap reads the three tables back, joined on INTERACTION_ID, and filters them
 * by page, product code, build number and the caller's roles.
 */
package com.me.dc.common.api.service;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.crawler.DBCrawlerSyncUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.dms.DMSDownloadEvent;
import com.me.devicemanagement.framework.server.dms.DMSDownloadUtil;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadStatus;
import com.me.devicemanagement.framework.server.util.ChecksumProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.webclient.common.ProductUrlLoader;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class DCCoreCommonService {

    private static Logger logger = Logger.getLogger("DCCoreLogger");

    /**
     * Shared instance, created on the first getInstance call and reused afterwards.
     */
    private static DCCoreCommonService dcCoreCommonService;

    public static DCCoreCommonService getInstance()
    {
        if (dcCoreCommonService == null)
        {
            dcCoreCommonService = new DCCoreCommonService();
        }
        return dcCoreCommonService;
    }

    /**
     * Returns true only when the download status is 0; a not-modified answer (10010), any other
     * status, a null event and any exception all give false.
     */
    public boolean downloadRoadMaps(String outFileName)
    {
        Boolean success = false;
        try
        {
            Properties headers = new Properties();
            headers.put("Pragma", "no-cache");
            headers.put("Cache-Control", "no-cache");
            // The stored time is sent as If-Modified-Since only when present and non-empty, so the
            // first download is unconditional.
            String oldlastModifiedTime = DBCrawlerSyncUtil.getStaticCrawlerParam("dynamic_roadmap_last_modified_time");
            if (oldlastModifiedTime != null && !oldlastModifiedTime.equals(""))
            {
                headers.put("If-Modified-Since", oldlastModifiedTime);
            }
            DownloadStatus downloadStatus = null;
            // Starts at a non-zero, non-10010 status so a null download event falls through to the
            // failure branch.
            int statusCode = 10008;
            DMSDownloadEvent downloadEvent = DMSDownloadUtil.getInstance().downloadRequestedFileForComponent("Framework", "dynamicroadmap", outFileName, null, headers);

            if (downloadEvent != null)
            {
                downloadStatus = downloadEvent.getDownloadStatus();
                statusCode = downloadStatus.getStatus();
            }
            if (statusCode == 0)
            {
                success = true;
                // Saving the server's last-modified time makes the next call conditional; an empty
                // or missing value leaves the old one in place.
                String lastModifiedTime = downloadStatus.getLastModifiedTime();
                if (lastModifiedTime != null && !lastModifiedTime.equals(""))
                {
                    DBCrawlerSyncUtil.updateStaticCrawlerParam("dynamic_roadmap_last_modified_time", lastModifiedTime);
                }
                logger.log(Level.INFO, "Successfully Downloaded the  File : Dynamic RoadMap");
            }
            else if (statusCode == 10010)
            {
                logger.log(Level.INFO, "Downloaded File is not modified : Dynamic RoadMap");
            }
            else
            {
                logger.log(Level.INFO, " Download Failed for  File : Dynamic RoadMap");
            }
        }
        catch (Exception e)
        {
            logger.log(Level.INFO, "Exception while Downloading Road Maps:", e);
        }
        return success;
    }

    /**
     * Returns TRUE both after a successful refresh and when nothing was downloaded (not modified
     * or failed), and FALSE on any exception, including a checksum mismatch or unparsable JSON.
     */
    public Boolean updateRoadMaps() throws Exception
    {
        String outFileName = SyMUtil.getInstallationDir() + File.separator + "conf" + File.separator + "dynamicroadmap.json";
        File rmFile = null;
        try
        {
            if (downloadRoadMaps(outFileName))
            {

                // The expected checksum and version come from the DMSDownloadMeta row linked to
                // the "dynamicroadmap" feature, not from the downloaded file.
                Long featureId = (Long) DBUtil.getValueFromDB("DMSDownloadFeatures", "FEATURE_NAME", "dynamicroadmap", "FEATURE_ID");
                Row dmsDownloadMetaRow = DBUtil.getRowFromDB("DMSDownloadMeta", "FEATURE_ID", featureId);
                String checkSum = (String) dmsDownloadMetaRow.getString("FILE_CHECKSUM");
                Long fileVersion = (Long) dmsDownloadMetaRow.getLong("FILE_VERSION");
                rmFile = new File(outFileName);

                // A null stored checksum skips validation and throws below, so unvalidated content
                // is never parsed or written to the tables.
                if (checkSum != null && ChecksumProvider.getInstance().ValidateSHA256CheckSum(outFileName, checkSum, true))
                {
                    String jsonTxt;
                    try (FileInputStream rmFileStream = new FileInputStream(rmFile))
                    {
                        jsonTxt = IOUtils.toString(rmFileStream, "UTF-8");
                    }
                    JSONObject dynamicRoadMapObject = new JSONObject(jsonTxt);

                    if (dynamicRoadMapObject.has("messages"))
                    {
                        JSONArray roadMapObj = dynamicRoadMapObject.getJSONArray("messages");
                        // A missing or empty "messages" array never reaches insertNewRoadmaps, so
                        // the existing rows are kept rather than cleared.
                        if (roadMapObj != null && roadMapObj.length() > 0)
                        {
                            insertNewRoadmaps(roadMapObj);
                        }
                    }
                }
                else
                {
                    throw new Exception("CheckSum Value Invalid or not matching");
                }

                // The file version is written as a server parameter only outside SAS, and only
                // when no exception occurred earlier in this block.
                if (!CustomerInfoUtil.isSAS())
                {
                    SyMUtil.updateServerParameter("dynamic_roadmap_last_modified_time", fileVersion.toString());
                }
            }
        }
        catch (Exception e)
        {
            logger.log(Level.INFO, "Exception while Updating Dynamic Road Maps:", e);
            return Boolean.FALSE;
        }
        finally
        {
            // The downloaded file is removed on both success and failure once rmFile has been
            // assigned.
            if (rmFile != null && rmFile.exists())
            {
                rmFile.delete();
            }
        }
        return Boolean.TRUE;
    }

    /**
     * Returns a map holding "title" and "url" of the first matching link in ascending
     * INTERACTION_ID order, or null when none matches or any exception is caught.
     */
    public HashMap<String, String> getRoadMap(Long pageID, List<String> userRoles) throws SQLException
    {
        HashMap<String, String> roadmap = new HashMap<>();
        DataSet dataSet = null;
        Connection connection = null;
        try
        {
            String currentProductCode = ProductUrlLoader.getInstance().getValue("productcode");
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InteractionLinks"));

            selectQuery.addJoin(new Join("InteractionLinks", "InteractionLinkToPage", new String[]
            {
                "INTERACTION_ID"
            }, new String[]
            {
                "INTERACTION_ID"
            }, 2));

            selectQuery.addJoin(new Join("InteractionLinks", "InteractionLinkToRole", new String[]
            {
                "INTERACTION_ID"
            }, new String[]
            {
                "INTERACTION_ID"
            }, 2));

            Criteria pageCriteria = new Criteria(Column.getColumn("InteractionLinkToPage", "PAGE_ID"), pageID, 0);
            selectQuery.setCriteria(pageCriteria);
            selectQuery.addSelectColumn(Column.getColumn("InteractionLinks", "INTERACTION_ID"));
            selectQuery.addSelectColumn(Column.getColumn("InteractionLinks", "URL"));
            selectQuery.addSelectColumn(Column.getColumn("InteractionLinks", "TITLE"));
            selectQuery.addSelectColumn(Column.getColumn("InteractionLinks", "PRODUCT_CODE"));
            selectQuery.addSelectColumn(Column.getColumn("InteractionLinks", "FROM_BUILD"));
            selectQuery.addSelectColumn(Column.getColumn("InteractionLinks", "TO_BUILD"));
            selectQuery.addSelectColumn(Column.getColumn("InteractionLinks", "CRITERIA"));
            selectQuery.addSelectColumn(Column.getColumn("InteractionLinkToRole", "ROLE"));
            // Grouping on every selected column collapses identical joined rows into one.
            selectQuery.setGroupByClause(new GroupByClause(selectQuery.getSelectColumns()));
            selectQuery.addSortColumn(new SortColumn("InteractionLinks", "INTERACTION_ID", Boolean.TRUE));

            RelationalAPI relationalAPI = RelationalAPI.getInstance();
            connection = relationalAPI.getConnection();
            dataSet = relationalAPI.executeQuery(selectQuery, connection);

            while (dataSet.next())
            {
                String productCode = (String) dataSet.getValue("PRODUCT_CODE");
                String role = (String) dataSet.getValue("ROLE");
                Long from_build = (Long) dataSet.getValue("FROM_BUILD");
                Long to_build = (Long) dataSet.getValue("TO_BUILD");
                String criteria = (String) dataSet.getValue("CRITERIA");
                // A non-numeric build number throws here; the catch logs it, the map stays empty
                // and the method returns null.
                Long buildNumber = Long.parseLong(ProductUrlLoader.getInstance().getValue("buildnumber"));
                // PRODUCT_CODE holds JSON array text, as written by insertNewRoadmaps, so it is
                // parsed back into a list for the membership test.
                List<Object> applicableProduct = new JSONArray(productCode).toList();

                // Bounds are strict: with criteria "><", FROM_BUILD 100 and TO_BUILD 200, build
                // 150 matches but 100 and 200 do not; "<" checks only TO_BUILD and ">" only
                // FROM_BUILD.
                if (((criteria.equals("<") && buildNumber < to_build) || (criteria.equals(">") && buildNumber > from_build) || (criteria.equals("><") && buildNumber > from_build && buildNumber < to_build))
                        && applicableProduct.contains(currentProductCode) && userRoles.contains(role))
                {
                    roadmap.put("title", dataSet.getValue("TITLE").toString());
                    roadmap.put("url", dataSet.getValue("URL").toString());
                    break;
                }

            }

        }
        catch (Exception e)
        {
            logger.log(Level.INFO, "Exception while getting Roadmap details:", e);
        }
        finally
        {
                    // Closing the connection can throw SQLException, which escapes the method
                    // rather than being logged.
                    if(dataSet != null){
                        dataSet.close();
                    }
                    if(connection != null){
                        connection.close();
                    }
        }
        if (roadmap.isEmpty())
        {
            return null;
        }
        return roadmap;
    }

    /**
     * Builds every valid entry into one DataObject, then replaces the table contents; entries
     * without a numeric id and pageId, or with a bad build or criteria value, are skipped
     * silently.
     */
    private void insertNewRoadmaps(JSONArray roadMapObj) throws Exception
    {
        DataObject roadMapDO = SyMUtil.getPersistence().constructDataObject();
        for (int i = 0; i < roadMapObj.length(); i++)
        {
            JSONObject roadmap = roadMapObj.getJSONObject(i);
            String intRegex = "\\d+";
            // String.matches needs a full match, so only "<", ">" and "><" pass.
            String criteriaRegex = "<|>|><";
            if (roadmap.has("id") && roadmap.getString("id").matches(intRegex) && roadmap.has("pageId") && roadmap.get("pageId").toString().matches(intRegex))
            {
                Long roadMapID = roadmap.getLong("id");
                Long pageID = roadmap.getLong("pageId");
                // A missing build field defaults to 0, while a present non-numeric one becomes -1
                // and rejects the entry; for example, to_build "abc" gives -1 and the entry is
                // dropped.
                Long fromBuild = roadmap.has("from_build") ? roadmap.get("from_build").toString().matches(intRegex) ? roadmap.getLong("from_build") : -1 : 0;
                Long toBuild = roadmap.has("to_build") ? roadmap.get("to_build").toString().matches(intRegex) ? roadmap.getLong("to_build") : -1 : 0;
                // A missing criteria defaults to ">", and an invalid one becomes "-1", which the
                // check below rejects.
                String criteria = roadmap.has("criteria") ? roadmap.getString("criteria").matches(criteriaRegex) ? roadmap.getString("criteria") : "-1" : ">";

                if (fromBuild >= 0 && toBuild >= 0 && !criteria.equals("-1"))
                {
                    Row InteractionLinksRow = new Row("InteractionLinks");
                    InteractionLinksRow.set("INTERACTION_ID", roadMapID);
                    // title, url and product_code are required; a missing key throws, aborting the
                    // whole update before the delete, so the old rows remain.
                    InteractionLinksRow.set("TITLE", roadmap.get("title").toString());
                    InteractionLinksRow.set("URL", roadmap.get("url").toString());
                    InteractionLinksRow.set("FROM_BUILD", fromBuild);
                    InteractionLinksRow.set("PRODUCT_CODE", roadmap.getJSONArray("product_code").toString());
                    InteractionLinksRow.set("TO_BUILD", toBuild);
                    InteractionLinksRow.set("CRITERIA", criteria);
                    roadMapDO.addRow(InteractionLinksRow);

                    Row interactionLinkToPageRow = new Row("InteractionLinkToPage");
                    interactionLinkToPageRow.set("INTERACTION_ID", roadMapID);
                    interactionLinkToPageRow.set("PAGE_ID", pageID);
                    roadMapDO.addRow(interactionLinkToPageRow);

                    if (roadmap.has("roles"))
                    {
                        // Each role becomes its own InteractionLinkToRole row; an entry without
                        // "roles" gets none.
                        for (Object role : roadmap.getJSONArray("roles"))
                        {
                            Row InteractionLinkToRoleRow = new Row("InteractionLinkToRole");
                            InteractionLinkToRoleRow.set("INTERACTION_ID", roadMapID);
                            InteractionLinkToRoleRow.set("ROLE", role);
                            roadMapDO.addRow(InteractionLinkToRoleRow);
                        }
                    }
                }
            }
        }
        // The delete runs only after all rows are built, so parsing errors above cannot leave the
        // table emptied.
        DeleteQueryImpl deleteQuery = new DeleteQueryImpl("InteractionLinks");
        SyMUtil.getPersistence().delete(deleteQuery);
        SyMUtil.getPersistence().add(roadMapDO);
    }
}
