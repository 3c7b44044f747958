/*
 * Abstract subclass of BaseComponent that adds no members of its own.
 */
package pellevan.saykit.billing;

public abstract class AdapterBase extends BaseComponent {
}
