package pellevan.saykit.billing;

import pellevan.saykit.SayKitRequestLiveServerCallback;

/**
 * Fixed holder for one request's url, method and the callback tied to it.
 */
public final class LiveServerRequest {
    public final SayKitRequestLiveServerCallback callback;
    public final String method;
    public final String url;

    public LiveServerRequest(String url, String method, SayKitRequestLiveServerCallback sayKitRequestLiveServerCallback) {
        this.url = url;
        this.method = method;
        this.callback = sayKitRequestLiveServerCallback;
    }
}
