/*
 * Parses an ISO-format date string into epoch time with TimeUtil.iso8601FormattoEpoch and returns
 * Long input untouched. An empty string or any non-String, non-Long value gives the Integer 0.
 */
package com.adventnet.sym.adsm.asa.orm.transformers;

import com.adventnet.sym.adsm.asa.orm.Transformer;
import com.adventnet.sym.adsm.asa.utils.TimeUtil;

public class IsoEpochTimeTransformer implements Transformer {

    @Override
    public Object transform(Object value) {
        if (value instanceof String) {
            if (((String) value).isEmpty()) {
                return 0;
            }
            return TimeUtil.iso8601FormattoEpoch((String) value);
        } else if (value instanceof Long){
            return value;
        }
        return 0;
    }
}
