package pellevan.saykit.billing

/**
 * The SDK's log. Messages go nowhere until logs are enabled (SayKit.Debug.setLogsEnabled).
 */
interface Logger : LoggerProvider {
    fun log(message: String)
    fun log(tag: String, fn: String, message: String)
    fun debug(message: String)
    fun warning(message: String)
    fun error(message: String)
    fun logException(message: String, throwable: Throwable?)
}
