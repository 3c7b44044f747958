package pellevan.saykit.billing;

public interface ErrorInfo {
  int getCode();

  String getMessage();

  AdNetwork getSource();

  boolean isFatal();

  boolean isRetryable();

  boolean isTemporary();

  boolean isTimeout();

  /**
   * A silent error is sent to no analytics event. None of the SDKs' errors is.
   */
  default boolean isSilent() {
    return false;
  }

  /**
   * Produces text like "[ErrorInfo code: 3, message: x, mt: y]". getSource() must not return null
   * or this throws.
   */
  default String describe() {
    final StringBuilder builder = new StringBuilder();
    builder.append("[ErrorInfo code: ");
    builder.append(this.getCode());
    builder.append(", message: ");
    builder.append(this.getMessage());
    builder.append(", mt: ");
    builder.append(this.getSource().value);
    builder.append("]");
    return builder.toString();
  }
}
