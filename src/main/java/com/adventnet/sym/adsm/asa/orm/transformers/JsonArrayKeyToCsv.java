/*
 * Flattens a JSON array of objects into one comma-separated string. Every value of an element is
 * appended back to back with no separator inside the element, and a comma follows each element but
 * the last.
 */
package com.adventnet.sym.adsm.asa.orm.transformers;

import com.adventnet.sym.adsm.asa.orm.Transformer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Json key to Csv transformer
 */
public class JsonArrayKeyToCsv implements Transformer {

    @Override
    public Object transform(Object data) {
        JSONArray array = (JSONArray) data;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < array.length(); i++) {
            JSONObject jobj = array.getJSONObject(i);
            // Key order is whatever JSONObject.keys() yields, so a two-key element {x:1,y:2}
            // contributes "12" or "21".
            jobj.keys().forEachRemaining(key -> {
                Object value = jobj.get(key);
                builder.append(value);
            });
            if(i < array.length() - 1){
                builder.append(',');
            }
        }
        return builder.toString();
    }
}
