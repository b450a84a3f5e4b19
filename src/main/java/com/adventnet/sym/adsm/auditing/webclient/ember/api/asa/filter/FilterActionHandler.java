/*
 * Answers two filter requests from the web client. getFilters turns a filter group id into a
 * lookup pattern and returns the filter definitions CMFilterAPI gives for it. getFilterValues
 * takes a JSON array of filter ids and returns, for each id, a list of name/value pairs. Both send
 * a JSON envelope through JsonResponse. On any exception they log it and send SUCCESS false with a
 * fixed reason, so exception text never reaches the client.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.asa.filter;

import static com.adventnet.sym.adsm.auditing.webclient.ember.api.asa.inventory.InventoryConstants.PROPERTY_NAME;
import static com.adventnet.sym.adsm.auditing.webclient.ember.api.asa.inventory.InventoryConstants.REASON;
import static com.adventnet.sym.adsm.auditing.webclient.ember.api.asa.inventory.InventoryConstants.RESULT;
import static com.adventnet.sym.adsm.auditing.webclient.ember.api.asa.inventory.InventoryConstants.SUCCESS;
import static com.adventnet.sym.adsm.auditing.webclient.ember.api.asa.inventory.InventoryConstants.UNIQUE_ID;

import com.adventnet.sym.adsm.asa.inventory.CMFilterAPI;
import com.adventnet.sym.adsm.asa.utils.CMClientUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves filter definitions and filter values.
 */
public class FilterActionHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(FilterActionHandler.class);

    /**
     * Private, so the only instance is the one held by SingletonHolder.
     */
    private FilterActionHandler(){

    }

    /**
     * Holder class idiom: INSTANCE is built when getInstance first touches this class, and JVM
     * class initialization runs that exactly once.
     */
    private static class SingletonHolder {
        private static final FilterActionHandler INSTANCE = new FilterActionHandler();
    }

    public static FilterActionHandler getInstance() {
        return SingletonHolder.INSTANCE;
    }



    public void getFilters(HttpServletRequest request, HttpServletResponse response) {

        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);

        try {

            String filterGroupId = request.getParameter("filterGroupId");

            // The id is appended unchecked, so filterGroupId 12 gives
            // PageFilterGroup:FILTER_GROUP_ID:12, and a missing parameter leaves the text null at
            // the end.
            String groupPattern = "PageFilterGroup:FILTER_GROUP_ID:" + filterGroupId;

            JSONArray filterArray = CMFilterAPI.getFilters(groupPattern, rb);

            JSONObject responseData = new JSONObject().put("SUCCESS", true)

                    .put("RESULT", filterArray);


            JsonResponse.getInstance().sendResponse(response,responseData.toString());

        } catch (Exception e) {
            LOGGER.error("Failed to get filters", e);
            JSONObject badResponse = new JSONObject().put("SUCCESS", false).put("REASON", "Failed to get filters");
            JsonResponse.getInstance().sendResponse(response,badResponse.toString());
        }
    }



    public void getFilterValues(HttpServletRequest request, HttpServletResponse response) {

        try {
            String filterIds = request.getParameter("filterIds");
            JSONArray idsArray = new JSONArray(filterIds);
            JSONObject valuesArray = new JSONObject();

            for(Object idObj : idsArray) {
                // Ids go through toString first, so both [3,5] and ["3","5"] parse; a non-numeric
                // id throws and fails the whole request.
                Long filterId = Long.parseLong(idObj.toString());
                ArrayList<HashMap<String, Object>> result = CMFilterAPI.getValuesForFilter(filterId);
                JSONArray valueList = new JSONArray();
                for (HashMap<String, Object> map : result) {
                    JSONObject jsonObject = new JSONObject();
                    // Entries with an empty name are dropped; a null name throws here and sends
                    // the failure response for the whole request.
                    if(map.get(PROPERTY_NAME).equals("")){
                        continue;
                    }

                    // Names are recased by restrictedPascalCase except for filter ids 5 and 7,
                    // whose names pass through unchanged.
                    if(filterId != 5 && filterId != 7) {
                        jsonObject.put("name", CMClientUtil.restrictedPascalCase(map.get(PROPERTY_NAME).toString()));
                    }
                    else{
                        jsonObject.put("name", map.get(PROPERTY_NAME).toString());
                    }
                    // UNIQUE_ID must parse as a long; any other value throws and fails the whole
                    // request.
                    jsonObject.put("value", Long.parseLong(map.get(UNIQUE_ID).toString()));
                    valueList.put(jsonObject);
                }
                // Results are keyed by the id as a string, so [3,5] gives {"3":[...],"5":[...]}; a
                // repeated id overwrites its earlier list.
                valuesArray.put(String.valueOf(filterId), valueList);
            }

            JSONObject responseData = new JSONObject().put(SUCCESS, true)

                    .put(RESULT, valuesArray);

            JsonResponse.getInstance().sendResponse(response,responseData.toString());

        }catch (Exception e) {
            LOGGER.error("Failed to get filter values", e);
            // Unlike the getFilters failure body, this one also carries an empty RESULT array.
            JSONObject badResponse = new JSONObject().put(SUCCESS, false).put(REASON, "Failed to get filter values")
                    .put(RESULT, new JSONArray());
            JsonResponse.getInstance().sendResponse(response,badResponse.toString());
        }
    }


}
