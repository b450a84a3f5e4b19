package com.adventnet.sym.adsm.common.server.model;

import java.util.Properties;

/**
 * Takes the rows a native directory or file-system query gives, one at a time.
 */
public interface NativeListener
{
    void addRow(Properties props);

    /** True when the listener wants no more rows. */
    boolean isCompleted();
}
