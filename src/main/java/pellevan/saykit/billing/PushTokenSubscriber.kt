package pellevan.saykit.billing

/**
 * Hands out the push token of this install: onToken gets it, or onError why there is none.
 */
interface PushTokenSubscriber {
    fun subscribe(onToken: (String?) -> Unit, onError: (Throwable) -> Unit)
}
