/*
 * Shared static helpers that find the customer IDs a user may act for, hide or unhide a message
 * for one customer, and find the name to record as the acting user. In MSP mode customerIDsForUser
 * reads LoginUserCustomerMapping with the thread-local customer filter switched off, so mapping
 * rows for every customer are visible. Outside MSP mode it returns only the default customer.
 * getLoggedUser tries the login name, then the system user name, then a fixed constant.
 */
package com.me.dc.som.core;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.me.devicemanagement.framework.server.customer.CustomerInfoThreadLocal;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.eventlog.EventConstant;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.message.MessageProvider;

import java.sql.Connection;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *
 * @description: This class is util for SOM common functions
 */
public class SoMAPICoreFWUtil {

    static Logger somLogger = Logger.getLogger("SoMLogger");
    
    /**
     * Returns the customer IDs mapped to the given user. Outside MSP mode only
     * the default customer is returned.
     * 
     * @param userID
     * @return customer IDs, or null if the lookup failed
     */
    public static Long[] customerIDsForUser(Long userID) {
        Long[] customerIDs = null;
        if (CustomerInfoUtil.getInstance().isMSP()) {
            Connection connection = null;
            DataSet dataSet = null;
            try {
                // Switched off so the query is not limited to the current customer, and switched
                // back on once the query has run.
                CustomerInfoThreadLocal.setSkipCustomerFilter("true");
                SelectQuery query = new SelectQueryImpl(Table.getTable("LoginUserCustomerMapping"));
                query.addSelectColumn(Column.getColumn("LoginUserCustomerMapping", "CUSTOMER_ID"));
                // Selects every row whose DC_USER_ID equals userID, and each row adds one
                // CUSTOMER_ID in the order returned, duplicates included.
                query.setCriteria(new Criteria(Column.getColumn("LoginUserCustomerMapping", "DC_USER_ID"), userID, QueryConstants.EQUAL));
                RelationalAPI relationalAPI = RelationalAPI.getInstance();
                connection = relationalAPI.getConnection();
                dataSet = relationalAPI.executeQuery(query, connection);
                CustomerInfoThreadLocal.setSkipCustomerFilter("false");
                List<Long> customerList = new LinkedList<>();
                while (dataSet.next()) {
                    customerList.add((Long) dataSet.getValue("CUSTOMER_ID"));
                }
                // A user with no mapping rows gets an empty array. Null is returned only when an
                // exception was caught, because customerIDs starts as null.
                customerIDs = customerList.toArray(new Long[customerList.size()]);
                if(customerIDs == null){
                    customerIDs = new Long[0];
                }
            } catch (Exception ex) {
                // Only the user ID is logged, not the exception itself.
                somLogger.log(Level.WARNING, "Exception in getting Customer IDs for User ID : {0}", userID);
            } finally {
                // The result set and the connection are closed on both the success path and the
                // failure path.
                try {
                    if (dataSet != null) {
                        dataSet.close();
                    }
                    if (connection != null) {
                        connection.close();
                    }
                } catch (Exception ex) {
                    somLogger.log(Level.WARNING, "Exception in closing connections(Customer IDs for User ID)");
                }
             }
         } 
        else {
            // Outside MSP mode the result always holds exactly one element.
            customerIDs = new Long[1];
            customerIDs[0] = CustomerInfoUtil.getInstance().getDefaultCustomer();
         }
        return customerIDs;
    }
    
     /**
      * true hides the message for that customer, and false unhides it.
      */
     public static void hideShowMessages(boolean hideOrShow, String messageConstant,Long customerID) {
        if (hideOrShow) {
            MessageProvider.getInstance().hideMessage(messageConstant,customerID);
        } else {
            MessageProvider.getInstance().unhideMessage(messageConstant,customerID);
        }
    }
     
     public static String getLoggedUser() {
        String loginName;
        try {
            loginName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            // If there is no login name, the system user name is used instead.
            if (loginName == null) {
                loginName = ApiFactoryProvider.getAuthUtilAccessAPI().getSystemUserName();
            }
        } catch (Exception ex) {
            somLogger.log(Level.WARNING, "Exception in getting logged username... ", ex);
            // An exception from either lookup falls back to the framework's system-user constant.
            loginName = EventConstant.DC_SYSTEM_USER;
        }
        return loginName;
    }
}
