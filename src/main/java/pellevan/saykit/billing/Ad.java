package pellevan.saykit.billing;

import com.google.gson.JsonObject;

/**
 * One ad that a mediation SDK loaded: its unit, the network that filled it and what an impression
 * of it earns (revenue in USD per impression).
 */
public interface Ad {
    String getAdUnitId();

    String getAdFormat();

    String getNetworkName();

    String getNetworkPlacement();

    String getCreativeId();

    String getDspName();

    double getRevenue();

    /**
     * The revenue worked out from the load's floor when the network reports none; null when the
     * load had no metadata.
     */
    Double getCachedRevenue();

    String getRevenuePrecision();

    AdNetwork getMediationType();

    void updateRevenue(double revenue, String precision);

    /**
     * The ad as events report it: its unit, format, mediation, network, creative and revenue.
     */
    static JsonObject toJsonObject(Ad ad) {
        JsonObject json = new JsonObject();
        json.addProperty("ad_unit_id", ad.getAdUnitId());
        json.addProperty("format", ad.getAdFormat());
        json.addProperty("mediation", ad.getMediationType().value);
        json.addProperty("network", ad.getNetworkName());
        json.addProperty("creative_id", ad.getCreativeId());
        json.addProperty("revenue", AdRevenueCalculator.revenue(ad));
        return json;
    }

    static String describe(Ad ad) {
        return toJsonObject(ad).toString();
    }
}
