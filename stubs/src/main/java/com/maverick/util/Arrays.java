// Stand-in for com.maverick.util.Arrays of the legacy Maverick SSH library (no registry serves that
// version): the array helpers its callers use.
package com.maverick.util;

import java.util.List;

public final class Arrays
{
    private Arrays()
    {
    }

    /** A fixed-size list backed by the array. */
    @SafeVarargs
    public static <T> List<T> asList(T... values)
    {
        return java.util.Arrays.asList(values);
    }
}
