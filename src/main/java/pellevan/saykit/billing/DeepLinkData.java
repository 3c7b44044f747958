/*
 * Declares an abstract base class with no members, for subclasses to extend.
 */
package pellevan.saykit.billing;

public abstract class DeepLinkData {
}
