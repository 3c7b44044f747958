/*
 * Describes a creative by a private File, its size, resource id and URL.
 */
package pellevan.saypromo.model.data

import java.io.File

import okhttp3.HttpUrl

data class CreativeData(
    private val file: File,
    val size: Long,
    val resourceId: String,
    val resourceUrl: HttpUrl,
    )
