/*
 * Exposes one accessor that returns the Listener3 adapter of an ad source.
 */
package pellevan.saykit.billing;

public interface AdSource {
    Listener3 getAdapter();
}
