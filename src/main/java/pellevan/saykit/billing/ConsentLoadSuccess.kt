package pellevan.saykit.billing

public data class ConsentLoadSuccess(val form: GoogleConsentForm) : ConsentLoadResult {
    /**
     * Prints as Success rather than the default ConsentLoadSuccess data-class form.
     */
    override fun toString(): String = "Success(form=$form)"
}
