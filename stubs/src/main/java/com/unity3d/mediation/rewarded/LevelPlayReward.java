package com.unity3d.mediation.rewarded;

/**
 * Stand-in for LevelPlay's reward of a rewarded ad.
 */
public final class LevelPlayReward {
}
