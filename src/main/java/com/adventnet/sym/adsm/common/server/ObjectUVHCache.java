package com.adventnet.sym.adsm.common.server;

import com.adventnet.db.persistence.SequenceGenerator;
import com.adventnet.sym.adsm.common.server.adsync.RangedAttributeSyncUtil;

import java.util.Hashtable;

/**
 * The sync ids (UNIQUE_ID of an object's base table row) of directory objects by GUID, kept once
 * looked up or given.
 */
public class ObjectUVHCache
{
    private static final String SEQUENCE = "ADSMObjectUniqueIdSeq";
    private static final Hashtable<String, Long> IDS = new Hashtable<String, Long>();

    /**
     * The id the object's row holds, else a new one from the sequence; the caller stores a new
     * one in the row.
     */
    public static long getUniqueIdForGuid(String guid, String objectTypeID, String domainName) throws Exception
    {
        String key = objectTypeID.toLowerCase() + ":" + guid;
        Long id = IDS.get(key);
        if (id == null)
        {
            id = RangedAttributeSyncUtil.getFrontLinkObjectIDFromGUID(null, objectTypeID, guid);
            if (id == null)
            {
                id = new SequenceGenerator(SEQUENCE).nextValue();
            }
            IDS.put(key, id);
        }
        return id;
    }
}
