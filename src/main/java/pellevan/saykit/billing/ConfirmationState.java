package pellevan.saykit.billing;

/**
 * Confirmation state of a SayPay purchase (t7); code is the integer kept in the DB column.
 * NonConfirmed: paid, not accepted by the game yet; ConfirmationFailed: accepted, its
 * acknowledgement has not reached the backend; Confirmed: accepted and acknowledged.
 */
public enum ConfirmationState {
    Confirmed(0),
    ConfirmationFailed(1),
    NonConfirmed(2);

    public final int code;

    private ConfirmationState(int code) {
        this.code = code;
    }
}
