package pellevan.saykit.billing;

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
}
