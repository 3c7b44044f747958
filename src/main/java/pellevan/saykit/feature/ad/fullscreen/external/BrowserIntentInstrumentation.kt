/*
 * Wraps an existing Instrumentation so that activity starts routed to this instance pass through
 * execStartActivity. There, http or https VIEW intents are reported to onBrowserAttempt with their
 * data string, and the start is then handed to the wrapped instrumentation through reflection.
 * Lifecycle callbacks are forwarded unchanged. Exceptions from the reflective call are unwrapped
 * so that callers see the original runtime exception, and a missing-handler failure is also
 * logged.
 */
package pellevan.saykit.feature.ad.fullscreen.external

import android.app.Activity
import android.app.Instrumentation
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import pellevan.saykit.billing.LoggerProvider
import pellevan.saykit.billing.ServiceLocator3

internal class BrowserIntentInstrumentation(
    private val base: Instrumentation,
    private val onBrowserAttempt: (String?) -> Unit,
) : Instrumentation() {

    // Invokes the hidden execStartActivity of the wrapped instrumentation through reflection
    private fun callBaseExec(
        who: Context?,
        contextThread: IBinder?,
        token: IBinder?,
        target: Activity?,
        intent: Intent?,
        requestCode: Int,
        options: Bundle?,
    ): ActivityResult? {
        // The method is looked up on Instrumentation itself on each call, and making it accessible
        // lets it be invoked even though it is hidden.
        return try {
            val method: Method =
                Instrumentation::class.java.getDeclaredMethod(
                    "execStartActivity",
                    Context::class.java,
                    IBinder::class.java,
                    IBinder::class.java,
                    Activity::class.java,
                    Intent::class.java,
                    Integer.TYPE,
                    Bundle::class.java,
                )
            method.isAccessible = true
            method.invoke(
                base,
                who,
                contextThread,
                token,
                target,
                intent,
                requestCode,
                options,
            ) as ActivityResult?
        } catch (e: Exception) {
            // Reflection wraps the real failure in an InvocationTargetException. Taking its
            // targetException lets an ActivityNotFoundException, for example from a VIEW intent
            // that no installed browser handles, reach the caller as itself after being logged.
            val cause = (e as? InvocationTargetException)?.targetException ?: (e.cause ?: e)
            if (cause is ActivityNotFoundException) {
                logger.error("[BrowserIntentInstrumentation][callBaseExec] No activity to handle intent: ${intent?.dataString}")
                throw cause
            }
            if (cause is RuntimeException) {
                throw cause
            }
            // Any other non-runtime failure is wrapped in a RuntimeException, keeping the original
            // as its cause.
            throw RuntimeException(e)
        }
    }

    /**
     * The delegate resolves this on first use, so it is ready for both methods that log.
     */
    private val logger: LoggerProvider by ServiceLocator3.loggerLazy

    /**
     * Only VIEW intents with an http or https scheme count. Lowercasing makes the scheme check
     * case-insensitive, and a null intent or missing data gives false.
     */
    private fun isExternalBrowserIntent(intent: Intent?): Boolean {
        val scheme = intent?.data?.scheme?.lowercase()
        return intent?.action == Intent.ACTION_VIEW && (scheme == "http" || scheme == "https")
    }

    override fun callActivityOnCreate(activity: Activity, icicle: Bundle?) {
        this.base.callActivityOnCreate(activity, icicle)
    }

    override fun callActivityOnDestroy(activity: Activity) {
        this.base.callActivityOnDestroy(activity)
    }

    override fun callActivityOnPause(activity: Activity) {
        this.base.callActivityOnPause(activity)
    }

    override fun callActivityOnResume(activity: Activity) {
        this.base.callActivityOnResume(activity)
    }

    // The framework method is hidden from the SDK, so this matches it by signature instead of overriding
    fun execStartActivity(
        who: Context?,
        contextThread: IBinder?,
        token: IBinder?,
        target: Activity?,
        intent: Intent?,
        requestCode: Int,
        options: Bundle?,
    ): ActivityResult? {
        logger.debug("[BrowserIntentInstrumentation][execStartActivity] data=${intent?.dataString}")
        if (isExternalBrowserIntent(intent)) {
            // The callback only observes, and the start still proceeds to the wrapped
            // instrumentation afterwards.
            onBrowserAttempt(intent?.dataString)
        }
        return callBaseExec(who, contextThread, token, target, intent, requestCode, options)
    }
}
