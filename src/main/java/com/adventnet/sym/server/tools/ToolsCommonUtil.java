package com.adventnet.sym.server.tools;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.me.devicemanagement.framework.server.util.SyMUtil;

/** Settings shared by the remote tools, per customer (ToolsSettings: CUSTOMER_ID, ...). */
public class ToolsCommonUtil {

    private static ToolsCommonUtil instance;

    public static synchronized ToolsCommonUtil getInstance() {
        if (instance == null) {
            instance = new ToolsCommonUtil();
        }
        return instance;
    }

    /**
     * The password that tool records (chat histories) of the customer are archived with, or null
     * when archiving is not set up (the records then stay as they are).
     */
    public String getCompressPassword(Long customerId) throws Exception {
        DataObject dobj = SyMUtil.getPersistence().get("ToolsSettings", new Criteria(Column.getColumn("ToolsSettings", "CUSTOMER_ID"), customerId, 0));
        if (dobj.isEmpty()) {
            return null;
        }
        String password = (String) dobj.getFirstValue("ToolsSettings", "ARCHIVE_PASSWORD");
        return password == null || password.isEmpty() ? null : password;
    }
}
