// Stands in for the self-service product's attachment buffer (com.calvodex.adssp.server.common.FileAttachmentHandler): uploaded files wait
// in SSPFileAttachmentBuffer; entries older than a day are dropped.
package com.calvodex.adssp.server.common;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;

public class FileAttachmentHandler {
    public static int cleanUpBufferTableEntries() throws Exception {
        return DataAccess.delete("SSPFileAttachmentBuffer", new Criteria(Column.getColumn("SSPFileAttachmentBuffer", "CREATED_TIME"),
                System.currentTimeMillis() - 86400000L, QueryConstants.LESS_THAN));
    }
}
