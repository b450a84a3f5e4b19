package com.adventnet.sym.server.ldap;

import com.adventnet.sym.server.factory.DCComputerAccessAPI;

/**
 * The domain's computers as the computer-only AD sync stored them (ContainerADObjectRel rows of
 * resource type 1).
 */
public class ADDBComputerProvider implements DCComputerAccessAPI {

    private static final ADDBComputerProvider INSTANCE = new ADDBComputerProvider();

    private ADDBComputerProvider() {
    }

    public static ADDBComputerProvider getInstance() {
        return INSTANCE;
    }
}
