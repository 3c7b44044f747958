/*
 * Suspend function object whose invoke returns at once without suspending.
 */
package pellevan.saykit.billing

// Suspending no-op.
class EmptySuspendLambda : suspend () -> Unit {
    override suspend fun invoke() {
    }
}
