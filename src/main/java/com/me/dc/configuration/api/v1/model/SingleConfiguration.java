package com.me.dc.configuration.api.v1.model;

/**
 * Public-field model for one configuration inside a ConfigCollection (configurationArray). Its
 * content is read by the product-specific ConfigAPIFactory implementation.
 */
public class SingleConfiguration {
}
