// Stand-in for Google's GCM server library class com.google.android.gcm.server.MulticastResult (no
// registry serves it): the answer to one multicast send.
package com.google.android.gcm.server;

import java.util.List;

public final class MulticastResult
{
    private final int success;
    private final int failure;
    private final int canonicalIds;
    private final List<Result> results;

    MulticastResult(int success, int failure, int canonicalIds, List<Result> results)
    {
        this.success = success;
        this.failure = failure;
        this.canonicalIds = canonicalIds;
        this.results = results;
    }

    public int getSuccess() { return success; }
    public int getFailure() { return failure; }
    public int getCanonicalIds() { return canonicalIds; }
    public List<Result> getResults() { return results; }
}
