/*
 * Turns an ISO 8601 date-time string into an epoch value with TimeUtil.iso8601toEpoch. A Long
 * passes through unchanged, while an empty string, null or any other type returns the Integer 0.
 */
package com.adventnet.sym.adsm.asa.orm.transformers;

import com.adventnet.sym.adsm.asa.orm.Transformer;
import com.adventnet.sym.adsm.asa.utils.TimeUtil;

/**
 * 
 * Transformer to transform date time string to long
 *
 */
public class EpochGCPTimeTransformer implements Transformer {

    @Override
    public Object transform(Object value) {
        if (value instanceof String) {
            if (((String) value).isEmpty()) {
                return 0;
            }
            return TimeUtil.iso8601toEpoch((String) value);
        } else if (value instanceof Long){
            return value;
        }
        return 0;
    }
}
