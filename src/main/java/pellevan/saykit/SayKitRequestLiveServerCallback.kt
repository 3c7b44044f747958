/*
 * Two-outcome callback: onSuccess receives a JSON string, and onError receives nothing.
 */
package pellevan.saykit

interface SayKitRequestLiveServerCallback {
    fun onSuccess(json: String)
    fun onError()
}
