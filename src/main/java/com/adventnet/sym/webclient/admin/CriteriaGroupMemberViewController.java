/*
 * Builds the SQL for views listing the members of a criteria-based custom group. It starts from
 * the group's generated query and splices text in at positions found by searching for keywords:
 * custom columns before the first FROM, a left join to ManagedComputerCustomFields before WHERE,
 * the domain or branch filter plus SCRITERIA before the last GROUP BY, and, for restricted users,
 * a join to UserResourceMapping with a login-ID condition. Every insert goes through one
 * StringBuffer, and each position is searched for after the previous insert has shifted the text,
 * so the order of steps matters. getVariableValue supplies SCRITERIA already prefixed with AND for
 * the CriteriaGroupComputers view.
 */
package com.adventnet.sym.webclient.admin;

import com.adventnet.client.components.table.web.DMSqlViewRetrieverAction;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.sym.server.admin.CustomGroupingHandler;
import com.me.dc.server.factory.DCApiFactoryProviderCore;
import com.me.devicemanagement.framework.server.authentication.DCUserConstants;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.util.DMIAMEncoder;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class CriteriaGroupMemberViewController extends DMSqlViewRetrieverAction {

    private Logger logger = Logger.getLogger(CriteriaGroupMemberViewController.class.getName());

    @Override
    public String getSQLString(ViewContext viewCtx) throws Exception {
        String uniqueID = viewCtx.getUniqueId();
        HttpServletRequest request = viewCtx.getRequest();
        // Both filter values pass through DMIAMEncoder.encodeSQL before being placed inside the
        // LIKE string literals below.
        String filterDomainName = DMIAMEncoder.encodeSQL(request.getParameter("domainName"));
        String filterRemoteName = DMIAMEncoder.encodeSQL(request.getParameter("branchOffice"));
            String customGroupId = (String) request.getParameter("customGroupId");
            // A missing or non-numeric customGroupId makes Long.parseLong throw
            // NumberFormatException.
            String sql = new CustomGroupingHandler().getDCGSQLQuery(Long.parseLong(customGroupId));
            // Columns inserted just before the first FROM extend the SELECT list.
            int fromIndex = sql.indexOf("FROM");
            StringBuffer cgCriteriaQueryStrBuff = new StringBuffer(sql);
            String value = "";
            String dynamicColumn = "";
            String selectColumns = DCApiFactoryProviderCore.getDCCustomColumnHandler().getManagedComputerCustomColumns();
            if(selectColumns!=null && !selectColumns.isEmpty() && selectColumns!="") {
                // The leading comma joins the custom columns to the existing SELECT list, so "A,B"
                // is inserted as ",A,B".
                dynamicColumn = ",".concat(selectColumns);
            }
            sql = cgCriteriaQueryStrBuff.insert(fromIndex, dynamicColumn).toString();

            String customFieldJoinStr = " LEFT JOIN ManagedComputerCustomFields on ManagedComputer.RESOURCE_ID = ManagedComputerCustomFields.RESOURCE_ID ";
            // WHERE is searched for after the column insert because that insert moved every later
            // offset.
            int whereIndex = sql.indexOf("WHERE");
            sql = cgCriteriaQueryStrBuff.insert(whereIndex, customFieldJoinStr).toString();
            
            // Only one of the two filters applies: the domain filter wins when both are set, and a
            // value of "all" means no filter.
            if("CriteriaGroupComputers".equals(uniqueID)&&(filterDomainName!=null && !filterDomainName.trim().equalsIgnoreCase("all"))){
                value = " AND Resource.DOMAIN_NETBIOS_NAME LIKE '"+filterDomainName+"' ";
            }
            else if("CriteriaGroupComputers".equals(uniqueID)&&(filterRemoteName!=null && !filterRemoteName.equalsIgnoreCase("all"))){
                value = " AND BranchOfficeDetails.BRANCH_OFFICE_NAME LIKE '"+filterRemoteName.trim()+"' ";
            }

                // For CriteriaGroupComputers the overridden getVariableValue returns this criteria
                // already prefixed with " AND ".
                String groupVarCriteria = getVariableValue(viewCtx, "SCRITERIA");
                int groupIndex = sql.lastIndexOf("GROUP BY");
                if (groupVarCriteria != null && !groupVarCriteria.equals("")) {
                    value = value+groupVarCriteria;
                }
                // Inserting before the last GROUP BY extends the WHERE conditions; without a GROUP
                // BY, or for SWPublishCriteriaGroupComputers, neither the filter nor SCRITERIA is
                // added.
                if (groupIndex != -1 && !"SWPublishCriteriaGroupComputers".equals(uniqueID)) {
                    sql = cgCriteriaQueryStrBuff.insert(groupIndex, value).toString();
                }
                Long loginId = DMUserHandler.getLoginId();
                Long userScope = DMUserHandler.getLoginScope(loginId);
            // The per-user restriction applies only outside MSP mode, to users who are not admins
            // and whose scope is not all managed computers.
            if (!CustomerInfoUtil.getInstance().isMSP() && !DMUserHandler.isUserInAdminRole(loginId) && !userScope.equals(DCUserConstants.ALL_MGD_USER)) {
                // Searched again because the earlier inserts moved the WHERE keyword.
                int updatedWhereIndex = sql.indexOf("WHERE");
                Long currentUserLoginId = DMUserHandler.getLoginId();
                String joinString = "INNER JOIN UserResourceMapping ON Resource.RESOURCE_ID=UserResourceMapping.RESOURCE_ID ";
                String loginIdCriteriaString = "AND UserResourceMapping.LOGIN_ID=" + currentUserLoginId + " ";

                sql = cgCriteriaQueryStrBuff.insert(updatedWhereIndex, joinString).toString();
                // Recomputed after the join insert so the login-ID condition lands just before the
                // last GROUP BY.
                int updatedGroupIndex = sql.lastIndexOf("GROUP BY");
                sql = cgCriteriaQueryStrBuff.insert(updatedGroupIndex, loginIdCriteriaString).toString();
            }
            if(dynamicColumn!=null && !dynamicColumn.isEmpty()) {
                // The custom column names are appended at the very end of the query text, after
                // whatever clause comes last.
                String grpByCustomColName = ",".concat(DCApiFactoryProviderCore.getDCCustomColumnHandler().getCustomColNames("ManagedComputerCustomFields"));
                sql = sql + grpByCustomColName;
            }
            logger.log(Level.INFO, "Query after applying filter criteria  : {0}", sql);
            return sql;
        
    }

    @Override
    public String getVariableValue(ViewContext viewCtx, String variableName) {
        String superCriteria = super.getVariableValue(viewCtx, variableName);
        String uniqueID = viewCtx.getUniqueId();
        String variableValue = "";
        // For this view and variable the result is " AND " followed by the inherited value, ready
        // to append to existing conditions.
        if ("CriteriaGroupComputers".equals(uniqueID) && variableName.equals("SCRITERIA")) {
            variableValue = " AND " + superCriteria;
            return variableValue;
        }
        // Any other null result becomes an empty string so callers can concatenate it.
        if(superCriteria == null){
            superCriteria="";
        }
        return superCriteria;
    }
}
