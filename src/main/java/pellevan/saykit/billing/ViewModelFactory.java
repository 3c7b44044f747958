package pellevan.saykit.billing;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.google.gson.Gson;

import kotlin.Lazy;

import kotlinx.coroutines.CoroutineScope;

import pellevan.saykit.internal.AppServices;
import pellevan.saykit.internal.BillingTracker;
import pellevan.saykit.internal.CoroutineContextsImpl;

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
            (Gson) lazy.getValue(),
            (Logger) appServices.getLogger(),
            (BillingTracker) appServices.getBillingTracker(),
            (CoroutineScope) appServices.getCoroutineScopeLogic(),
            (CoroutineContextsImpl) appServices.getCoroutineContexts());
    }
}
