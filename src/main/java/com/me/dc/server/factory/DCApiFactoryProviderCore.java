package com.me.dc.server.factory;

import com.me.dc.common.util.DCCustomColumnHandlerImpl;

/**
 * The implementations of the core endpoint-management APIs for this server.
 */
public final class DCApiFactoryProviderCore {

    private static final DCCustomColumnHandler CUSTOM_COLUMN_HANDLER = new DCCustomColumnHandlerImpl();

    private DCApiFactoryProviderCore() {
    }

    public static DCCustomColumnHandler getDCCustomColumnHandler() {
        return CUSTOM_COLUMN_HANDLER;
    }
}
