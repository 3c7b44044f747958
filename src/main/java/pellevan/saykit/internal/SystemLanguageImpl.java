/*
 * Resolves the device's current language from an Android Context, and passes the context through
 * from its delegate.
 */
package pellevan.saykit.internal;

import android.content.Context;

import pellevan.saykit.billing.ContextHolder;
import pellevan.saykit.billing.Language;
import pellevan.saykit.billing.LanguageMapper;
import pellevan.saykit.billing.LocaleProvider;

public final class SystemLanguageImpl implements LocaleProvider, ContextHolder {
   public final ContextHolder delegate;

   public SystemLanguageImpl(ContextHolder delegate) {
      this.delegate = delegate;
   }

   public final Language current() {
      // Reads the first locale of the current resource configuration, which is the most preferred
      // one, and maps it with LanguageMapper. Configuration.getLocales needs API 24 or later.
      return LanguageMapper.fromLocale(this.delegate.getContext().getResources().getConfiguration().getLocales().get(0));
   }

   @Override
   public final Context getContext() {
      return this.delegate.getContext();
   }
}
