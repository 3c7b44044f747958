package pellevan.saykit.internal

/**
 * Settings the game makes on the device itself.
 */
class LocalConfig(private val logger: LoggerImpl) {
    fun setLogsEnabled(enabled: Boolean) {
        logger.enabled = enabled
    }
}
