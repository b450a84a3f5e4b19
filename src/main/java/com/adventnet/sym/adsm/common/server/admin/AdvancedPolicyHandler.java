package com.adventnet.sym.adsm.common.server.admin;

/**
 * Advanced settings of self-service policies (per-area tables keyed by POLICY_ID), kept by the
 * self-service product's policy handler.
 */
public class AdvancedPolicyHandler extends com.calvodex.adssp.server.configuration.policy.AdvancedPolicyHandler
{
}
