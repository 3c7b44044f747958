package pellevan.saykit.internal

import com.google.gson.JsonParser
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response
import pellevan.shared.util.trimOrNullIfBlank

/**
 * Points the SDK's backend hosts (*.example) at the server that the environment names: with
 * environmentParams {"backend_url": "http://host:port"}, https://service.example/live/request goes to
 * http://host:port/service.example/live/request. Without it, requests go where the code sends them.
 */
class BackendRedirect : Interceptor {
    @Volatile
    private var backendUrl: HttpUrl? = null

    fun configure(environmentParams: String?) {
        val json = environmentParams.trimOrNullIfBlank ?: return
        val url = JsonParser.parseString(json).asJsonObject.get("backend_url")?.asString
        backendUrl = url?.toHttpUrlOrNull()
    }

    /**
     * Where url is served: on the backend the environment names, or at url itself.
     */
    fun redirect(url: HttpUrl): HttpUrl {
        val backend = backendUrl
        if (backend == null || !url.host.endsWith(".example")) return url
        return backend.newBuilder()
            .addPathSegment(url.host)
            .addEncodedPathSegments(url.encodedPath.removePrefix("/"))
            .encodedQuery(url.encodedQuery)
            .build()
    }

    /**
     * Whether host is that of the backend the environment names (pages SayKit opens from it stay in
     * their web view).
     */
    fun isBackendHost(host: String?): Boolean = host != null && host == backendUrl?.host

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = redirect(request.url)
        if (url == request.url) return chain.proceed(request)
        return chain.proceed(request.newBuilder().url(url).build())
    }
}
