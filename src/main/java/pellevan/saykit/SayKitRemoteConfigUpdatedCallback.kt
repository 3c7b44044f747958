package pellevan.saykit

/**
 * path is the file the updated config was stored in (SayKit.remoteConfigPath).
 */
fun interface SayKitRemoteConfigUpdatedCallback {
    fun onRemoteConfigUpdated(path: String)
}
