/*
 * Marks a type that can supply a LoggerProvider.
 */
package pellevan.saykit.billing;

public interface LoggerProvider2 {
   LoggerProvider getLogger();
}
