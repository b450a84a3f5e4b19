/*
 * Each role method first checks the name against ADAPUserRoles, then writes the role row and the
 * action rows built from the pair string. TDHandler.getRoleDetails is called only after those
 * writes succeed, and any exception is logged and turned into a not-done message key. copyRole
 * rebuilds the pair string from the stored action rows and goes through createRole, and deleteRole
 * refuses while rows in TDConstants.USER_ROLE_MAP hold the role. The text helpers map stored codes
 * to bundle texts. syncWithAD compares each user's AUDTechUserMapping rows with the policies
 * TechnicianHandler reports and deletes the rest.
 */
package com.adventnet.sym.adsm.common.server.admin.delegation;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.admin.TechnicianHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Technician roles (ADAPUserRoles: ROLE_ID, NAME, DESCRIPTION, with their actions in
 * ADAPRoleActionMapping: ROLE_ID, ACTION_ID, ACCESS_TYPE), the texts of audit values, and
 * keeping group/OU-based technicians in step with the directory. Actions are given as
 * "ACTION_ID::ACCESS_TYPE" pairs joined by commas. The role methods give the message key of
 * their outcome.
 */
public class TDUtil
{
    private static final Logger LOGGER = Logger.getLogger(TDUtil.class.getName());

    private TDUtil()
    {
    }

