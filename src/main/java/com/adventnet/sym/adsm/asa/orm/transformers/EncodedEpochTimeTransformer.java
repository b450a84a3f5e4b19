/*
 * Converts an encoded ISO 8601 string to epoch time through DateTimeUtil.encodedIso8601toEpoch and
 * returns a Long unchanged. An empty string, null or any other type gives the Integer 0.
 */
package com.adventnet.sym.adsm.asa.orm.transformers;

import com.adventnet.sym.adsm.asa.core.aws.DateTimeUtil;
import com.adventnet.sym.adsm.asa.orm.Transformer;

/**
 * Encoded Epoch time transformer
 */
public class EncodedEpochTimeTransformer implements Transformer {

    @Override
    public Object transform(Object value) {
        if (value instanceof String) {
            if (((String) value).isEmpty()) {
                return 0;
            }
            return DateTimeUtil.encodedIso8601toEpoch((String) value);
        } else if (value instanceof Long) {
            return value;
        }
        return 0;
    }
}
