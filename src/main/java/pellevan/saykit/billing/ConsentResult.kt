package pellevan.saykit.billing

/**
 * How a request of Google's consent ended: granted (the form was answered, or none was needed),
 * failed, or out of time.
 */
sealed interface ConsentResult

class ConsentGrantedResult : ConsentResult

class ConsentFailure : ConsentResult

class ConsentTimeout : ConsentResult
