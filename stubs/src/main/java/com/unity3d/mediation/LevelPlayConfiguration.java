package com.unity3d.mediation;

/**
 * Stand-in for LevelPlay's answer to init: the app key it was initialized with.
 */
public final class LevelPlayConfiguration {
    public final String appKey;

    LevelPlayConfiguration(String appKey) {
        this.appKey = appKey;
    }
}
