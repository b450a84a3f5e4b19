/*
 * Loads the client IP resolver settings from the AUDSMParams table into the static fields of
 * ClientIPConstants. setSMNotifySetting queries rows whose PARAM_NAME is one of the eight names in
 * smNotifyParams, parses each value into the matching field and logs the result. ClientIPConstants
 * calls it from its own static initialiser, so the stored values are in place before other classes
 * read the settings.
 */
package com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientip.core;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;

import java.util.Iterator;
import java.util.logging.Logger;

public class ClientIPConstantsUtil {

    private static Logger sMonitorLogger = Logger.getLogger("sMonitorLogger");
    /**
     * Created lazily by getInstance under double-checked locking; the class keeps only static
     * state.
     */
    private volatile static ClientIPConstantsUtil instance = null;

    public static ClientIPConstantsUtil getInstance() {
        if (instance == null) {
            synchronized (ClientIPConstantsUtil.class) {
                if (instance == null) {
                    instance = new ClientIPConstantsUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Names of the AUDSMParams rows to read, and each one has a branch below. A name added here
     * without a branch is fetched but ignored.
     */
    private static String[] smNotifyParams = new String[]{"CLIENTIP_HEAPSIZE_MEMORY", "CLIENTIP_LIFE_IN_MEMORY", "USE_LUCENE_FOR_CLIENTIP", "CLIENT_IPRESOLVER_LIFE_IN_DAYS",
        "RESOLVE_HOST_NAME", "UPDATE_UNDERSCORE_TABLE", "UPDATE_CLIENT_IP_ADDRESS", "CLIENTIP_HEAP_PERCENT"};

    /**
     * Rows are handled in whatever order the query returns them, and each recognised name sets one
     * field, so a name present twice keeps the last value read. A boolean becomes true only for
     * "true" in any letter case; any other text gives false. A non-numeric number or a null
     * PARAM_NAME throws, the exception is printed and the remaining rows are skipped, while fields
     * set before it keep their new values.
     */
    public static void setSMNotifySetting() {
        try {
            DataObject dataObject = DataObjectUtill.getDataObject("AUDSMParams", "PARAM_NAME", smNotifyParams, 8);
            if (!dataObject.isEmpty()) {
                Iterator<Row> iterator = dataObject.getRows("AUDSMParams");
                Row row;
                while (iterator.hasNext()) {
                    row = iterator.next();
                    String paramName = (String) row.get("PARAM_NAME");

                    if (paramName.equals("CLIENTIP_HEAPSIZE_MEMORY")) {
                        ClientIPConstants.heapSize = Integer.parseInt((String) row.get("PARAM_VALUE"));
                        sMonitorLogger.info("CLIENTIP_HEAPSIZE_MEMORY :" + ClientIPConstants.heapSize);
                    } else if (paramName.equals("CLIENTIP_LIFE_IN_MEMORY")) {
                        ClientIPConstants.clientIpInMemory = Long.parseLong((String) row.get("PARAM_VALUE"));
                        sMonitorLogger.info("CLIENTIP_LIFE_IN_MEMORY :" + ClientIPConstants.clientIpInMemory);
                    } else if (paramName.equals("USE_LUCENE_FOR_CLIENTIP")) {
                        ClientIPConstants.useLuceneIndexer = Boolean.parseBoolean((String) row.get("PARAM_VALUE"));
                        sMonitorLogger.info("USE_LUCENE_FOR_CLIENTIP :" + ClientIPConstants.useLuceneIndexer);
                    } else if (paramName.equals("CLIENT_IPRESOLVER_LIFE_IN_DAYS")) {
                        ClientIPConstants.clientIpRsolverTimeInDB = Long.parseLong((String) row.get("PARAM_VALUE"));
                        sMonitorLogger.info("CLIENT_IPRESOLVER_LIFE_IN_DAYS :" + ClientIPConstants.clientIpRsolverTimeInDB);
                    } else if (paramName.equals("RESOLVE_HOST_NAME")) {
                        ClientIPConstants.resolveHostName = Boolean.parseBoolean((String) row.get("PARAM_VALUE"));
                        sMonitorLogger.info("RESOLVE_HOST_NAME :" + ClientIPConstants.resolveHostName);
                    } else if (paramName.equals("UPDATE_UNDERSCORE_TABLE")) {
                        ClientIPConstants.updateUnderscore = Boolean.parseBoolean((String) row.get("PARAM_VALUE"));
                        sMonitorLogger.info("UPDATE_UNDERSCORE_TABLE :" + ClientIPConstants.updateUnderscore);
                    } else if (paramName.equals("UPDATE_CLIENT_IP_ADDRESS")) {
                        ClientIPConstants.clientIpUpdateStatus = Boolean.parseBoolean((String) row.get("PARAM_VALUE"));
                        sMonitorLogger.info("UPDATE_CLIENT_IP_ADDRESS :" + ClientIPConstants.clientIpUpdateStatus);
                    } else if (paramName.equals("CLIENTIP_HEAP_PERCENT")) {
                        ClientIPConstants.heapPercentage = Long.parseLong((String) row.get("PARAM_VALUE"));
                        sMonitorLogger.info("CLIENTIP_HEAP_PERCENT :" + ClientIPConstants.heapPercentage);
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
