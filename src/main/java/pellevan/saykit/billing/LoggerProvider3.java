/*
 * Declares a single accessor for the logger a component supplies.
 */
package pellevan.saykit.billing;

public interface LoggerProvider3 {
    LoggerProvider getLogger();
}
