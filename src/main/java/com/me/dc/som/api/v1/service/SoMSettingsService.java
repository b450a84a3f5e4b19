package com.me.dc.som.api.v1.service;

/**
 * Scope-of-management settings service, one implementation per server role (named in
 * SoMFactoryConstant and chosen by SoMServiceFactoryProvider).
 */
public interface SoMSettingsService {
}
