package com.me.dc.som.factory;

/**
 * Scope-of-management service, one implementation per server role (named in SoMFactoryConstant
 * and chosen by SoMServiceFactoryProvider).
 */
public interface SoMDomainTreeService {
}
