package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Stand-in for UMP's consent form (see UserMessagingPlatform): a plain dialog with the player's
 * two answers. Either one obtains the consent (the player chose) and dismisses the form.
 */
public final class ConsentForm {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }

    private final ConsentInformation information;

    ConsentForm(ConsentInformation information) {
        this.information = information;
    }

    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("Consent")
                .setMessage("Stand-in for Google's consent form: this app asks for consent to use your data.")
                .setPositiveButton("Consent", null)
                .setNegativeButton("Do not consent", null)
                .setCancelable(false)
                .setOnDismissListener(dialog -> {
                    information.obtain();
                    listener.onConsentFormDismissed(null);
                })
                .show();
    }
}
