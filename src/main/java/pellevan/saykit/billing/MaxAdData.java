/*
 * Presents an AppLovin MAX ad through the Ad interface by reading each property from the AdUnit it
 * was built with. The MaxAd is used only by toString. JSON building goes through AdJson.build with
 * the unit and a request payload, and revenue reports are forwarded to the unit.
 */
package pellevan.saykit.billing;

import com.applovin.mediation.MaxAd;
import com.google.gson.JsonObject;

import org.json.JSONObject;

public final class MaxAdData implements Ad {
    public final AdUnit adData;
    public final MaxAd maxAd;

    public MaxAdData(MaxAd maxAd, AdUnit adUnit) {
        this.adData = adUnit;
        this.maxAd = maxAd;
    }

    @Override
    public final JsonObject toJson(RequestPayload requestPayload) {
        return AdJson.build(this.adData, requestPayload);
    }

    @Override
    public final Contract getFormat() {
        return this.adData.format;
    }

    @Override
    public final void reportRevenue(double d, String str) {
        this.adData.reportRevenue(d, str);
    }

    @Override
    public final String getAdId() {
        return this.adData.getAdId();
    }

    @Override
    public final MediationType getPlacementType() {
        return this.adData.placementType;
    }

    @Override
    public final String getRevenueSource() {
        return this.adData.revenueSource;
    }

    /**
     * Returns a nullable Double, while getRevenueRaw returns a primitive double from a separate
     * field of the unit.
     */
    @Override
    public final Double getRevenueAmount() {
        return this.adData.revenueAmount;
    }

    @Override
    public final double getRevenueRaw() {
        return this.adData.revenueRaw;
    }

    @Override
    public final String getAdUnitId() {
        return this.adData.adUnitId;
    }

    @Override
    public final String getCreativeId() {
        return this.adData.creativeId;
    }

    @Override
    public final String getDspName() {
        return this.adData.dspName;
    }

    @Override
    public final String getNetworkName() {
        return this.adData.networkName;
    }

    @Override
    public final String getNetworkPlacement() {
        return this.adData.networkPlacement;
    }

    @Override
    public final JSONObject getPayload() {
        return this.adData.payload;
    }

    @Override
    public final String getRevenuePrecision() {
        return this.adData.revenuePrecision;
    }

    @Override
    public final String toString() {
        // The text shows the MaxAd rather than the unit, so it depends on the SDK object's own
        // toString.
        return "CustomAdData(maxAd=" + this.maxAd + ")";
    }
}
