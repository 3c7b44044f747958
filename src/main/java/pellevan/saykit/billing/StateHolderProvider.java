/*
 * Marks a type that can supply a StateHolder.
 */
package pellevan.saykit.billing;

public interface StateHolderProvider {
   StateHolder getStateHolder();
}
