package pellevan.saykit.billing;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.google.gson.Gson;

import kotlin.Lazy;

import kotlinx.coroutines.CoroutineScope;

public final class ViewModelFactory implements ViewModelProvider.Factory {
    public ViewModelFactory() {
        // Referencing AppServices.instance forces AppServices class initialisation; the value
        // itself is not kept.
        AppServices appServices = AppServices.instance;
    }

    @Override
    public final ViewModel create(Class cls, CreationExtras creationExtras) {
        AppServices appServices = AppServices.instance;
        Lazy<ActivityComponent> lazy = AppServices.appContextHolderLazy;
        return new SayPayPurchaseViewModel(
            (BundleStore) lazy.getValue().bundleStoreLazy.getValue(),
            (Gson) lazy.getValue().gsonLazy.getValue(),
            (LoggerProvider) AppServices.loggerLazy.getValue(),
            (AnalyticsSource) AppServices.viewRegistryLazy.getValue(),
            (CoroutineScope) AppServices.defaultScopeLazy.getValue(),
            (CoroutineContexts2) AppServices.coroutineConfigLazy.getValue());
    }
}
