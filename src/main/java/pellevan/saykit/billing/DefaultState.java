/*
 * Field-free BaseState singleton, shared through its INSTANCE field.
 */
package pellevan.saykit.billing;

public final class DefaultState extends BaseState {
    public static final DefaultState INSTANCE = new DefaultState();
}
