// Stands in for the self-service product's URL authorizer (com.calvodex.adssp.server.authorization.PrivilegeAuthorizer): the action a
// URL needs is its row of SSPURLActionMapping (URL, ACTION_ID); a user may reach it when the session's permitted
// actions (ADSSP_ACTION_IDS) hold that action. A URL without a mapping needs no action.
package com.calvodex.adssp.server.authorization;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import java.util.HashSet;
import java.util.Set;
import javax.servlet.http.HttpServletRequest;

public class PrivilegeAuthorizer {
    public enum PERMISSION {
        ENROLLMENT(101L), USER_DISCLAIMER(102L), RESET_PASSWORD(103L), UNLOCK_ACCOUNT(104L), CHANGE_PASSWORD(105L), SELF_UPDATE(106L);

        private final Long actionId;

        PERMISSION(Long actionId) {
            this.actionId = actionId;
        }

        public Long getActionId() {
            return actionId;
        }
    }

    public static boolean isAuthorizedAccess(HttpServletRequest request, String path, Long actionId) {
        if (actionId == null) {
            return true;
        }
        Object ids = request.getSession().getAttribute("ADSSP_ACTION_IDS");
        return ids instanceof java.util.Collection && ((java.util.Collection<?>) ids).contains(actionId);
    }

    public static class Handler {
        public static Long getActionId(PERMISSION permission) {
            return permission.getActionId();
        }

        public static Long getURLActionId(String path) throws Exception {
            DataObject d = DataAccess.get("SSPURLActionMapping", new Criteria(Column.getColumn("SSPURLActionMapping", "URL"), path, 0));
            return d.isEmpty() ? null : (Long) d.getFirstRow("SSPURLActionMapping").get("ACTION_ID");
        }

        /** Adds the permission's action to the session's permitted actions, or removes it. */
        public static void addOrRemovePermission(HttpServletRequest request, PERMISSION permission, boolean add) {
            Object o = request.getSession().getAttribute("ADSSP_ACTION_IDS");
            Set<Long> ids = o instanceof java.util.Collection ? new HashSet<>((java.util.Collection<Long>) o) : new HashSet<>();
            if (add) {
                ids.add(permission.getActionId());
            } else {
                ids.remove(permission.getActionId());
            }
            request.getSession().setAttribute("ADSSP_ACTION_IDS", ids);
        }
    }
}
