package com.adventnet.sym.server.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.DCMetaDataUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Members of the custom groups (CustomGroupMemberRel: GROUP_RESOURCE_ID, MEMBER_RESOURCE_ID), the
 * stored query of the dynamic (criteria) groups (CustomGroupFilter: GROUP_RESOURCE_ID, SQL_QUERY)
 * and the group files that agents read.
 */
public class CustomGroupingHandler {

    private static final Logger LOGGER = Logger.getLogger("CustomGroupLogger");

    /** Adds the resources to the group (those already in it are skipped) and stores them with the data object. */
    public void addGroupMemberRel(DataObject dataObject, Long cgId, Long[] resourceIds) throws Exception {
        DataObject existing = SyMUtil.getPersistence().get("CustomGroupMemberRel",
                new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), cgId, 0));
        for (Long resourceId : resourceIds) {
            Criteria member = new Criteria(Column.getColumn("CustomGroupMemberRel", "MEMBER_RESOURCE_ID"), resourceId, 0);
            if (existing.getRow("CustomGroupMemberRel", member) == null) {
                Row row = new Row("CustomGroupMemberRel");
                row.set("GROUP_RESOURCE_ID", cgId);
                row.set("MEMBER_RESOURCE_ID", resourceId);
                dataObject.addRow(row);
            }
        }
        SyMUtil.getPersistence().update(dataObject);
    }

    /**
     * Rewrites the file of each group (CGID, GRP_TYPE, CUSTOMER_ID, DOMAIN_NAME), then the
     * metadata of each customer's domain once.
     */
    public void generateJSONAndMetaDataForCGIds(List cgDetailsList) throws Exception {
        DCMetaDataUtil metaDataUtil = DCMetaDataUtil.getInstance();
        Set<String> written = new HashSet<>();
        for (Object details : cgDetailsList) {
            Hashtable<?, ?> cg = (Hashtable<?, ?>) details;
            Long cgId = ((Number) cg.get("CGID")).longValue();
            int groupType = ((Number) cg.get("GRP_TYPE")).intValue();
            Long customerID = ((Number) cg.get("CUSTOMER_ID")).longValue();
            String domainName = (String) cg.get("DOMAIN_NAME");
            Long domainId = metaDataUtil.getDomainId(domainName, customerID);
            Map<String, Long> domainNameAndId = new HashMap<>();
            domainNameAndId.put(domainName, domainId);
            metaDataUtil.generateCustomGroupsFile(cgId, customerID, groupType, domainNameAndId, null);
            if (written.add(customerID + "\\" + domainName)) {
                metaDataUtil.generateCGMetaData(customerID, domainName, domainId, "CGMetaData", DCMetaDataUtil.CG_ACTIVE);
                metaDataUtil.generateCGMasterMetaData(customerID, domainName, "CGMetaData");
            }
            LOGGER.log(Level.INFO, "Regenerated the file of custom group {0}", cgId);
        }
    }

    /** The stored member query of the dynamic group; an exception when the group has none. */
    public String getDCGSQLQuery(Long cgId) throws Exception {
        DataObject dataObject = SyMUtil.getPersistence().get("CustomGroupFilter",
                new Criteria(Column.getColumn("CustomGroupFilter", "GROUP_RESOURCE_ID"), cgId, 0));
        if (dataObject.isEmpty()) {
            throw new Exception("No member query stored for custom group " + cgId);
        }
        return (String) dataObject.getFirstValue("CustomGroupFilter", "SQL_QUERY");
    }
}
