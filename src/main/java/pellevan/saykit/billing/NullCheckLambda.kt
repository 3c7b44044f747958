/*
 * Tells, when awaited, whether the held value is null.
 */
package pellevan.saykit.billing

class NullCheckLambda(
    private val value: Any?,
) {
    suspend fun isNull(): Boolean = value == null
}
