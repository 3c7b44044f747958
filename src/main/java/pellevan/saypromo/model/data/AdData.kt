/*
 * Holds one ad ready for use: its creative and template data, their settings strings, a cleanCache
 * flag and six nullable tracking URLs typed as HttpUrl.
 */
package pellevan.saypromo.model.data

import okhttp3.HttpUrl

/**
 * creativeId is private, so callers cannot read it, but it still counts in equals and hashCode.
 */
data class AdData(
    val requestId: String?,
    private val creativeId: String?,
    val creativeData: CreativeData,
    val creativeSettings: String?,
    val templateData: TemplateData,
    val templateSettings: String?,
    val cleanCache: Boolean,
    val trackLoadHttpUrl: HttpUrl?,
    val trackImpressionHttpUrl: HttpUrl?,
    val trackClickHttpUrl: HttpUrl?,
    val trackCloseHttpUrl: HttpUrl?,
    val trackErrorHttpUrl: HttpUrl?,
    val trackEventHttpUrl: HttpUrl?,
    )
