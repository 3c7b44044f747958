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

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val backend = backendUrl
        if (backend == null || !request.url.host.endsWith(".example")) return chain.proceed(request)
        val url = backend.newBuilder()
            .addPathSegment(request.url.host)
            .addEncodedPathSegments(request.url.encodedPath.removePrefix("/"))
            .encodedQuery(request.url.encodedQuery)
            .build()
        return chain.proceed(request.newBuilder().url(url).build())
    }
}
