// Stands in for the self-service product's security question report (com.calvodex.adssp.server.reports.sqa.SecurityQAReportHandler):
// default questions are rows of SSPDefaultQuestions (QUESTION_ID, QUESTION_TEXT).
package com.calvodex.adssp.server.reports.sqa;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.ArrayList;
import java.util.Iterator;

public class SecurityQAReportHandler {
    /** Matches users' answers (SSPUserQuestions.QUESTION_ID) to the default questions whose text contains the search text. */
    public static Criteria getDefaultQuestionsCriteria(String searchText) {
        ArrayList<Object> ids = new ArrayList<>();
        try {
            DataObject d = DataAccess.get("SSPDefaultQuestions", new Criteria(Column.getColumn("SSPDefaultQuestions", "QUESTION_TEXT"), searchText, 12, false));
            Iterator<?> it = d.getRows("SSPDefaultQuestions");
            while (it.hasNext()) {
                ids.add(((Row) it.next()).get("QUESTION_ID"));
            }
        } catch (Exception e) {
            throw new IllegalStateException("Default questions can't be read", e);
        }
        if (ids.isEmpty()) {
            ids.add(-1L);
        }
        return new Criteria(Column.getColumn("SSPUserQuestions", "QUESTION_ID"), ids.toArray(), 8);
    }
}
