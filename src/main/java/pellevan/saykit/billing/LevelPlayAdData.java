/*
 * Revenue record for one LevelPlay ad, built either from a LevelPlayAdInfo or from an ironSource
 * AdInfo plus a unit id and format. The raw revenue and its precision are kept, and when an
 * AdMetadata converter is present a converted figure is cached beside them; updateRevenue keeps
 * the two in step.
 */
package pellevan.saykit.billing;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.unity3d.mediation.LevelPlayAdInfo;

import org.json.JSONObject;

public final class LevelPlayAdData implements Ad {
    public final String adUnitId;
    public final String adFormat;
    public final String network;
    public final String creativeId;
    public double revenue;
    /**
     * Converted revenue, or null when there is no converter; callers such as toString fall back to
     * the raw revenue then.
     */
    public Double cachedRevenue;
    public String precision;
    public final AdNetwork mediationType;
    public final AdMetadata converter;

    /**
     * The converter may be null; it is applied once here, so cachedRevenue matches the initial
     * revenue from the ad info.
     */
    public LevelPlayAdData(LevelPlayAdInfo adInfo, AdMetadata converter) {
        this.mediationType = AdNetwork.LevelPlay;
        this.revenue = adInfo.getRevenue();
        this.precision = adInfo.getPrecision();
        this.adUnitId = adInfo.getAdUnitId();
        this.adFormat = adInfo.getAdFormat();
        this.network = adInfo.getAdNetwork();
        this.creativeId = adInfo.getCreativeId();
        this.converter = converter;
        Double converted;
        if (this.converter != null) {
            converted = this.converter.convert(this.revenue);
        } else {
            converted = null;
        }
        this.cachedRevenue = converted;
    }

    /**
     * Unit id and format come from the caller instead of the ad info, and the creative id is taken
     * from the instance id; with no converter, cachedRevenue stays null for the life of the
     * object, even after updateRevenue.
     */
    public LevelPlayAdData(AdInfo adInfo, String adUnitId, String adFormat) {
        this.mediationType = AdNetwork.LevelPlay;
        this.revenue = adInfo.getRevenue();
        this.precision = adInfo.getPrecision();
        this.adUnitId = adUnitId;
        this.adFormat = adFormat;
        this.network = adInfo.getAdNetwork();
        this.creativeId = adInfo.getInstanceId();
        this.converter = null;
        this.cachedRevenue = null;
    }

    @Override
    public final AdNetwork getMediationType() {
        return this.mediationType;
    }

    public final JSONObject getPayload() {
        return null;
    }

    @Override
    public final double getRevenue() {
        return this.revenue;
    }

    @Override
    public final Double getCachedRevenue() {
        return this.cachedRevenue;
    }

    @Override
    public final String getRevenuePrecision() {
        return this.precision;
    }

    @Override
    public final String getAdUnitId() {
        return this.adUnitId;
    }

    @Override
    public final String getAdFormat() {
        return this.adFormat;
    }

    @Override
    public final String getNetworkName() {
        return this.network;
    }

    /**
     * Always an empty string; LevelPlay records carry no network placement here.
     */
    @Override
    public final String getNetworkPlacement() {
        return "";
    }

    @Override
    public final String getDspName() {
        return null;
    }

    @Override
    public final String getCreativeId() {
        return this.creativeId;
    }

    @Override
    public final void updateRevenue(double revenue, String precision) {
        this.revenue = revenue;
        Double converted;
        if (this.converter != null) {
            converted = this.converter.convert(revenue);
        } else {
            converted = null;
        }
        this.cachedRevenue = converted;
        this.precision = precision;
    }

    @Override
    public final String toString() {
        // The printed revenue is the converted one when present, otherwise the raw value.
        Double cached = this.cachedRevenue;
        return "LevelPlayAdData(adUnitId='" + this.adUnitId + "', format='" + this.adFormat + "', network='" + this.network + "', creativeId='" + this.creativeId + "'" + "revenue=" + (cached != null ? cached.doubleValue() : this.revenue) + ", precision='" + this.precision + "', )";
    }
}
