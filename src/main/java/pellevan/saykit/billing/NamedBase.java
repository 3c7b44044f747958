/*
 * Base class that holds a name fixed at construction.
 */
package pellevan.saykit.billing;

public abstract class NamedBase {
    public final String name;

    public NamedBase(String name) {
        this.name = name;
    }
}
