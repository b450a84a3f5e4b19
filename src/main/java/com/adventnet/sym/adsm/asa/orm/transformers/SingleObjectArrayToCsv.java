package com.adventnet.sym.adsm.asa.orm.transformers;

import com.adventnet.sym.adsm.asa.orm.Transformer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * For values that come either as one JSON object or as an array of them: each object gives the
 * values of its keys, joined by commas, e.g. {"a":"x"} gives "x" and [{"a":"x"},{"a":"y"}] gives "x,y".
 */
public class SingleObjectArrayToCsv implements Transformer {

    @Override
    public Object transform(Object data) {
        JSONArray array;
        if (data instanceof JSONArray) {
            array = (JSONArray) data;
        } else if (data instanceof JSONObject) {
            array = new JSONArray().put(data);
        } else {
            return data == null ? "" : String.valueOf(data);
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < array.length(); i++) {
            Object item = array.get(i);
            if (item instanceof JSONObject) {
                JSONObject jobj = (JSONObject) item;
                for (String key : jobj.keySet()) {
                    if (builder.length() > 0) {
                        builder.append(',');
                    }
                    builder.append(jobj.get(key));
                }
            } else {
                if (builder.length() > 0) {
                    builder.append(',');
                }
                builder.append(item);
            }
        }
        return builder.toString();
    }
}
