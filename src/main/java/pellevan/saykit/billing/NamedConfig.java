/*
 * A ConfigBase that carries one string value fixed at construction.
 */
package pellevan.saykit.billing;

public final class NamedConfig extends ConfigBase {
    public final String value;

    public NamedConfig(String value) {
        this.value = value;
    }
}
