/*
 * Empty interface with no methods; it only tags implementing types.
 */
package pellevan.saykit.billing;

public interface Marker32 {
}
