package pellevan.saykit.billing

public data class SuccessResult(val form: GoogleConsentForm) : ConsentLoadResult {
    /**
     * Prints as Success rather than the default SuccessResult data-class form.
     */
    override fun toString(): String = "Success(form=$form)"
}
