package pellevan.saykit.billing;

import android.util.Log;

public final class DebugLogger implements LoggerProvider {
   /**
    * Off by default, so every method stays silent until enabled is set.
    */
   public boolean enabled;

   public static String buildTag() {
      // The tag includes the calling thread's name, for example "[SayKit][main]".
      return "[SayKit][" + Thread.currentThread().getName() + "]";
   }

   public final void debug(String message) {
      if (this.enabled) {
         Log.d(buildTag(), message);
      }
   }

   public final void error(String message) {
      if (this.enabled) {
         Log.e(buildTag(), message);
      }
   }

   public final void logException(String message, Throwable throwable) {
      if (this.enabled) {
         Log.e(buildTag(), message, throwable);
      }
   }

   public final void warning(String message) {
      if (this.enabled) {
         Log.w(buildTag(), message);
      }
   }
}
