/*
 * Keeps one agent-installer download link per remote office in ROAgentDownloadLink. getLinkRow
 * reads the office's row through officeCriteria. getDownloadURL replaces a missing or expired row
 * with a new random key, and expireDownloadURL stamps EXPIRED_TIME on the live row.
 * getAgentROLinkStatus reports which of the three states the office is in. Within this class,
 * EXPIRED_TIME is set only by expireDownloadURL, so a link stays live until that call.
 */
package com.me.dc.som.api.v1.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.response.DCAPIResponse;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

/**
 * The copy link of a remote (branch) office's agent installer, one per office
 * (ROAgentDownloadLink: BRANCH_OFFICE_ID, DOWNLOAD_KEY, GENERATED_TIME, EXPIRED_TIME). The link
 * stays the same until it is expired; asking for it after that makes a new one.
 */
public class AgentCopyLinkService {

    private static Logger logger = Logger.getLogger("AgentInstallerLogger");
    private static final String TABLE = "ROAgentDownloadLink";
    /**
     * One generator is shared by every call and makes the download keys.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /** The office's live link, made now if it has none. */
    public Map getDownloadURL(Long branchOfficeId) throws Exception {
        Row link = getLinkRow(branchOfficeId);
        // A null EXPIRED_TIME marks the live link. A missing row or a stamped one both lead to a
        // fresh link.
        if (link == null || link.get("EXPIRED_TIME") != null) {
            // All of the office's rows are deleted before the insert, so getLinkRow's first row is
            // the new one.
            SyMUtil.getPersistence().delete(officeCriteria(branchOfficeId));
            // 24 random bytes become 48 lowercase hex characters; for example, byte 0x0a gives
            // "0a" and byte -1 gives "ff".
            byte[] bytes = new byte[24];
            RANDOM.nextBytes(bytes);
            StringBuilder key = new StringBuilder();
            for (byte b : bytes) {
                key.append(String.format("%02x", b));
            }
            link = new Row(TABLE);
            link.set("BRANCH_OFFICE_ID", branchOfficeId);
            link.set("DOWNLOAD_KEY", key.toString());
            // The creation time is stored as milliseconds since the epoch and echoed as
            // generatedTime.
            link.set("GENERATED_TIME", System.currentTimeMillis());
            DataObject dataObject = SyMUtil.getPersistence().constructDataObject();
            dataObject.addRow(link);
            // The row is stored before the answer is built, so the returned key is already valid
            // for later look-ups.
            SyMUtil.getPersistence().add(dataObject);
            logger.log(Level.INFO, "New agent download link for remote office {0}", branchOfficeId);
        }
        Map response = new HashMap();
        response.put("branchOfficeId", branchOfficeId);
        // The URL is relative and carries both the office id and the stored key, for both a reused
        // link and a new one.
        response.put("downloadURL", "/agent/download?branchOfficeId=" + branchOfficeId + "&key=" + link.get("DOWNLOAD_KEY"));
        response.put("generatedTime", link.get("GENERATED_TIME"));
        return response;
    }

    /** Expires the office's live link; "expired" is false when it had none. */
    public Map expireDownloadURL(Long branchOfficeId) throws Exception {
        Row link = getLinkRow(branchOfficeId);
        // The result is true only for a live row. A second call on an already expired link returns
        // false and keeps the first EXPIRED_TIME.
        boolean expired = link != null && link.get("EXPIRED_TIME") == null;
        if (expired) {
            link.set("EXPIRED_TIME", System.currentTimeMillis());
            // The office's rows are fetched again and the changed row is applied into that
            // DataObject before the update is written.
            DataObject dataObject = SyMUtil.getPersistence().get(TABLE, officeCriteria(branchOfficeId));
            dataObject.updateRow(link);
            SyMUtil.getPersistence().update(dataObject);
            logger.log(Level.INFO, "Agent download link of remote office {0} expired", branchOfficeId);
        }
        Map response = new HashMap();
        response.put("branchOfficeId", branchOfficeId);
        response.put("expired", expired);
        return response;
    }

    /** linkStatus: "active", "expired" or "notGenerated", with the times of the link. */
    public Map getAgentROLinkStatus(Long branchOfficeId) {
        // Any failure becomes a 500 answer with INTERNAL_ERROR and the exception's message,
        // because this method declares no checked exceptions.
        try {
            Row link = getLinkRow(branchOfficeId);
            Map response = new HashMap();
            response.put("branchOfficeId", branchOfficeId);
            if (link == null) {
                response.put("linkStatus", "notGenerated");
            } else {
                response.put("linkStatus", link.get("EXPIRED_TIME") == null ? "active" : "expired");
                response.put("generatedTime", link.get("GENERATED_TIME"));
                // The expiredTime value is null for an active link.
                response.put("expiredTime", link.get("EXPIRED_TIME"));
            }
            return response;
        } catch (Exception ex) {
            throw new WebApplicationException(DCAPIResponse.dcErrorResponse(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, ex.getMessage()));
        }
    }

    private Row getLinkRow(Long branchOfficeId) throws Exception {
        DataObject dataObject = SyMUtil.getPersistence().get(TABLE, officeCriteria(branchOfficeId));
        // An empty result maps to null, which the callers read as "no link yet".
        return dataObject.isEmpty() ? null : dataObject.getFirstRow(TABLE);
    }

    private Criteria officeCriteria(Long branchOfficeId) {
        // The read, delete and re-fetch all use this one criteria, so they all touch the same
        // office's rows.
        return new Criteria(Column.getColumn(TABLE, "BRANCH_OFFICE_ID"), branchOfficeId, 0);
    }
}
