package pellevan.saykit.billing;

import pellevan.saykit.SayKitRequestLiveServerCallback;

/**
 * Fixed holder for one live request's name, its data and the callback tied to it.
 */
public final class LiveServerRequest {
    public final SayKitRequestLiveServerCallback callback;
    public final String data;
    public final String name;

    public LiveServerRequest(String name, String data, SayKitRequestLiveServerCallback sayKitRequestLiveServerCallback) {
        this.name = name;
        this.data = data;
        this.callback = sayKitRequestLiveServerCallback;
    }
}
