package pellevan.saykit.billing;

/**
 * The offerwall page failed: the error shows, with reload.
 */
public final class ErrorState implements OfferwallState {
}
