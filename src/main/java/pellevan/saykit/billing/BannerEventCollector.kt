/*
 * Only logs each banner event at debug level through the loader's delegate logger.
 */
package pellevan.saykit.billing

@JvmInline
internal value class BannerEventCollector(
    val loader: BannerLoader
) {
    suspend fun emit(value: BannerEvent) {
        loader.delegate.logger.debug("[MaxBannerNativeLoader][event] $value")
    }
}
