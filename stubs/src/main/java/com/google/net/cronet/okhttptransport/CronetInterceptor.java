package com.google.net.cronet.okhttptransport;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

import org.chromium.net.CronetEngine;

/**
 * Stand-in for the OkHttp transport over Cronet, which can't be had here: requests go on through
 * OkHttp's own transport.
 */
public final class CronetInterceptor implements Interceptor {
    private CronetInterceptor() {
    }

    public static Builder newBuilder(CronetEngine engine) {
        return new Builder();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }

    public static final class Builder {
        public CronetInterceptor build() {
            return new CronetInterceptor();
        }
    }
}
