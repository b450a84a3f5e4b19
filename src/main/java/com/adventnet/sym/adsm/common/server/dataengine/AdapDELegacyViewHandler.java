package com.adventnet.sym.adsm.common.server.dataengine;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.dataengine.controller.datarepository.DRQuery;
import com.calvodex.dataengine.controller.view.DELegacyViewHandler;

/**
 * Ties the program's report views to data engine queries (DE.plugins): a view is a data engine view when its
 * AUDSQLQuery row has DE_ENABLED set, and its query is that row's DE_QUERY_1 (search) and DE_QUERY_2 (aggregation)
 * over the repositories named in DE_REPOSITORIES. The flag is written with the row, so adding or updating a view id
 * needs nothing more.
 */
public class AdapDELegacyViewHandler extends DELegacyViewHandler {

    @Override
    public boolean isDEView(Long viewId) {
        try {
            Row row = sqlQueryRow(viewId);
            return row != null && Boolean.TRUE.equals(row.get("DE_ENABLED"));
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public DRQuery buildDRQuery(Long viewId) throws Exception {
        Row row = sqlQueryRow(viewId);
        if (row == null || !Boolean.TRUE.equals(row.get("DE_ENABLED"))) {
            return super.buildDRQuery(viewId);
        }
        return DRQuery.build((String) row.get("DE_QUERY_1"), (String) row.get("DE_QUERY_2"), (String) row.get("DE_REPOSITORIES"));
    }

    private static Row sqlQueryRow(Long viewId) throws Exception {
        DataObject dobj = DataAccess.get("AUDSQLQuery", new Criteria(Column.getColumn("AUDSQLQuery", "CV_ID"), viewId, QueryConstants.EQUAL));
        return dobj.isEmpty() ? null : dobj.getFirstRow("AUDSQLQuery");
    }
}
