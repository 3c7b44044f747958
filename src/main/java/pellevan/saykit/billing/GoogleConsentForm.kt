/*
 * Wraps a UMP consent form; toString leaves out the form object's own text.
 */
package pellevan.saykit.billing

import com.google.android.ump.ConsentForm

data class GoogleConsentForm(val form: ConsentForm) {

    override fun toString(): String = "GoogleConsentForm(form=ConsentForm)"
}
