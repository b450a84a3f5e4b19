/*
 * Lists the directory objects of one class stored under a given distinguished name, reading them
 * from that class's base table and returning one map per row. Each map holds a small set of
 * columns that depends on the class. When the EventConfigParams setting
 * HIDE_DELETED_USERS_OU_REPORTS is "true" in any letter case, only rows whose IS_DELETED is 0 are
 * returned.
 */
package com.adventnet.sym.adsm.common.server.objects;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.model.ObjectClass;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class OUHandler {
    
    public static ArrayList getChildObjects(String childObjectClass, String distinguishedName){
        ArrayList objectsList = new ArrayList();
        try{
            Criteria cri = new Criteria(Column.getColumn("EventConfigParams", "PARAM_NAME"), 
            		                    "HIDE_DELETED_USERS_OU_REPORTS", 0);
            DataObject DO = CommonUtil.getPersistence().get("EventConfigParams", cri);
            
            // An absent setting gives an empty string, so deleted objects are included by default.
            String showDeleted = (!DO.isEmpty()) ? (String) DO.getFirstRow("EventConfigParams").get("PARAM_VALUE") : "";
            ObjectClass objectClass = DirectoryObjectAPI.getInstance().getObjectClass(childObjectClass);
            String tableName = objectClass.getBaseTable();
            // Each backslash is doubled before the name goes into the criteria. For example,
            // "OU=A\,B" becomes "OU=A\\,B".
            distinguishedName = distinguishedName.replace("\\","\\\\");
            // 11: distinguished name ends with the parent's distinguished name
            cri = new Criteria(Column.getColumn(tableName, "DISTINGUISHED_NAME"), distinguishedName, 11);
            Criteria cri1;
            if(showDeleted.equalsIgnoreCase("true")) {
            	cri1 = new Criteria(Column.getColumn(tableName, "IS_DELETED"),0,0);
                cri1 = cri.and(cri1);
            } else {
            	cri1= cri;
            }
            DO = CommonUtil.getPersistence().get(tableName, cri1);
            
            Iterator iterator = DO.getRows(tableName);
            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                HashMap objectMap = new HashMap();
                objectMap.put("OBJECT_GUID", row.get("OBJECT_GUID"));
                // Every map gets OBJECT_GUID and DISTINGUISHED_NAME. An organizationalUnit also
                // gets NAME. Any other class gets SID_STRING. A user adds SAM_ACCOUNT_NAME, and a
                // group puts its NAME under both SAM_ACCOUNT_NAME and NAME.
                if(childObjectClass.equalsIgnoreCase("organizationalUnit")){
                    objectMap.put("NAME", row.get("NAME"));
                }else{
                    objectMap.put("SID_STRING", row.get("SID_STRING"));
                    if(childObjectClass.equalsIgnoreCase("user"))
                      objectMap.put("SAM_ACCOUNT_NAME", row.get("SAM_ACCOUNT_NAME"));
                    else if(childObjectClass.equalsIgnoreCase("group")){
                      objectMap.put("SAM_ACCOUNT_NAME", row.get("NAME"));
                      objectMap.put("NAME", row.get("NAME"));
                    }
                }
                objectMap.put("DISTINGUISHED_NAME", row.get("DISTINGUISHED_NAME"));
                objectsList.add(objectMap);
            }
            
        }catch(Exception e){
            // On any failure, including an unknown class, the method returns the maps built so
            // far, possibly none. It never returns null.
            e.printStackTrace();
        }
        return objectsList;
    }
}
