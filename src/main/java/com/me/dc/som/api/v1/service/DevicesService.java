/*
 * Answers three requests about a customer's managed computers: a filtered list sorted by name and
 * paged in memory, removal of chosen computers, and a check of names read from an uploaded CSV.
 * Listing and removal both build a query on ManagedComputer inner-joined to Resource and pass it
 * to scope. scope adds the customer filter and, for a login without the All_Managed_Computer role,
 * a join to UserResourceMapping, so it must run after the Resource join and before the query
 * executes. Unexpected errors are logged and answered with 500; bad requests get 400.
 */
package com.me.dc.som.api.v1.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.SoMUtil;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

/**
 * The computers in the scope of management (ManagedComputer rows with their Resource row) of a
 * customer: listed, removed, and checked from an uploaded CSV file before they are added. Users
 * without the All_Managed_Computer role only reach the computers mapped to their login
 * (UserResourceMapping).
 */
public class DevicesService {

    /**
     * The same named logger that SoMDependenciesImpl writes to, so both classes log to one place.
     */
    private static final Logger LOGGER = Logger.getLogger("SoMLogger");

    /** The managed computers, optionally of one domain (domainName) or whose name contains search; a page when limit is not -1. */
    public Map getDevicesList(String category, MultivaluedMap<String, String> queryParams, Long userID, Long loginID, Long customerID, Integer limit,
                              Integer offset) throws DCAPIException {
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer"));
            query.addJoin(new Join("ManagedComputer", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("ManagedComputer", "*"));
            query.addSelectColumn(Column.getColumn("Resource", "*"));
            query.addSortColumn(new SortColumn(Column.getColumn("Resource", "NAME"), true));
            Criteria criteria = scope(query, customerID, loginID);
            String domainName = queryParams == null ? null : queryParams.getFirst("domainName");
            if (domainName != null && !domainName.isEmpty()) {
                criteria = criteria.and(new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainName, 0, false));
            }
            String search = queryParams == null ? null : queryParams.getFirst("search");
            if (search != null && !search.isEmpty()) {
                // Wrapping the text in * on both sides lets it match anywhere in the name.
                criteria = criteria.and(new Criteria(Column.getColumn("Resource", "NAME"), "*" + search + "*", 2, false));
            }
            query.setCriteria(criteria);
            DataObject dataObject = SyMUtil.getPersistence().get(query);
            List<Map<String, Object>> devices = new ArrayList<>();
            for (Iterator<?> it = dataObject.getRows("ManagedComputer"); it.hasNext();) {
                Row computer = (Row) it.next();
                // The Resource row is taken from the already fetched DataObject by the computer's
                // RESOURCE_ID, not queried again; if none is found, name and domain are null.
                Row resource = dataObject.getRow("Resource", new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), computer.get("RESOURCE_ID"), 0));
                Map<String, Object> device = new HashMap<>();
                device.put("resourceID", computer.get("RESOURCE_ID"));
                device.put("computerName", resource == null ? null : resource.get("NAME"));
                device.put("domainName", resource == null ? null : resource.get("DOMAIN_NETBIOS_NAME"));
                device.put("managedStatus", computer.get("MANAGED_STATUS"));
                devices.add(device);
            }
            // Paging happens here, after every matching row is fetched, so totalCount is the full
            // match count, not the page size.
            int total = devices.size();
            // Null or negative offset starts at 0, an offset past the end gives an empty page, and
            // a null or negative limit returns the rest. Example: total 25, offset 20, limit 10
            // gives from 20, to min(25, 30) = 25: five devices, totalCount 25.
            int from = offset == null || offset < 0 ? 0 : Math.min(offset, total);
            int to = limit == null || limit < 0 ? total : Math.min(total, from + limit);
            Map<String, Object> response = new HashMap<>();
            response.put("devices", new ArrayList<>(devices.subList(from, to)));
            response.put("totalCount", total);
            return response;
        } catch (DCAPIException ex) {
            throw ex;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Unable to list the managed devices", ex);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error");
        }
    }

    /** Removes the computers (computerIDs) from the scope of management; ids not managed for the customer and user are reported. */
    public Map removeDevicesSoMOSD(Map requestParam, Long customerID, Long userID, Long loginID) throws DCAPIException {
        List<?> ids = (List<?>) requestParam.get("computerIDs");
        // Checked before the try, so a missing or empty list is answered with 400 and not turned
        // into a 500 below.
        if (ids == null || ids.isEmpty()) {
            throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.RESOURCE_IDS_MISSING, "dc.rest.api_resource_ids_not_in_request");
        }
        try {
            Long[] resourceIDs = new Long[ids.size()];
            for (int i = 0; i < resourceIDs.length; i++) {
                // Each id goes through toString, so boxed numbers or numeric strings are accepted;
                // anything else throws NumberFormatException and ends as a 500 with nothing
                // deleted.
                resourceIDs[i] = Long.valueOf(ids.get(i).toString());
            }
            SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer"));
            query.addJoin(new Join("ManagedComputer", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("ManagedComputer", "*"));
            // Only requested ids managed for this customer, and mapped to the login when scope
            // requires it, come back; only these are deleted.
            query.setCriteria(scope(query, customerID, loginID).and(new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), resourceIDs, 8)));
            List<Long> removed = new ArrayList<>();
            for (Iterator<?> it = SyMUtil.getPersistence().get(query).getRows("ManagedComputer"); it.hasNext();) {
                removed.add((Long) ((Row) it.next()).get("RESOURCE_ID"));
            }
            // The delete runs only when something was found, keyed on the ids the scoped query
            // returned, never on the raw request.
            if (!removed.isEmpty()) {
                SyMUtil.getPersistence().delete(new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), removed.toArray(new Long[0]), 8));
            }
            // Each requested id not returned is reported, including ids outside the user's scope.
            // Example: request 5, 6, 6 with only 5 managed gives removed [5] and invalid [6, 6].
            List<Long> invalid = new ArrayList<>();
            for (Long id : resourceIDs) {
                if (!removed.contains(id)) {
                    invalid.add(id);
                }
            }
            Map<String, Object> response = new HashMap<>();
            response.put("removedComputerIDs", removed);
            response.put("invalidComputerIDs", invalid);
            LOGGER.log(Level.INFO, "User {0} removed managed computers {1}", new Object[]{userID, removed});
            return response;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Unable to remove the managed devices", ex);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error");
        }
    }

    /**
     * Reads the uploaded CSV (a header line, then one computer a line: name, and its domain in the
     * second column when given) and splits the computers into valid and invalid names.
     */
    public Map validateDevices(String category, File csvFile, Long userID, Long loginID, Boolean includeSDPManaged, Boolean isWorkstation,
                               Boolean isServer) throws DCAPIException {
        List<String> lines;
        try {
            // The whole upload is read at once as UTF-8; a read failure is logged and answered
            // with 500.
            lines = Files.readAllLines(csvFile.toPath(), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Unable to read the uploaded devices file", ex);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error");
        }
        List<Map<String, String>> valid = new ArrayList<>();
        List<Map<String, String>> invalid = new ArrayList<>();
        SoMUtil util = SoMUtil.getInstance();
        // Starting at index 1 skips the header line; blank lines are skipped too.
        for (int i = 1; i < lines.size(); i++) {
            String line = lines.get(i).trim();
            if (line.isEmpty()) {
                continue;
            }
            // split drops trailing empty fields, so "PC1," gives one column and an empty domain,
            // and columns after the second are ignored; "PC1, corp" gives computerName PC1 and
            // domainName corp after trimming.
            String[] columns = line.split(",");
            Map<String, String> device = new HashMap<>();
            device.put("computerName", columns[0].trim());
            String domain = columns.length > 1 ? columns[1].trim() : "";
            device.put("domainName", domain);
            // An empty domain is not checked, so only the name decides such a row.
            boolean ok = util.isValidComputerName(columns[0]) && (domain.isEmpty() || util.isValidDomainName(domain));
            (ok ? valid : invalid).add(device);
        }
        // A file with only a header or blank lines reaches here with both lists empty and gets
        // 400.
        if (valid.isEmpty() && invalid.isEmpty()) {
            throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.EMPTY_CSV_FILE, "dc.som.somListPage.RemoteOffice.csv.No_datatoimport");
        }
        Map<String, Object> response = new HashMap<>();
        response.put("validDevices", valid);
        response.put("invalidDevices", invalid);
        return response;
    }

    /** The customer's computers, only those mapped to the login for users without the All_Managed_Computer role. */
    private static Criteria scope(SelectQuery query, Long customerID, Long loginID) throws Exception {
        Criteria criteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, 0);
        // A null login skips the user check, so every computer of the customer is in scope;
        // otherwise the role lookup decides, and its exceptions reach the caller's catch.
        if (loginID != null && !DMUserHandler.isUserInRole(loginID, "All_Managed_Computer")) {
            // The join is added to the caller's query as a side effect, so scope must be called
            // once per query; the inner join plus the LOGIN_ID match drop computers not mapped to
            // this login.
            query.addJoin(new Join("ManagedComputer", "UserResourceMapping", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            criteria = criteria.and(new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), loginID, 0));
        }
        return criteria;
    }
}
