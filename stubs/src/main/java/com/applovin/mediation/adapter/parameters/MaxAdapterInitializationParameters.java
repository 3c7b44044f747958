package com.applovin.mediation.adapter.parameters;

/**
 * Stand-in for what MAX hands an adapter at its initialization (nothing an adapter here reads).
 */
public interface MaxAdapterInitializationParameters {
}
