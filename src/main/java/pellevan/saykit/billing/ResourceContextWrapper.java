package pellevan.saykit.billing;

import android.content.Context;

public final class ResourceContextWrapper implements LocaleProvider, ContextHolder {
   public final ContextHolder delegate;

   public ResourceContextWrapper(DependencyContainer delegate) {
      this.delegate = delegate;
   }

   public final Language currentLocale() {
      // Uses only the first entry of the configuration's locale list, which is the top preference.
      return LanguageMapper.fromLocale(this.delegate.getContext().getResources().getConfiguration().getLocales().get(0));
   }

   @Override
   public final Context getContext() {
      return this.delegate.getContext();
   }
}
