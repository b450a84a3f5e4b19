/*
 * Converts an encoded ISO 8601 string to epoch time with TimeUtil.encodediso8601toEpoch and
 * returns Long input as is. An empty string or any other type gives the Integer 0.
 */
package com.adventnet.sym.adsm.asa.orm.transformers;

import com.adventnet.sym.adsm.asa.orm.Transformer;
import com.adventnet.sym.adsm.asa.utils.TimeUtil;

public class EpochTimeTransformer implements Transformer {

    @Override
    public Object transform(Object value) {
        if (value instanceof String) {
            if (((String) value).isEmpty()) {
                return 0;
            }
            return TimeUtil.encodediso8601toEpoch (value.toString());
        } else if (value instanceof Long){
            return value;
        }
        return 0;
    }
}
