/*
 * Carries ad response fields in raw form: every string here is non-null, while AdData holds the
 * tracking URLs as nullable HttpUrl and has no filled or isDebug.
 */
package pellevan.saypromo.model.dto

class AdResponseDto (
    val filled: Boolean,
    val requestId: String,
    val creativeId: String,
    val isDebug: Boolean,
    val trackLoadUrl: String,
    val trackImpressionUrl: String,
    val trackClickUrl: String,
    val trackCloseUrl: String,
    val trackErrorUrl: String,
    val trackEventUrl: String,
    val templateId: String,
    val templateUrl: String,
    val templateSize: Long,
    val templateSettings: String,
    val creativeSettings: String,
    val resource: ResourceDto,
    val cleanCache: Boolean
)
