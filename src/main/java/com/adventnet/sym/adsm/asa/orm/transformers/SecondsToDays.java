/*
 * Turns a seconds count held in a string into whole days by integer division: "172800" gives 2 and
 * "100000" gives 1. An empty string gives null, a Long is returned as is without conversion, and
 * any other type gives 0.
 */
package com.adventnet.sym.adsm.asa.orm.transformers;

import com.adventnet.sym.adsm.asa.orm.Transformer;

/**
 * Seconds to days transformer
 */
public class SecondsToDays implements Transformer {

    @Override
    public Object transform(Object value) {
        if (value instanceof String) {
            if (((String) value).isEmpty()) {
                return null;
            }
            return convert((String) value);
        } else if (value instanceof Long) {
            return value;
        }
        return 0;
    }

    public long convert(String seconds) {
        // The divisor is 86400 seconds per day; text that is not a whole number makes
        // Long.parseLong throw NumberFormatException.
        return Long.parseLong(seconds) / (24 * 60 * 60);
    }
}
