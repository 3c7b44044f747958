/*
 * Describes a resource's url and size; the private type shows only in equals, hashCode and
 * toString.
 */
package pellevan.saypromo.model.dto

data class ResourceDto (
    private val type: String,
    val url: String,
    val size: Long
)
