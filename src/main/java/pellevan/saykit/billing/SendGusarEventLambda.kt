/*
 * Records one tracking event named sk_gusar, carrying eventName and the payload serialized to JSON
 * text.
 */
package pellevan.saykit.billing

import com.google.gson.JsonObject

class SendGusarEventLambda(
    private val host: GusarClient,
    private val eventName: String,
    private val payload: JsonObject,
) {
    suspend fun invoke() {
        host.services.storage.track(
            "sk_gusar",
            eventName = eventName,
            eventParams = payload.toString(),
        )
    }
}
