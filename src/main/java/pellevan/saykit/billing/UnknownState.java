/*
 * Field-free BaseState singleton, reached through its INSTANCE field.
 */
package pellevan.saykit.billing;

public final class UnknownState extends BaseState {
    public static final UnknownState INSTANCE = new UnknownState();
}
