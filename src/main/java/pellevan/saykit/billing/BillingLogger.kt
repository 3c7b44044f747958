package pellevan.saykit.billing

/**
 * The SDK's log (Logger) as the billing code calls it: a tag, the method, and a message or an
 * exception. A logger of another kind is not written to.
 */
object BillingLogger {
    @JvmStatic
    @JvmOverloads
    fun log(logger: LoggerProvider?, tag: String, method: String, message: String? = null, throwable: Throwable? = null) {
        val log = logger as? Logger ?: return
        if (throwable != null) log.logException("[$tag][$method] ${message.orEmpty()}", throwable) else log.log(tag, method, message.orEmpty())
    }

    @JvmStatic
    fun debug(logger: LoggerProvider?, tag: String, method: String, message: String) {
        (logger as? Logger)?.debug("[$tag][$method] $message")
    }
}
