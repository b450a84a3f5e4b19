/*
 * Converts an ISO 8601 string to epoch time through DateTimeUtil and returns a Long unchanged. An
 * empty string or any other type yields the Integer 0 rather than a Long.
 */
package com.adventnet.sym.adsm.asa.orm.transformers;

import com.adventnet.sym.adsm.asa.core.aws.DateTimeUtil;
import com.adventnet.sym.adsm.asa.orm.Transformer;

public class AwsEpochTimeTransformer implements Transformer {

    @Override
    public Object transform(Object value) {
        if (value instanceof String) {
            if (((String) value).isEmpty()) {
                return 0;
            }
            return DateTimeUtil.iso8601ToEpoch(value.toString());
        } else if (value instanceof Long){
            return value;
        }
        return 0;
    }
}
