package pellevan.saykit.billing

import com.google.android.ump.FormError

/**
 * What loading Google's consent form gave: the form (ConsentLoadSuccess) or the error.
 */
sealed interface ConsentLoadResult

data class ConsentLoadFailure(val error: ConsentError) : ConsentLoadResult

data class ConsentError(val error: FormError)
