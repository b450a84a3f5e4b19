/*
 * Saves which filter value a technician picked for one dashboard card under a customer. The
 * dashboard and card names in the card properties are first turned into stored ids. Then any
 * SecurityPatchCardFilterUser row for that customer, technician, dashboard and card is fetched,
 * and it is either updated or a new row is added. The lookups run before the single persistence
 * write. The id lookups return -1 when no row matches.
 */
package com.me.smp.common.api.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.Properties;
import java.util.logging.Logger;

public class SMPDashboardUtil {
    private static String sourceClass = SMPDashboardUtil.class.getName();
    private static final Logger LOGGER = Logger.getLogger("DashboardLogger");
    
    /**
     * A missing viewName or dashboardName key leaves an empty string, and that string is still
     * looked up as a name. filterId and filterValueId are cast straight to Long, so an absent key
     * gives null. Any exception is logged with both names and rethrown to the caller.
     */
    public static void updateCardFilterUser(Long custId, Long techId, Properties cardProps) throws Exception {
        String sourceMethod = "updateCardFilterUser"; //NO I18N
        String dashBoardName="";
        String viewName="";
        try {
            if (cardProps.containsKey("viewName")) {
                viewName = (String) cardProps.get("viewName");
            }
            if(cardProps.containsKey("dashboardName")){
                dashBoardName = (String) cardProps.get("dashboardName");
            }
            // A name with no matching row yields -1, and that -1 is then used in the filter lookup
            // and in any new row.
            Long dashboardId = getDashBoardId(dashBoardName);
            Long cardId = getCardId(viewName);
            Long filterId = (Long) cardProps.get("filterId");
            Long valueId = (Long) cardProps.get("filterValueId");
            
            // If the fetch fails, getCardFilterUserDO returns an empty data object, so this method
            // falls through to adding a new row.
            DataObject dataObject = getCardFilterUserDO(custId, techId, dashboardId, cardId);
            
            Row filterRow;
            if(!dataObject.isEmpty()){
                //There is already a pre existing filter operation, update it.
                filterRow = dataObject.getFirstRow("SecurityPatchCardFilterUser");
                filterRow.set("FILTER_ID", filterId);
                filterRow.set("VALUE_ID", valueId);
                dataObject.updateRow(filterRow);
            } else {
                //No pre existing Filter for the card, add one
                filterRow = new Row("SecurityPatchCardFilterUser");
                filterRow.set("CUSTOMER_ID", custId);
                filterRow.set("LOGIN_ID", techId);
                filterRow.set("DASHBOARD_ID", dashboardId);
                filterRow.set("CARD_ID", cardId);
                filterRow.set("FILTER_ID", filterId);
                filterRow.set("VALUE_ID", valueId);
                dataObject.addRow(filterRow);
            }

            // One call writes whichever change was staged on the data object, either the updated
            // row or the added one.
            SyMUtil.getPersistence().update(dataObject);
        } catch (Exception ex) {
            SyMLogger.error(LOGGER, sourceClass, sourceMethod, "Exception while updating the card filter user DO for dashboardId: " +dashBoardName+ " and cardId:" +viewName, ex);
            throw ex;
        }
    }
    
    /**
     * Reads the SecurityPatchDashboards rows that fit the name criteria and returns DASHBOARD_ID
     * from the first one, or -1 if none fit.
     */
    public static Long getDashBoardId(String dashBoardName) throws Exception {
        Long dashBoardId = -1L;
        Criteria dashCriteria = new Criteria(Column.getColumn("SecurityPatchDashboards", "DASHBOARD_NAME"), dashBoardName, 0);
        DataObject dataObject = SyMUtil.getPersistence().get("SecurityPatchDashboards", dashCriteria);
        
        if(!dataObject.isEmpty()){
            Row dashRow = dataObject.getFirstRow("SecurityPatchDashboards");
            dashBoardId = (Long) dashRow.get("DASHBOARD_ID");
        }
        return dashBoardId;
    }

    /**
     * Works the same way as getDashBoardId, using VIEW_NAME to find the card and returning
     * CARD_ID, or -1 when nothing matches.
     */
    public static Long getCardId(String viewName) throws Exception {
        Long cardId = -1L;
        Criteria criteria = new Criteria(Column.getColumn("SecurityPatchDashboardCards", "VIEW_NAME"), viewName, 0);
        DataObject dataObject = SyMUtil.getPersistence().get("SecurityPatchDashboardCards", criteria);
        if (!dataObject.isEmpty()) {
            Row cardRow = dataObject.getFirstRow("SecurityPatchDashboardCards");
            cardId = (Long) cardRow.get("CARD_ID");
        }
        return cardId;
    }
    
    /**
     * The criteria join all four ids with AND, so a row must match on customer, login, dashboard
     * and card together.
     */
    public static DataObject getCardFilterUserDO(Long custId, Long techId, Long dashboardId, Long cardId) throws Exception {
        String sourceMethod = "getCardFilterUserDO"; //NO I18N
        
        // The empty data object is built before the query. If the query throws, the error is
        // logged and swallowed, and the caller gets this empty object instead of an exception.
        DataObject dataObject = SyMUtil.getPersistence().constructDataObject();
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("SecurityPatchCardFilterUser"));
            Criteria criteria = new Criteria(Column.getColumn("SecurityPatchCardFilterUser", "CUSTOMER_ID"), custId, 0);
            criteria = criteria.and(new Criteria(Column.getColumn("SecurityPatchCardFilterUser", "LOGIN_ID"), techId, 0));
            criteria = criteria.and(new Criteria(Column.getColumn("SecurityPatchCardFilterUser", "DASHBOARD_ID"),dashboardId,0));
            criteria = criteria.and(new Criteria(Column.getColumn("SecurityPatchCardFilterUser", "CARD_ID"),cardId,0));
            query.setCriteria(criteria);
            // Selecting every column brings back complete rows that updateCardFilterUser can
            // modify and save back.
            query.addSelectColumn(Column.getColumn("SecurityPatchCardFilterUser", "*"));
            dataObject = SyMUtil.getPersistence().get(query);
        } catch (Exception ex) {
            SyMLogger.error(LOGGER, sourceClass, sourceMethod, "Exception while fetching the card filter DO for dashboardId: "+dashboardId+ " and cardId:" +cardId, ex);
        }
        return dataObject;
    }
}
