package pellevan.saypromo.common

/**
 * Whether the ads backend asked for debug events (its last ad response said so).
 */
internal class DebugFlag {
    @Volatile
    var value = false
}
