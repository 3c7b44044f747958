/*
 * Pairs a fixed name with type code 2, whatever the name is.
 */
package pellevan.saykit.billing;

public final class NamedType implements TypedName {
    public final String name;

    public NamedType(String name) {
        this.name = name;
    }

    @Override
    public final String getName() {
        return this.name;
    }

    @Override
    public final int getType() {
        return 2;
    }
}
