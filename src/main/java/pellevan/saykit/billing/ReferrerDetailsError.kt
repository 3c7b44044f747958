/*
 * A ReferrerResult variant that carries a Throwable as its payload, with data-class equality.
 */
package pellevan.saykit.billing

data class ReferrerDetailsError(val throwable: Throwable) : ReferrerResult
