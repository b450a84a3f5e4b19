/*
 * Builds query criteria, runs column updates through the persistence object returned by
 * CommonUtil.getPersistenceLite(), and closes JDBC resources. checkNullSetCriteria can combine
 * criteria step by step into one Criteria, which updateQueryCritBased can then apply.
 */
package com.adventnet.sym.adsm.common.server.db.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class CommonUtill {
 
    /**
     * Joins two criteria with the given logical operator ("and", otherwise "or");
     * returns the second criteria if the first is null.
     */
    public static Criteria checkNullSetCriteria(Criteria criteria1, Criteria criteria2, String cond) {
        if (criteria1 != null) {
            // Any cond other than "and" (ignoring case) joins with or; a null cond throws
            // NullPointerException here.
            if (cond.equalsIgnoreCase("and")) {
                criteria1 = criteria1.and(criteria2);
            } else {
                criteria1 = criteria1.or(criteria2);
            }
        }else {
            // If both criteria are null, null is returned.
            criteria1 = criteria2;
        }
        return criteria1;
    }

    /**
     * Close resultset,statement,connection
     */
    public static void closeConnection(Connection con, Statement st, ResultSet rs) {

        // Each close has its own try, so a failed result set close still lets the statement and
        // connection close.
        try {
            if (rs != null) {
                rs.close();
            }
        } catch (SQLException se) {
            se.printStackTrace();
        }
        try {
            if (st != null) {
                st.close();
            }
        } catch (SQLException se) {
            se.printStackTrace();
        }
        try {
            if (con != null) {
                con.close();
            }
        } catch (SQLException se) {
            se.printStackTrace();
        }
    }

    public static void updateQuery(String table, String compCol, Object compValue, int compOper, String[] propName,Object[] newValue) throws Exception {
        UpdateQuery u = new UpdateQueryImpl(table);
        Criteria criteria = null;
        // With a null compCol no criteria is set on the query.
        if(compCol != null){
            criteria = new Criteria(Column.getColumn(table,compCol), compValue , compOper);
            u.setCriteria(criteria);
        }
        // Names and values pair by index, so newValue must be at least as long as propName; for
        // example {"A","B"} with {1,2} sets A=1 and B=2.
        for(int i=0;i< propName.length;i++){            
            u.setUpdateColumn(propName[i] ,newValue[i] );
        }
        CommonUtil.getPersistenceLite().update(u);
    }
    
    public static void updateQueryCritBased(String table, Criteria crit, String[] propName,Object[] newValue) throws Exception {
        UpdateQuery u = new UpdateQueryImpl(table);
        // A null crit leaves the query without criteria, as in updateQuery.
        if(crit != null){
            u.setCriteria(crit);
        }
        for(int i=0;i< propName.length;i++){            
            u.setUpdateColumn(propName[i] ,newValue[i] );
        }
        CommonUtil.getPersistenceLite().update(u);
    }
    
}
