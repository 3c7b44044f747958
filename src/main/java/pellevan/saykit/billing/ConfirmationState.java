package pellevan.saykit.billing;

/**
 * Confirmation state of a SayPay purchase (t7); code is the integer kept in the DB column.
 */
public enum ConfirmationState {
    Confirmed(0),
    ConfirmationFailed(1);

    public final int code;

    private ConfirmationState(int code) {
        this.code = code;
    }
}
