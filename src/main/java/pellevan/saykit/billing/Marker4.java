/*
 * Method-less interface, used only as a type tag.
 */
package pellevan.saykit.billing;

public interface Marker4 {
}
