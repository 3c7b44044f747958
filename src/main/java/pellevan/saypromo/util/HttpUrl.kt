/*
 * Extension helpers for OkHttp's HttpUrl.Builder that turn numbers and nullable values into query
 * parameter strings. Null values go through getOrEmpty, so these helpers never pass null to
 * OkHttp. The addQuery overloads append with addQueryParameter, so repeating a name adds another
 * value.
 */
package pellevan.saypromo.util

import okhttp3.HttpUrl
import pellevan.shared.util.getAsString
import pellevan.shared.util.getOrEmpty

fun HttpUrl.Builder.addQuery(name: String, value: Int): HttpUrl.Builder = addQueryParameter(name, value.getAsString())

fun HttpUrl.Builder.addQuery(name: String, value: Long): HttpUrl.Builder = addQueryParameter(name, value.getAsString())

fun HttpUrl.Builder.addQuery(name: String, value: Long?): HttpUrl.Builder =
    addQueryParameter(name, value?.getAsString().getOrEmpty())

fun HttpUrl.Builder.addQuery(name: String, value: String?): HttpUrl.Builder =
    addQueryParameter(name, value.getOrEmpty())

/**
 * setQueryParameter first drops every existing value for the name and then sets the single new
 * one.
 */
fun HttpUrl.Builder.replaceQuery(name: String, value: String?): HttpUrl.Builder =
    setQueryParameter(name, value.getOrEmpty())

// Replaces the first query parameter of baseUrl whose value equals `value` with `replacement`.
internal fun HttpUrl.Builder.replaceQuery(
    baseUrl: HttpUrl,
    value: String,
    replacement: String?,
): HttpUrl.Builder = apply {
    // A null replacement leaves the builder unchanged. The name is looked up in baseUrl, not in
    // the builder's current state, and when no value of baseUrl matches, nothing is set.
    replacement?.let { replacement ->
        baseUrl.queryParameterNames.firstOrNull { baseUrl.queryParameterValues(it).any { it == value } }?.let {
            setQueryParameter(it, replacement)
        }
    }
}
