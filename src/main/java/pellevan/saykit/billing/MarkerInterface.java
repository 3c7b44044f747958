/*
 * Empty interface declaring nothing; implementing it only tags a type.
 */
package pellevan.saykit.billing;

public interface MarkerInterface {
}
