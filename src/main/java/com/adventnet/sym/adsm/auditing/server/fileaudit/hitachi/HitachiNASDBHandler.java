package com.adventnet.sym.adsm.auditing.server.fileaudit.hitachi;

import com.adventnet.sym.adsm.auditing.server.fileaudit.NasConfigRows;

import java.util.HashMap;

/**
 * Read progress of the Hitachi NAS security logs.
 */
public final class HitachiNASDBHandler {

    private HitachiNASDBHandler() {
    }

    /** Stores the time of the last evt file read, from which the next read continues. */
    public static void updateHitachiLastReadEvtFileTime(String objectGuid, String evtFileTime) throws Exception {
        if (evtFileTime == null) {
            return;
        }
        HashMap<String, Object> values = new HashMap<>();
        values.put("LAST_READ_EVT_FILE_TIME", evtFileTime);
        NasConfigRows.save(HitachiNASHandler.TABLE, "OBJECT_GUID", objectGuid, values);
    }
}
