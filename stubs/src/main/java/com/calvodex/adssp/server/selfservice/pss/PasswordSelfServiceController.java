// Stands in for the self-service product's self-service session control (com.calvodex.adssp.server.selfservice.pss.PasswordSelfServiceController).
package com.calvodex.adssp.server.selfservice.pss;

import java.util.ArrayList;
import java.util.Collections;
import javax.servlet.http.HttpSession;

public class PasswordSelfServiceController {
    /** Ends the self-service flow: removes its attributes (all but keep), or invalidates the whole session when asked and nothing is kept. */
    public static void invalidateSession(HttpSession session, boolean removeAttributes, ArrayList<String> keep) {
        if (session == null) {
            return;
        }
        if (!removeAttributes) {
            session.invalidate();
            return;
        }
        for (String name : Collections.list(session.getAttributeNames())) {
            if (keep == null || !keep.contains(name)) {
                session.removeAttribute(name);
            }
        }
    }
}
