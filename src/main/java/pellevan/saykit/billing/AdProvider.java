/*
 * Contract for objects that supply the ad configuration holder along with an analytics tracker.
 */
package pellevan.saykit.billing;

public interface AdProvider {
    AdConfigHolder getAdConfig();
    Analytics getTracker();
}
