// Stands in for the data engine's legacy-view handler (com.calvodex.dataengine.controller.view): ties a product's
// report views (custom view ids) to data engine queries. This base knows no views; a product extends it
// (DE.plugins.deLegacyViewHandler) with its own view tables.
package com.calvodex.dataengine.controller.view;

import com.calvodex.dataengine.controller.datarepository.DRQuery;

public class DELegacyViewHandler {

    public boolean isDEView(Long viewId) {
        return false;
    }

    public DRQuery buildDRQuery(Long viewId) throws Exception {
        throw new Exception("No data engine query for view " + viewId);
    }

    public void addDEViewId(Long viewId) throws Exception {
    }

    public void updateDEViewId(Object viewIdHolder, boolean deEnabled) throws Exception {
    }
}
