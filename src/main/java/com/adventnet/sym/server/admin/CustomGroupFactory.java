package com.adventnet.sym.server.admin;

/**
 * Gives the handler of custom groups for this server.
 */
public final class CustomGroupFactory {

    private static final CustomGroupingHandler CG_OBJECT = new CustomGroupingHandler();

    private CustomGroupFactory() {
    }

    public static CustomGroupingHandler getCGObject() {
        return CG_OBJECT;
    }
}
