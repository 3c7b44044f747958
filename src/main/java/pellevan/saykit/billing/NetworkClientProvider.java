/*
 * Contract supplying a Retrofit client, a logger and two OkHttp clients, one of them for media.
 */
package pellevan.saykit.billing;

import okhttp3.OkHttpClient;

public interface NetworkClientProvider {
    RetrofitClient getRetrofitClient();

    LoggerProvider getLogger();

    OkHttpClient getHttpClient();

    OkHttpClient getMediaHttpClient();
}
