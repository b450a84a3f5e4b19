/*
 * Turns a list into one comma-separated string, but returns Boolean, Integer and String input as
 * its plain string form. Entries whose string form is empty are first removed from the caller's
 * own list.
 */
package com.adventnet.sym.adsm.asa.orm.transformers;

import com.adventnet.sym.adsm.asa.orm.Transformer;

import java.util.ArrayList;

public class ArrayListToCsv implements Transformer {

    @Override
    public Object transform(Object data) {
        StringBuilder builder = new StringBuilder();
        if (data instanceof Boolean || data instanceof Integer || data instanceof String) {
            return String.valueOf(data);
        }
        ArrayList<Object> array = (ArrayList<Object>) data;
        array.removeIf(item -> item.toString().isEmpty());
        for (int i = 0; i < array.size(); i++) {
            Object value = array.get(i);
            builder.append(value);
            // Commas go only between entries, so [a, b] gives "a,b" with no trailing comma.
            if (i < array.size() - 1) {
                builder.append(",");
            }
        }
        return builder.toString();
    }
}
