package pellevan.saykit.billing;

/**
 * A state of the offerwall screen (OfferwallViewModel.state).
 */
public interface OfferwallState {}
