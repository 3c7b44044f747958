package pellevan.saykit.billing

import okhttp3.HttpUrl
import pellevan.saykit.internal.BackendRedirect

/**
 * Turns the support page's address into the one its web view loads: on the backend the environment
 * names, when it names one.
 */
class SupportResultMapper(private val backendRedirect: BackendRedirect) {
    fun map(url: HttpUrl): String = backendRedirect.redirect(url).toString()
}
