/*
 * Implements ConsentResult with no members of its own.
 */
package pellevan.saykit.billing;

public final class NullSettingsProvider implements ConsentResult {
}
