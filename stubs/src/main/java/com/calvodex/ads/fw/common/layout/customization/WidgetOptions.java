// Stands in for the directory products' widget catalogue (com.calvodex.ads.fw.common.layout.customization.WidgetOptions):
// the components of the chosen modules (ADSLayoutModules: MODULE_PLACEHOLDER, NAME; ADSModuleVsComponent:
// MODULE_PLACEHOLDER, COMPONENT_ID, COMPONENT_NAME, COMPONENT_DISPLAY_NAME) keyed by component id under LHS_COMPONENTS:
// COMP_ID, COMP_NAME, COMP_DISPLAY_NAME (in the user's language), MODULE_NAME.
package com.calvodex.ads.fw.common.layout.customization;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Iterator;
import java.util.ResourceBundle;

import org.json.JSONObject;

public class WidgetOptions {

    public static JSONObject getWidgetsBasedOnCriteria(Criteria moduleCriteria, ResourceBundle rb) throws Exception {
        JSONObject components = new JSONObject();
        DataObject modules = DataAccess.get("ADSLayoutModules", moduleCriteria);
        Iterator moduleRows = modules.getRows("ADSLayoutModules");
        while (moduleRows.hasNext()) {
            Row module = (Row) moduleRows.next();
            DataObject links = DataAccess.get("ADSModuleVsComponent", new Criteria(Column.getColumn("ADSModuleVsComponent", "MODULE_PLACEHOLDER"), module.get("MODULE_PLACEHOLDER"), 0));
            Iterator linkRows = links.getRows("ADSModuleVsComponent");
            while (linkRows.hasNext()) {
                Row link = (Row) linkRows.next();
                String displayName = String.valueOf(link.get("COMPONENT_DISPLAY_NAME"));
                JSONObject component = new JSONObject();
                component.put("COMP_ID", link.get("COMPONENT_ID"));
                component.put("COMP_NAME", String.valueOf(link.get("COMPONENT_NAME")));
                component.put("COMP_DISPLAY_NAME", rb == null ? displayName : rb.getString(displayName));
                component.put("MODULE_NAME", module.get("NAME"));
                components.put(String.valueOf(link.get("COMPONENT_ID")), component);
            }
        }
        return new JSONObject().put("LHS_COMPONENTS", components);
    }
}
