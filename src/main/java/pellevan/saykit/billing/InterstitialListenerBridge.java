/*
 * Turns SayPromo ad show callbacks into the matching MAX interstitial adapter listener calls.
 * Click, display and hide each pass the creative id along in a one-entry Bundle under
 * "creative_id". When the id is null, no Bundle is built and null extras are passed instead.
 * Errors become a MaxAdapterError that uses the display-failed code and the SayPromo error's
 * message.
 */
package pellevan.saykit.billing;

import android.os.Bundle;

import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapters.SayGamesMediationAdapter;

import pellevan.saypromo.SayPromoAdShowCallback;
import pellevan.saypromo.SayPromoAdShowError;

public final class InterstitialListenerBridge implements SayPromoAdShowCallback {
   public final MaxInterstitialAdapterListener listener;

   /**
    * Only the listener is kept; the adapter argument is not stored.
    */
   public InterstitialListenerBridge(SayGamesMediationAdapter adapter, MaxInterstitialAdapterListener listener) {
      this.listener = listener;
   }

   @Override
   public final void onClick(String creativeId) {
      Bundle extras = null;
      if (creativeId != null) {
         // The Bundle is sized for exactly one entry, the creative id.
         Bundle bundle = new Bundle(1);
         bundle.putString("creative_id", creativeId);
         extras = bundle;
      }

      this.listener.onInterstitialAdClicked(extras);
   }

   @Override
   public final void onDisplayed(String creativeId) {
      Bundle extras = null;
      if (creativeId != null) {
         Bundle bundle = new Bundle(1);
         bundle.putString("creative_id", creativeId);
         extras = bundle;
      }

      this.listener.onInterstitialAdDisplayed(extras);
   }

   @Override
   public final void onError(SayPromoAdShowError error, String creativeId) {
      // The creative id is not forwarded on failure. The listener receives only the fixed
      // display-failed code and the message text.
      this.listener.onInterstitialAdDisplayFailed(new MaxAdapterError(MaxAdapterError.AD_DISPLAY_FAILED.getCode(), error.getMessage()));
   }

   @Override
   public final void onHidden(String creativeId) {
      Bundle extras = null;
      if (creativeId != null) {
         Bundle bundle = new Bundle(1);
         bundle.putString("creative_id", creativeId);
         extras = bundle;
      }

      this.listener.onInterstitialAdHidden(extras);
   }
}
