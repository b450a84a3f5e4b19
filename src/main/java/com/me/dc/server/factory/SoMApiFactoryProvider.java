package com.me.dc.server.factory;

import com.adventnet.sym.server.factory.DCADAccessAPI;
import com.adventnet.sym.server.ldap.ADDBProvider;
import com.adventnet.sym.winaccess.ADAccessProvider;
import com.me.dc.som.core.SoMDependenciesImpl;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;

/**
 * The implementations of the scope-of-management APIs for this server.
 */
public final class SoMApiFactoryProvider {

    private SoMApiFactoryProvider() {
    }

    /** MSP and SAS servers read the AD copy that the sync stored; others ask the domain controller. */
    public static DCADAccessAPI getDCADAccessAPI() {
        return CustomerInfoUtil.getInstance().isMSPorSAS() ? ADDBProvider.getInstance() : ADAccessProvider.getInstance();
    }

    private static final SoMDependenciesApi SOM_DEPENDENCIES_API = new SoMDependenciesImpl();

    public static SoMDependenciesApi getSoMDependenciesApi() {
        return SOM_DEPENDENCIES_API;
    }
}
