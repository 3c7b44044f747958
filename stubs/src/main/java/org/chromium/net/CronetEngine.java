package org.chromium.net;

/**
 * Stand-in for Cronet's engine, which can't be had here (no CronetProvider builds one).
 */
public abstract class CronetEngine {
    public abstract static class Builder {
        public static final int HTTP_CACHE_DISABLED = 0;

        public abstract Builder addQuicHint(String host, int port, int alternatePort);

        public abstract Builder enableHttpCache(int cacheMode, long maxSize);

        public abstract Builder enableQuic(boolean value);

        public abstract CronetEngine build();
    }
}
