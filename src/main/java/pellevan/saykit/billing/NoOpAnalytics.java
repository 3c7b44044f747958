/*
 * Final class implementing AnalyticsHandler without declaring any members of its own.
 */
package pellevan.saykit.billing;

public final class NoOpAnalytics implements AnalyticsHandler {
}
