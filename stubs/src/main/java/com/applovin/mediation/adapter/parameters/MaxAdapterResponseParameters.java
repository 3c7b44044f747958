package com.applovin.mediation.adapter.parameters;

/**
 * Stand-in for what MAX hands an adapter for one ad: the network's placement of the ad unit, and
 * the ad response of the bid that won (null without one).
 */
public interface MaxAdapterResponseParameters extends MaxAdapterInitializationParameters {
    String getThirdPartyAdPlacementId();

    String getBidResponse();
}