    /**
     * True when some role other than exceptRoleId has this name. A null exceptRoleId counts every
     * match, as createRole uses it, while updateRole passes its own id so that keeping a role's
     * current name is not a clash.
     */
    private static boolean roleNameExists(String name, Long exceptRoleId) throws Exception
    {
        DataObject roles = DataAccess.get(TDConstants.USER_ROLES, new Criteria(Column.getColumn(TDConstants.USER_ROLES, "NAME"), name, 0, false));
        Iterator rows = roles.getRows(TDConstants.USER_ROLES);
        while (rows.hasNext())
        {
            Row row = (Row) rows.next();
            // ROLE_ID is compared with equals, so a row matches exceptRoleId only when it holds an
            // equal Long.
            if (exceptRoleId == null || !exceptRoleId.equals(row.get("ROLE_ID")))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Pairs without exactly one "::" split are skipped. For "5::1, 7::3,9" the rows are (5,1) and
     * (7,3), and "9" is dropped. A non-numeric side throws NumberFormatException, which the
     * calling role method catches and turns into its failure key.
     */
    private static void addActions(DataObject dobj, Object roleId, String selectedActions) throws Exception
    {
        // A null pair string adds no action rows.
        if (selectedActions == null)
        {
            return;
        }
        for (String pair : selectedActions.split(","))
        {
            String[] parts = pair.trim().split("::");
            if (parts.length == 2)
            {
                Row row = new Row(TDConstants.USER_ROLE_ACTION_MAP);
                row.set("ROLE_ID", roleId);
                row.set("ACTION_ID", Long.valueOf(parts[0].trim()));
                row.set("ACCESS_TYPE", Integer.valueOf(parts[1].trim()));
                dobj.addRow(row);
            }
        }
    }

    public static String createRole(String name, String description, String selectedActions)
    {
        try
        {
            // A clash returns before any row is built, so nothing is written.
            if (roleNameExists(name, null))
            {
                return "adap.TDUtil.role_name_exists";
            }
            DataObject dobj = DataAccess.constructDataObject();
            Row role = new Row(TDConstants.USER_ROLES);
            role.set("NAME", name);
            role.set("DESCRIPTION", description);
            dobj.addRow(role);
            // The action rows take the ROLE_ID the new role row holds before the add, and both
            // kinds of row go to DataAccess.add in one DataObject.
            addActions(dobj, role.get("ROLE_ID"), selectedActions);
            DataAccess.add(dobj);
            // Reached only when the add succeeded; a failure skips it and returns
            // role_not_created.
            TDHandler.getRoleDetails();
            return "adap.TDUtil.role_created";
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Unable to create role " + name, e);
            return "adap.TDUtil.role_not_created";
        }
    }

    public static String updateRole(Long roleId, String name, String description, String selectedActions)
    {
        try
        {
            // Passing roleId lets the role keep its own name while a name held by another role is
            // still rejected.
            if (roleNameExists(name, roleId))
            {
                return "adap.TDUtil.role_name_exists";
            }
            DataObject dobj = DataAccess.get(TDConstants.USER_ROLES, new Criteria(Column.getColumn(TDConstants.USER_ROLES, "ROLE_ID"), roleId, 0));
            // A missing role is reported before anything is changed.
            if (dobj.isEmpty())
            {
                return "adap.TDUtil.role_not_found";
            }
            Row role = dobj.getFirstRow(TDConstants.USER_ROLES);
            role.set("NAME", name);
            role.set("DESCRIPTION", description);
            dobj.updateRow(role);
            DataAccess.update(dobj);
            // The old action rows are all removed and the new set is added, not merged, so a null
            // or empty selectedActions leaves the role with no actions.
            DataAccess.delete(new Criteria(Column.getColumn(TDConstants.USER_ROLE_ACTION_MAP, "ROLE_ID"), roleId, 0));
            DataObject actions = DataAccess.constructDataObject();
            addActions(actions, roleId, selectedActions);
            // The add is skipped when no pair was valid.
            if (!actions.isEmpty())
            {
                DataAccess.add(actions);
            }
            TDHandler.getRoleDetails();
            return "adap.TDUtil.role_updated";
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Unable to update role " + roleId, e);
            return "adap.TDUtil.role_not_updated";
        }
    }

    /** A new role with the actions of the role. */
    public static String copyRole(Long roleId, String name, String description)
    {
        try
        {
            // An id with no action rows gives an empty pair string, so the copy is made without
            // actions; the new name still goes through createRole's name check.
            DataObject source = getRoleDetailsDO(roleId);
            StringBuilder actions = new StringBuilder();
            Iterator rows = source.getRows(TDConstants.USER_ROLE_ACTION_MAP);
            while (rows.hasNext())
            {
                Row row = (Row) rows.next();
                // Rebuilds the "ACTION_ID::ACCESS_TYPE" form that addActions parses, with a comma
                // before every pair but the first, e.g. "5::1,7::3".
                actions.append(actions.length() == 0 ? "" : ",").append(row.get("ACTION_ID")).append("::").append(row.get("ACCESS_TYPE"));
            }
            String message = createRole(name, description, actions.toString());
            // Only createRole's success key is swapped for the copy key; a name clash or failure
            // key passes through unchanged.
            return "adap.TDUtil.role_created".equals(message) ? "adap.TDUtil.role_copied" : message;
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Unable to copy role " + roleId, e);
            return "adap.TDUtil.role_not_copied";
        }
    }

    /** Removes the role unless technicians hold it. */
    public static String deleteRole(Long roleId)
    {
        try
        {
            // Any row in USER_ROLE_MAP for this role blocks the delete and leaves everything in
            // place.
            if (!DataAccess.get(TDConstants.USER_ROLE_MAP, new Criteria(Column.getColumn(TDConstants.USER_ROLE_MAP, "ROLE_ID"), roleId, 0)).isEmpty())
            {
                return "adap.TDUtil.role_in_use";
            }
            // The action rows are deleted first, then the role row itself.
            DataAccess.delete(new Criteria(Column.getColumn(TDConstants.USER_ROLE_ACTION_MAP, "ROLE_ID"), roleId, 0));
            DataAccess.delete(new Criteria(Column.getColumn(TDConstants.USER_ROLES, "ROLE_ID"), roleId, 0));
            TDHandler.getRoleDetails();
            return "adap.TDUtil.role_deleted";
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Unable to delete role " + roleId, e);
            return "adap.TDUtil.role_not_deleted";
        }
    }

    /** The role's ADAPUserRoles row with its ADAPRoleActionMapping rows. */
    public static DataObject getRoleDetailsDO(Long roleId) throws Exception
    {
        DataObject dobj = DataAccess.get(TDConstants.USER_ROLES, new Criteria(Column.getColumn(TDConstants.USER_ROLES, "ROLE_ID"), roleId, 0));
        // The action rows are appended to the same DataObject, so callers read both tables from
        // one object; an unknown id gives an object with no rows.
        dobj.append(DataAccess.get(TDConstants.USER_ROLE_ACTION_MAP, new Criteria(Column.getColumn(TDConstants.USER_ROLE_ACTION_MAP, "ROLE_ID"), roleId, 0)));
        return dobj;
    }

    /** The roles (ROLE_ID, NAME, DESCRIPTION shown in the bundle's language) matching the search. */
    public static ArrayList<HashMap> getTDRolesDetails(AdventNetResourceBundle rb, String searchStr)
    {
        ArrayList<HashMap> roles = new ArrayList<HashMap>();
        try
        {
            // All roles are read, and the search is applied in memory to the translated text.
            Iterator rows = DataAccess.get(TDConstants.USER_ROLES, (Criteria) null).getRows(TDConstants.USER_ROLES);
            while (rows.hasNext())
            {
                Row row = (Row) rows.next();
                // The stored NAME is itself used as a bundle key, so both the search and the
                // display use the translated name.
                String name = rb.getString((String) row.get("NAME"));
                // A null or empty search keeps every role. Otherwise the match is a
                // case-insensitive substring, e.g. "help" matches "Help Desk".
                if (searchStr != null && !searchStr.isEmpty() && !name.toLowerCase().contains(searchStr.toLowerCase()))
                {
                    continue;
                }
                HashMap<String, Object> role = new HashMap<String, Object>();
                role.put("ROLE_ID", row.get("ROLE_ID"));
                role.put("NAME", name);
                Object description = row.get("DESCRIPTION");
                // A null description shows as "-"; a set one is also looked up as a bundle key.
                role.put("DESCRIPTION", description == null ? "-" : rb.getString(description.toString()));
                roles.add(role);
            }
        }
        catch (Exception e)
        {
            // On failure the roles gathered so far are returned instead of an exception.
            LOGGER.log(Level.WARNING, "Unable to list the roles", e);
        }
        return roles;
    }

    public static String getAccessTypeText(int accessType)
    {
        // Uses the bundle ResourceBundleMgr gives by default.
        return getAccessTypeText(accessType, ResourceBundleMgr.getInstance().getBundle());
    }

    /** The text of an access type (TDConstants: full, deny, read, modify, delete, create). */
    public static String getAccessTypeText(int accessType, AdventNetResourceBundle rb)
    {
        // The key is built from the number, e.g. access type 3 reads the key
        // adap.TDUtil.access_type.3.
        return rb.getString("adap.TDUtil.access_type." + accessType);
    }

    public static String getEventTypeText(int eventType)
    {
        // Uses the bundle ResourceBundleMgr gives by default.
        return getEventTypeText(eventType, ResourceBundleMgr.getInstance().getBundle());
    }

    /** The text of an audit result: TDConstants.SUCCESS or FAILURE. */
    public static String getEventTypeText(int eventType, AdventNetResourceBundle rb)
    {
        // Only TDConstants.FAILURE reads as failure; every other value gives the success text.
        return rb.getString(eventType == TDConstants.FAILURE ? "adap.TDUtil.event_type.failure" : "adap.TDUtil.event_type.success");
    }

    /** The text of an audit severity: 1 attention, 2 trouble, else critical. */
    public static String getSeverityText(int severity)
    {
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
        // 0, 3 and any number besides 1 and 2 read as critical.
        return rb.getString(severity == 1 ? "adap.common.text.attention" : severity == 2 ? "adap.common.text.trouble" : "adap.common.text.critical");
    }

    /**
     * The text of a stored flag: param names the keys of the true and false texts
     * ("trueKey,falseKey"); without it the flag is shown as is. Empty shows "-".
     */
    public static String getBooleanValue(String value, String param)
    {
        // Null, blank and "-" all give "-" before any parsing.
        if (value == null || value.trim().isEmpty() || value.equals("-"))
        {
            return "-";
        }
        // "true" in any case, or "1", counts as true; "yes", "0" or any other text counts as
        // false.
        boolean flag = Boolean.parseBoolean(value.trim()) || value.trim().equals("1");
        // Without a comma in param, the result is "true" or "false" as plain text.
        if (param == null || !param.contains(","))
        {
            return String.valueOf(flag);
        }
        // The limit of 2 keeps any further commas in the false key: "a,b,c" gives the keys "a" and
        // "b,c".
        String[] keys = param.split(",", 2);
        return ResourceBundleMgr.getInstance().getBundle().getString((flag ? keys[0] : keys[1]).trim());
    }

    /**
     * Drops the group/OU technician grants (AUDTechUserMapping) a user no longer qualifies for
     * by the directory.
     */
    public static void syncWithAD()
    {
        // One bundle is fetched and passed to TechnicianHandler for every user.
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
        try
        {
            // Every mapping row is read and grouped by USER_ID, so each user is checked against
            // the directory once, however many grants they hold.
            DataObject mappings = DataAccess.get("AUDTechUserMapping", (Criteria) null);
            HashMap<Object, ArrayList<Row>> byUser = new HashMap<Object, ArrayList<Row>>();
            Iterator rows = mappings.getRows("AUDTechUserMapping");
            while (rows.hasNext())
            {
                Row row = (Row) rows.next();
                byUser.computeIfAbsent(row.get("USER_ID"), k -> new ArrayList<Row>()).add(row);
            }
            for (Object userId : byUser.keySet())
            {
                // A user with no AaaLogin row is skipped and keeps its grants.
                DataObject login = DataAccess.get("AaaLogin", new Criteria(Column.getColumn("AaaLogin", "USER_ID"), userId, 0));
                if (login.isEmpty())
                {
                    continue;
                }
                Row loginRow = login.getFirstRow("AaaLogin");
                // The list holds Hashtables whose policyId values are the grants the user still
                // qualifies for. They are compared as strings, so a Long id and a String id of the
                // same number match.
                ArrayList list = TechnicianHandler.checkAndAddRequesterPrivileges((String) loginRow.get("NAME"), (String) loginRow.get("DOMAINNAME"), rb);
                HashSet<String> policies = new HashSet<String>();
                for (Object entry : list)
                {
                    policies.add(String.valueOf(((Hashtable) entry).get("policyId")));
                }
                for (Row mapping : byUser.get(userId))
                {
                    // For example, with policies {4, 9} and mappings whose UNIQUE_ID is 4, 7 and
                    // 9, only the row with 7 is deleted.
                    if (!policies.contains(String.valueOf(mapping.get("UNIQUE_ID"))))
                    {
                        // The delete is limited by both user and UNIQUE_ID, so it removes just
                        // this one grant.
                        Criteria crit = new Criteria(Column.getColumn("AUDTechUserMapping", "USER_ID"), userId, 0)
                            .and(new Criteria(Column.getColumn("AUDTechUserMapping", "UNIQUE_ID"), mapping.get("UNIQUE_ID"), 0));
                        DataAccess.delete(crit);
                        LOGGER.log(Level.INFO, "Technician grant {0} of user {1} removed", new Object[]{mapping.get("UNIQUE_ID"), userId});
                    }
                }
            }
        }
        catch (Exception e)
        {
            // An exception stops the whole pass: users not yet reached keep all their grants, and
            // deletions already made stay.
            LOGGER.log(Level.WARNING, "Unable to sync the technicians with the directory", e);
        }
    }
}
