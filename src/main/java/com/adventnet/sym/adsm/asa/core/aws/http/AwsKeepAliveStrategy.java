package com.adventnet.sym.adsm.asa.core.aws.http;

import org.apache.http.HttpResponse;
import org.apache.http.impl.client.DefaultConnectionKeepAliveStrategy;
import org.apache.http.protocol.HttpContext;

/**
 * Caps how long a pooled connection is kept alive.
 */
public class AwsKeepAliveStrategy extends DefaultConnectionKeepAliveStrategy {

    private final long maxAliveDuration;

    public AwsKeepAliveStrategy(long maxAliveDuration) {
        this.maxAliveDuration = maxAliveDuration;
    }

    //Also handles the case where the HTTP Server fails to send keep Alive information header
    @Override
    public long getKeepAliveDuration(HttpResponse response, HttpContext context) {
        // The parent returns the Keep-Alive "timeout=N" value as N*1000 milliseconds, or -1 when
        // the header is absent. maxAliveDuration is therefore in milliseconds. Example: timeout=5
        // with max 3000 gives 3000.
        long keepAliveDuration = super.getKeepAliveDuration(response, context);
        //The unit of keepAliveDuration should be same as maxAliveDuration
        if (keepAliveDuration < 0 || keepAliveDuration > maxAliveDuration) {
            keepAliveDuration = maxAliveDuration;
        }
        return keepAliveDuration;
    }
}
