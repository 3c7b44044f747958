/*
 * Contract for objects exposing an ad source reference together with an analytics tracker.
 */
package pellevan.saykit.billing;

public interface AdSourceProvider {
    AdSourceRef getAdSource();
    Analytics getTracker();
}
