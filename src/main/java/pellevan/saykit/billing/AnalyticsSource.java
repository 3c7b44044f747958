/*
 * Empty interface with no methods; implementers gain only this shared type.
 */
package pellevan.saykit.billing;

public interface AnalyticsSource {
}
