package pellevan.saykit.billing;

/**
 * Converts ConfirmationState to and from the integer stored in t7. Null maps to null both ways,
 * and so does a code that matches no state.
 */
public final class PurchaseStateConverter {
    public static Integer toCode(ConfirmationState state) {
        return state == null ? null : Integer.valueOf(state.code);
    }

    public static ConfirmationState toState(Integer code) {
        for (ConfirmationState state : ConfirmationState.values()) {
            if (code != null && state.code == code.intValue()) {
                return state;
            }
        }
        return null;
    }
}
