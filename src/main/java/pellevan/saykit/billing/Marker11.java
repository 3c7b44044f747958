/*
 * Empty interface: declares no methods and acts only as a type.
 */
package pellevan.saykit.billing;

public interface Marker11 {
}
