/*
 * Implements Registration and declares no members of its own.
 */
package pellevan.saykit.billing;

public final class NoopRegistration implements Registration {
}
