package com.applovin.mediation;

/**
 * Stand-in for an ad MAX loaded: a stand-in network fills it, and it earns the floor it was loaded at.
 */
public final class MaxAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final double revenue;

    public MaxAd(String adUnitId, MaxAdFormat format, double revenue) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.revenue = revenue;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public String getNetworkName() {
        return "StandInNetwork";
    }

    public String getNetworkPlacement() {
        return adUnitId + "-placement";
    }

    public String getCreativeId() {
        return "creative-" + Integer.toHexString(adUnitId.hashCode());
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
