package com.applovin.mediation;

/**
 * Stand-in for MAX's reward of a rewarded ad.
 */
public final class MaxReward {
}
