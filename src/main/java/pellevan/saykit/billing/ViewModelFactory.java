/*
 * Creates the purchase view model from the app-wide AppServices singleton. create ignores the
 * requested class and the creation extras, and always returns a new SayPayPurchaseViewModel.
 */
package pellevan.saykit.billing;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.google.gson.Gson;

import kotlin.Lazy;

import pellevan.saykit.internal.AppServices;

public final class ViewModelFactory implements ViewModelProvider.Factory {
    public ViewModelFactory() {
        // Referencing AppServices.INSTANCE forces AppServices class initialisation; the value
        // itself is not kept.
        AppServices appServices = AppServices.INSTANCE;
    }

    @Override
    public final ViewModel create(Class cls, CreationExtras creationExtras) {
        AppServices appServices = AppServices.INSTANCE;
        Lazy<Gson> lazy = AppServices.gsonLazy;
        return new SayPayPurchaseViewModel(
            lazy.getValue(),
            (Logger) appServices.getLogger(),
            appServices.getBillingTracker(),
            appServices.getCoroutineScopeLogic(),
            appServices.getCoroutineContexts());
    }
}
