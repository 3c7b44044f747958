package pellevan.saykit.billing

/**
 * Sends queued events; type says what started the send.
 */
interface EventSender {
    suspend fun send(type: EventType)
}
