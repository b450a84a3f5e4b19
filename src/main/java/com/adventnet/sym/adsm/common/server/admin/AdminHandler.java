package com.adventnet.sym.adsm.common.server.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADAPAuthObject;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Settings of the administration pages: the products integrated with this one (their
 * connection details, one PARAM_NAME / PARAM_VALUE row each in AUDAddOnProductDetails under the
 * PRODUCT_NAME), the access URL, a user's access to an action, and the ids in tile URLs.
 */
public class AdminHandler
{
    private static final Logger LOGGER = Logger.getLogger(AdminHandler.class.getName());
    private static final String ADD_ON = "AUDAddOnProductDetails";
    /** "${Table:column:value}" in a tile URL stands for the generated id of that row. */
    private static final Pattern UVH_TOKEN = Pattern.compile("\\$\\{CATEGORY_ID:([0-9]+)\\}");

    private AdminHandler()
    {
    }

    /** Stores (replacing) the connection details of the integrated product. */
    public static void addProductDetails(String productName, Properties details) throws Exception
    {
        DataAccess.delete(new Criteria(Column.getColumn(ADD_ON, "PRODUCT_NAME"), productName, 0));
        DataObject dobj = DataAccess.constructDataObject();
        for (Map.Entry<Object, Object> entry : details.entrySet())
        {
            Row row = new Row(ADD_ON);
            row.set("PRODUCT_NAME", productName);
            row.set("PARAM_NAME", String.valueOf(entry.getKey()));
            row.set("PARAM_VALUE", entry.getValue() == null ? null : String.valueOf(entry.getValue()));
            dobj.addRow(row);
        }
        DataAccess.add(dobj);
    }

    /** The connection details of the integrated product, or null when it has none. */
    public static Properties getAddOnRow(String productName)
    {
        try
        {
            DataObject dobj = DataAccess.get(ADD_ON, new Criteria(Column.getColumn(ADD_ON, "PRODUCT_NAME"), productName, 0));
            if (dobj.isEmpty())
            {
                return null;
            }
            Properties details = new Properties();
            Iterator rows = dobj.getRows(ADD_ON);
            while (rows.hasNext())
            {
                Row row = (Row) rows.next();
                if (row.get("PARAM_VALUE") != null)
                {
                    details.put(row.get("PARAM_NAME"), row.get("PARAM_VALUE"));
                }
            }
            return details;
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Unable to read the details of " + productName, e);
            return null;
        }
    }

    /** Removes the integrated product; gives the message key of the outcome. */
    public static String deleteAddOnRow(String productName)
    {
        try
        {
            DataAccess.delete(new Criteria(Column.getColumn(ADD_ON, "PRODUCT_NAME"), productName, 0));
            return "adap.AdminHandler.Successfully_Deleted";
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Unable to remove " + productName, e);
            return "adap.AdminHandler.Unable_to_delete";
        }
    }

    /** The URL users reach this server by. */
    public static String getAccessURL()
    {
        try
        {
            return ADSMPersUtil.getProductUrl();
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Unable to find the access URL", e);
            return "";
        }
    }

    /**
     * The user's access type to the action (ADAPUserRoleActions ACTION_NAME
     * "adap.ADAPUserRoleActions.action_name." + name, or the name itself); null without access.
     */
    public static Integer getAccessType(String actionName, ADAPAuthObject authObj)
    {
        if (authObj == null)
        {
            return null;
        }
        try
        {
            Criteria crit = new Criteria(Column.getColumn("ADAPUserRoleActions", "ACTION_NAME"),
                new String[]{"adap.ADAPUserRoleActions.action_name." + actionName, actionName}, 8);
            DataObject dobj = DataAccess.get("ADAPUserRoleActions", crit);
            if (!dobj.isEmpty())
            {
                Object actionId = dobj.getFirstValue("ADAPUserRoleActions", "ACTION_ID");
                return actionId == null ? null : authObj.getAccessType(Long.valueOf(actionId.toString()));
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Unable to read the access to " + actionName, e);
        }
        return null;
    }

    /** The URL with each "${CATEGORY_ID:n}" replaced by the id of the category of pattern AUDCategories:category_id:n. */
    public static String categoryIdReplaceInURL(String url)
    {
        if (url == null)
        {
            return null;
        }
        Matcher matcher = UVH_TOKEN.matcher(url);
        StringBuffer sb = new StringBuffer();
        while (matcher.find())
        {
            Long id = DBObjectUtil.getUVHValues("AUDCategories", "AUDCategories:category_id:" + matcher.group(1));
            matcher.appendReplacement(sb, Matcher.quoteReplacement(id == null ? matcher.group(0) : id.toString()));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }
}
