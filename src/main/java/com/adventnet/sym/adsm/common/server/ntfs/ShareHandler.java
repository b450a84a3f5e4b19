package com.adventnet.sym.adsm.common.server.ntfs;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * The shares of a file server as stored in ADSMShareGeneralDetails (SHARE_NAME, LOCAL_PATH,
 * LOCATION, HOST_COMPUTER, DOMAIN_NAME). The server's share list, as the directory call gives
 * it, maps share names to local paths.
 */
public class ShareHandler
{
    private static final String TABLE = "ADSMShareGeneralDetails";

    private ShareHandler()
    {
    }

    /** The share names and local paths of the list (entries that are no share left out). */
    public static HashMap getSharesForServer(String domainName, Properties shareProperties, String serverName)
    {
        HashMap<String, String> shares = new HashMap<String, String>();
        if (shareProperties != null)
        {
            for (Map.Entry<Object, Object> entry : shareProperties.entrySet())
            {
                if (entry.getKey() instanceof String && entry.getValue() instanceof String && !"errorCode".equals(entry.getKey()))
                {
                    shares.put((String) entry.getKey(), (String) entry.getValue());
                }
            }
        }
        return shares;
    }

    /**
     * Makes the stored shares of the server those of the list: new ones are added, changed local
     * paths updated, vanished ones removed. Gives the server's stored shares.
     */
    public static DataObject updateSharesForServer(String domainName, Properties shareProperties, String serverName) throws Exception
    {
        Criteria serverCrit = new Criteria(Column.getColumn(TABLE, "HOST_COMPUTER"), serverName, 0)
            .and(new Criteria(Column.getColumn(TABLE, "DOMAIN_NAME"), domainName, 0));
        HashMap<String, String> shares = getSharesForServer(domainName, shareProperties, serverName);
        DataObject stored = DataAccess.get(TABLE, serverCrit);
        ArrayList<String> known = new ArrayList<String>();
        Iterator rows = stored.getRows(TABLE);
        ArrayList<Row> vanished = new ArrayList<Row>();
        while (rows.hasNext())
        {
            Row row = (Row) rows.next();
            String shareName = (String) row.get("SHARE_NAME");
            if (!shares.containsKey(shareName))
            {
                vanished.add(row);
                continue;
            }
            known.add(shareName);
            if (shares.get(shareName) != null && !shares.get(shareName).equals(row.get("LOCAL_PATH")))
            {
                row.set("LOCAL_PATH", shares.get(shareName));
                stored.updateRow(row);
            }
        }
        for (Row row : vanished)
        {
            stored.deleteRow(row);
        }
        for (Map.Entry<String, String> share : shares.entrySet())
        {
            if (!known.contains(share.getKey()))
            {
                Row row = new Row(TABLE);
                row.set("SHARE_NAME", share.getKey());
                row.set("LOCAL_PATH", share.getValue());
                row.set("LOCATION", "\\\\" + serverName + "\\" + share.getKey());
                row.set("HOST_COMPUTER", serverName);
                row.set("DOMAIN_NAME", domainName);
                stored.addRow(row);
            }
        }
        DataAccess.update(stored);
        return DataAccess.get(TABLE, serverCrit);
    }
}
