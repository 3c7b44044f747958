/*
 * A suspending function that returns its Boolean argument unchanged.
 */
package pellevan.saykit.billing

internal class FlagSuspendLambda : suspend (Boolean) -> Boolean {
    override suspend operator fun invoke(flag: Boolean): Boolean = flag
}
