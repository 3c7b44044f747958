/*
 * Holds no fields and is used through its single shared INSTANCE.
 */
package pellevan.saykit.billing;

public final class DefaultFactory implements FactoryContract {
    public static final DefaultFactory INSTANCE = new DefaultFactory();
}
