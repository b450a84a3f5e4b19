package com.adventnet.sym.adsm.auditing.server.sessionmonitor.videostream.generator;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Frame folders for building recordings: the folders (AUDSMFramesMgmt rows) of a monitored server
 * whose capture period overlaps a window, grouped by user and session.
 */
public final class SMVideoMakerQueryUtil {

    private SMVideoMakerQueryUtil() {
    }

    /**
     * User name to session id to the frame folders (in start time order) of the server whose
     * [START_TIME, END_TIME] overlaps [startTime, endTime]; with specificUser only that user's.
     */
    public static HashMap<String, HashMap<Long, ArrayList<String>>> getActiveSessionListRelationalAPI(String objectGuid, String userName,
            Long startTime, Long endTime, boolean specificUser) throws Exception {
        HashMap<String, HashMap<Long, ArrayList<String>>> result = new HashMap<>();
        StringBuilder sql = new StringBuilder("SELECT USERNAME, SESSION_ID, FRAMES_LOCATION FROM AUDSMFramesMgmt")
                .append(" WHERE OBJECT_GUID = ? AND START_TIME <= ? AND END_TIME >= ?");
        if (specificUser) {
            sql.append(" AND USERNAME = ?");
        }
        sql.append(" ORDER BY START_TIME");
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             PreparedStatement statement = connection.prepareStatement(sql.toString())) {
            statement.setString(1, objectGuid);
            statement.setLong(2, endTime);
            statement.setLong(3, startTime);
            if (specificUser) {
                statement.setString(4, userName);
            }
            try (ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    String user = resultSet.getString("USERNAME");
                    long sessionId = resultSet.getLong("SESSION_ID");
                    String location = resultSet.getString("FRAMES_LOCATION");
                    if (user == null || location == null) {
                        continue;
                    }
                    result.computeIfAbsent(user, k -> new HashMap<>())
                          .computeIfAbsent(sessionId, k -> new ArrayList<>())
                          .add(location);
                }
            }
        }
        return result;
    }
}
