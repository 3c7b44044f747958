/*
 * Declares no methods, so implementing it adds a type but no behavior.
 */
package pellevan.saykit.billing;

public interface AdvertisingId {
}
