package com.ironsource.mediationsdk.adunit.adapter.utility;

/**
 * Stand-in for ironSource's ad info, which LevelPlayAdData also takes.
 */
public final class AdInfo {
    private final String adNetwork;
    private final String instanceId;
    private final double revenue;

    public AdInfo(String adNetwork, String instanceId, double revenue) {
        this.adNetwork = adNetwork;
        this.instanceId = instanceId;
        this.revenue = revenue;
    }

    public double getRevenue() {
        return revenue;
    }

    /**
     * Fixed here; ironSource reports each ad's own revenue precision.
     */
    public String getPrecision() {
        return "exact";
    }

    public String getAdNetwork() {
        return adNetwork;
    }

    public String getInstanceId() {
        return instanceId;
    }
}
