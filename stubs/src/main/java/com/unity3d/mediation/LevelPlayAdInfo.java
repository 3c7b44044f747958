package com.unity3d.mediation;

/**
 * Stand-in for the ad LevelPlay loaded: a stand-in network fills it, and it earns the floor it was
 * loaded at.
 */
public final class LevelPlayAdInfo {
    private final String adUnitId;
    private final String adFormat;
    private final double revenue;

    public LevelPlayAdInfo(String adUnitId, String adFormat, double revenue) {
        this.adUnitId = adUnitId;
        this.adFormat = adFormat;
        this.revenue = revenue;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getAdFormat() {
        return adFormat;
    }

    public String getAdNetwork() {
        return "StandInNetwork";
    }

    public String getCreativeId() {
        return "creative-" + Integer.toHexString(adUnitId.hashCode());
    }

    public double getRevenue() {
        return revenue;
    }

    public String getPrecision() {
        return "exact";
    }
}
