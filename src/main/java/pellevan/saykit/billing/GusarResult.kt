/*
 * Carries one request outcome: an optional token or error, and the attempt count, printed as
 * RequestResult.
 */
package pellevan.saykit.billing

internal data class GusarResult(
    val token: String? = null,
    val error: Throwable? = null,
    val attempts: Int,
) {
    override fun toString(): String =
        "RequestResult(token=$token, error=$error, attempts=$attempts)"
}
