package com.adventnet.sym.webclient.chat;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.SyMUtil;

/**
 * Records of chat sessions: the session (ChatSessionDetails: CUSTOMER_ID, SESSION_ID, CHAT_TYPE,
 * START_TIME, END_TIME, SESSION_PATH), its participants (ChatMemberDetails: SESSION_ID,
 * PARTCIPANT_ID, PARTICIPANT_NAME, PARTICIPANT_TYPE, JOINED_TIME, LEFT_TIME, CUSTOMER_ID), the
 * computer taking part (ComputerChatSession) and the HTML history kept under
 * server.home/ChatHistory/customer/session/.
 */
public class DCChatUtil {

    private static final Logger LOGGER = Logger.getLogger("ChatGatewayLogger");
    private static DCChatUtil instance;

    public static synchronized DCChatUtil getInstance() {
        if (instance == null) {
            instance = new DCChatUtil();
        }
        return instance;
    }

    /** The time of day shown beside chat messages, such as 03:07 PM. */
    public static String timeinString() {
        return new SimpleDateFormat("hh:mm a").format(new Date());
    }

    /** The history folder of the session relative to the server home, ending with a separator. */
    public String constructPathForSessionID(String sessionId, Long customerId) {
        return "ChatHistory" + File.separator + customerId + File.separator + sessionId + File.separator;
    }

    /** The absolute history folder of the session, ending with a separator. */
    public String getChatHistoryFolder(String sessionId, Long customerId) {
        return System.getProperty("server.home") + File.separator + constructPathForSessionID(sessionId, customerId);
    }

    /** Writes the given columns of the session row, adding the row when the session is new. */
    public void addOrUpdateSessionDetail(Map sessionDetails) {
        try {
            Long sessionId = Long.valueOf(sessionDetails.get("SESSION_ID").toString());
            addOrUpdate("ChatSessionDetails", new Criteria(Column.getColumn("ChatSessionDetails", "SESSION_ID"), sessionId, 0), sessionDetails, sessionId);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot store chat session details " + sessionDetails, e);
        }
    }

    /** Writes the given columns of the participant row, adding it when the participant is new. */
    public void addorUpdateMemberDetails(Map memberDetails) {
        try {
            Long sessionId = Long.valueOf(memberDetails.get("SESSION_ID").toString());
            Criteria crit = new Criteria(Column.getColumn("ChatMemberDetails", "SESSION_ID"), sessionId, 0)
                    .and(new Criteria(Column.getColumn("ChatMemberDetails", "PARTCIPANT_ID"), memberDetails.get("PARTCIPANT_ID"), 0));
            addOrUpdate("ChatMemberDetails", crit, memberDetails, sessionId);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot store chat member details " + memberDetails, e);
        }
    }

    /** Links the chat participant to the computer (and the user's resource) it runs on. */
    public void addComputerChatSession(Long sessionId, Long participantId, Long resourceId, Long userResourceId) throws Exception {
        DataObject dobj = SyMUtil.getPersistence().constructDataObject();
        Row row = new Row("ComputerChatSession");
        row.set("SESSION_ID", sessionId);
        row.set("PARTICIPANT_ID", participantId);
        row.set("RESOURCE_ID", resourceId);
        row.set("USER_RESOURCE_ID", userResourceId);
        dobj.addRow(row);
        SyMUtil.getPersistence().add(dobj);
    }

    private void addOrUpdate(String table, Criteria crit, Map values, Long sessionId) throws Exception {
        DataObject dobj = SyMUtil.getPersistence().get(table, crit);
        boolean isNew = dobj.isEmpty();
        Row row = isNew ? new Row(table) : dobj.getFirstRow(table);
        Iterator entries = values.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            row.set((String) entry.getKey(), entry.getValue());
        }
        row.set("SESSION_ID", sessionId);
        if (isNew) {
            dobj.addRow(row);
            SyMUtil.getPersistence().add(dobj);
        } else {
            dobj.updateRow(row);
            SyMUtil.getPersistence().update(dobj);
        }
    }
}
