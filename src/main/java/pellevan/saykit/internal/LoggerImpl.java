/*
 * Writes the SDK's log output to Android's Log, and every logging method stays silent unless
 * enabled is set. The tag is rebuilt on each call from the current thread's name. Both log
 * overloads go through debug, so they always log at debug level. The three-argument form puts the
 * bracketed tag and function name in front of the message.
 */
package pellevan.saykit.internal;

import android.util.Log;

import pellevan.saykit.billing.Logger;

public final class LoggerImpl implements Logger {
   /**
    * Off by default, so every method stays silent until enabled is set.
    */
   public boolean enabled;

   public static String buildTag() {
      // The tag includes the calling thread's name, for example "[SayKit][main]".
      return "[SayKit][" + Thread.currentThread().getName() + "]";
   }

   @Override
   public final void log(String message) {
      debug(message);
   }

   @Override
   public final void log(String tag, String fn, String message) {
      debug("[" + tag + "][" + fn + "] " + message);
   }

   @Override
   public final void debug(String message) {
      if (this.enabled) {
         Log.d(buildTag(), message);
      }
   }

   @Override
   public final void error(String message) {
      if (this.enabled) {
         Log.e(buildTag(), message);
      }
   }

   @Override
   public final void logException(String message, Throwable throwable) {
      if (this.enabled) {
         // The throwable's stack trace is logged with the message at error level.
         Log.e(buildTag(), message, throwable);
      }
   }

   @Override
   public final void warning(String message) {
      if (this.enabled) {
         Log.w(buildTag(), message);
      }
   }
}
