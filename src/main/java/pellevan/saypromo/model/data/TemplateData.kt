/*
 * Identifies a template by id, with its URL and size as Long.
 */
package pellevan.saypromo.model.data

import okhttp3.HttpUrl

data class TemplateData(
    val templateId: String,
    val templateUrl: HttpUrl,
    val size: Long,
    )
