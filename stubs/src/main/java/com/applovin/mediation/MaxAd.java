package com.applovin.mediation;

/**
 * Stand-in for an ad MAX loaded: a stand-in network fills it, and it earns the floor it was loaded at.
 */
public final class MaxAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final double revenue;
    private final String networkName;
    private final String creativeId;

    public MaxAd(String adUnitId, MaxAdFormat format, double revenue) {
        this(adUnitId, format, revenue, "StandInNetwork", "creative-" + Integer.toHexString(adUnitId.hashCode()));
    }

    /** An ad of a custom network: the network's name and the creative its adapter named (or null). */
    public MaxAd(String adUnitId, MaxAdFormat format, double revenue, String networkName, String creativeId) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.revenue = revenue;
        this.networkName = networkName;
        this.creativeId = creativeId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public String getNetworkName() {
        return networkName;
    }

    public String getNetworkPlacement() {
        return adUnitId + "-placement";
    }

    public String getCreativeId() {
        return creativeId;
    }

    public String getDspName() {
        return null;
    }

    public double getRevenue() {
        return revenue;
    }

    public String getRevenuePrecision() {
        return "exact";
    }

    @Override
    public String toString() {
        return "MaxAd(adUnitId=" + adUnitId + ", format=" + format.getLabel() + ", revenue=" + revenue + ")";
    }
}
