package pellevan.saykit.billing;

/**
 * Declares accessors for rewards, inventory, offers, logging, analytics, config and a writer.
 */
public interface ServiceGroup {
    RewardsProvider getRewards();

    InventoryProvider getInventory();

    EventFactory getOffers();

    LoggerProvider getScope();

    AnalyticsHolder getAnalytics();

    PlatformBridge getConfig();

    WriterProvider getWriter();
}
