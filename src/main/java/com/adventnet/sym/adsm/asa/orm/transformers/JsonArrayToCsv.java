package com.adventnet.sym.adsm.asa.orm.transformers;

import com.adventnet.sym.adsm.asa.orm.Transformer;

import org.json.JSONArray;

/**
 * Joins the items of a JSON array into one comma-separated string, e.g. ["a","b"] gives "a,b".
 * Any other value passes through as its text.
 */
public class JsonArrayToCsv implements Transformer {

    @Override
    public Object transform(Object data) {
        if (!(data instanceof JSONArray)) {
            return data == null ? "" : String.valueOf(data);
        }
        JSONArray array = (JSONArray) data;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < array.length(); i++) {
            builder.append(array.get(i));
            if (i < array.length() - 1) {
                builder.append(',');
            }
        }
        return builder.toString();
    }
}
