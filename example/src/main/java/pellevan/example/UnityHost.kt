package pellevan.example

import android.app.Activity
import android.app.ActivityManager
import android.app.AlarmManager
import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import androidx.startup.InitializationProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs
import pellevan.bridge.unity.SayKitBridge
import pellevan.bridge.unity.SayKitBridgeCallback
import pellevan.saykit.R
import stubs.backend.LocalBackend
import java.io.File
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.lang.reflect.Proxy
import java.math.BigDecimal
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.flow.StateFlow

/**
 * The Unity host, under Robolectric: it starts the local backend and the game's activity, hands
 * SayKitBridge a callback that prints each call it gets, then runs a script of calls the way Unity's
 * AndroidJavaClass.CallStatic does, printing each return value. It is run by surefire, but it is
 * no test: it checks nothing.
 *
 * The script (path in the system property "script"), one line each:
 *
 *     # a comment
 *     SayKit.getSessionId()                      a static method; a class name without a package is in pellevan.saykit
 *     SayKit$Debug.setLogsEnabled(true)          a nested class (Kotlin object) is named with $
 *     pellevan.bridge.unity.ShowBannerKt.showBanner()     a suspend function: its Continuation prints the result
 *     SayKit.initIfNeeded(new SayKitConfig("demo"), $ENV, '{"runtime":{}}')
 *     wait 16                                    lets the main looper and time run for 16 s
 *     close                                      closes the screen on top that an ad or a page opened
 *     tap sk_close_button                        taps the view of that id on the screen on top
 *     page Android.submitIssueListener()         the web page on top calls what the screen gave its script
 *     accept                                     accepts the consent popup or form on top
 *     intent("game://daily", "name", "value")    hands the game's activity an intent: a data URI (or null), then extras
 *     tap("daily")                               taps the posted notification of that tag
 *     views                                      prints the views SayKit put in the game's activity, with their bounds
 *
 * Robolectric's WebView loads nothing and runs no script: the host fetches each page a screen's web
 * view is pointed at and tells the view's client it loaded (or prints why not), and a page line does
 * what the page's script would.
 *
 * Arguments: "text" (\" and \\ escape), 'text' (as it stands), numbers, true, false, null,
 * new Class(arguments) (a constructor), Class.FIELD and Class.method(arguments) (a static field or
 * call's value, as Unity's GetStatic and CallStatic<T> give them), $ENV (the backend's
 * environmentParams) and $PROXY (for an interface or Kotlin function parameter: a proxy that
 * prints its calls). An exception the call
 * throws is printed and the script goes on; a line the driver can't read stops it. As time passes
 * the driver plays the device too: it rings the alarms whose time has come, allows each permission
 * request and prints the notifications posted and removed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class UnityHost {
    private lateinit var game: ActivityController<ExampleActivity>
    private val screens = ArrayDeque<ActivityController<out Activity>>()
    private lateinit var env: String
    private var permissionRequest: Any? = null
    private var notifications = mapOf<String?, android.app.Notification>()

    @Test
    fun run() {
        val script = File(System.getProperty("script", "example/core.script"))
        LocalBackend.start().use { backend ->
            env = backend.environmentParams()
            setDeviceMemory()
            // Android creates the app's content providers when its process starts (androidx.startup's
            // starts WorkManager and SayKit); Robolectric doesn't.
            Robolectric.setupContentProvider(InitializationProvider::class.java, "pellevan.example.androidx-startup")
            game = Robolectric.buildActivity(ExampleActivity::class.java).setup()
            SayKitBridge.setCallback(printingProxy(SayKitBridgeCallback::class.java))
            println("script: $script")
            for (line in script.readLines().map { it.trim() }) {
                if (line.isEmpty() || line.startsWith("#")) continue
                println("> $line")
                when {
                    line == "close" -> close()
                    line.startsWith("tap ") -> tap(line.substringAfter(' ').trim())
                    line.startsWith("page ") -> page(line.substringAfter(' ').trim())
                    line == "accept" -> accept()
                    line == "views" -> views()
                    line.startsWith("wait ") -> wait(line.substringAfter(' ').trim().toDouble())
                    line.startsWith("intent(") -> sendIntent(Parser(line.removePrefix("intent")).run { arguments().also { end() } })
                    line.startsWith("tap(") -> tapNotification(Parser(line.removePrefix("tap")).run { arguments().also { end() }.single() as String })
                    else -> call(line)
                }
                shadowOf(Looper.getMainLooper()).idle()
                followScreens()
            }
            println("backend requests: ${backend.requests()}")
            println("backend events:")
            backend.events().forEach { println("  ${it.apply { remove("session_id"); remove("ts") }}") }
        }
    }

    /**
     * The device's part: Robolectric's simulated device reports no memory or storage at all, a phone
     * reports its own; this gives it a phone's (4 GiB, 1.5 GiB free; 32 GiB of storage, 8 GiB free).
     */
    private fun setDeviceMemory() {
        val activityManager = RuntimeEnvironment.getApplication().getSystemService(ActivityManager::class.java)
        shadowOf(activityManager).setMemoryInfo(ActivityManager.MemoryInfo().apply {
            totalMem = 4096L shl 20
            availMem = 1536L shl 20
            threshold = 256L shl 20
        })
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().dataDir, 8 shl 20, 2 shl 20, 2 shl 20)
    }

    private fun call(line: String) {
        val parser = Parser(line)
        val (cls, name) = parser.target()
        val args = parser.arguments()
        parser.end()
        val instance = runCatching { cls.getField("INSTANCE").get(null) }.getOrNull()
        val methods = cls.methods.filter { it.name == name && (Modifier.isStatic(it.modifiers) || instance != null) }
        for (method in methods.sortedBy { it.toString() }) {
            val types = method.parameterTypes
            val suspend = types.size == args.size + 1 && types.last() == Continuation::class.java
            if (types.size != args.size && !suspend) continue
            val values = args.mapIndexed { i, arg -> convert(arg, types[i]) }
            if (values.any { it === NO }) continue
            invoke(method, if (Modifier.isStatic(method.modifiers)) null else instance,
                if (suspend) values + continuation(name) else values)
            return
        }
        error("no method $name of ${cls.name} takes the arguments of: $line")
    }

    private fun invoke(method: Method, instance: Any?, values: List<Any?>) {
        try {
            val result = method.invoke(instance, *values.toTypedArray())
            println(when {
                result === COROUTINE_SUSPENDED -> "  suspended"
                method.returnType == Void.TYPE -> "  done"
                else -> "  = ${show(result)}"
            })
        } catch (e: InvocationTargetException) {
            println("  ! ${e.targetException}")
        }
    }

    private fun continuation(name: String) = object : Continuation<Any?> {
        override val context: CoroutineContext = EmptyCoroutineContext
        override fun resumeWith(result: Result<Any?>) {
            println("  $name resumed: " + result.fold({ show(it) }, { "! $it" }))
        }
    }

    /** Lets the main looper's clock and real time (for the SDK's threads and the server) run together. */
    private fun wait(seconds: Double) {
        val total = (seconds * 1000).toLong()
        val start = System.currentTimeMillis()
        var idled = 0L
        while (idled < total) {
            Thread.sleep(10)
            val now = minOf(total, System.currentTimeMillis() - start)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - idled))
            idled = now
            followScreens()
        }
    }

    /** Builds the screens the SDK started and drops those that finished themselves. */
    private fun followScreens() {
        followDevice()
        while (true) {
            val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: break
            // A permission request is the device's part (followDevice answers it).
            if (intent.action == "android.content.pm.action.REQUEST_PERMISSIONS") continue
            val name = intent.component?.className
            if (name == null) {
                println("  started $intent (nothing here shows it)")
                continue
            }
            println("  screen opened: $name")
            if (screens.isEmpty()) game.pause()
            screens.addLast(Robolectric.buildActivity(Class.forName(name).asSubclass(Activity::class.java), intent).setup())
        }
        screens.filter { it.get().isFinishing }.forEach {
            println("  screen finished: ${it.get().javaClass.name}")
            remove(it)
        }
        screens.lastOrNull()?.let { loadPages(it.get()) }
    }

    private val loadedPages = HashMap<WebView, String>()

    /**
     * Fetches the http page each web view of the screen is newly pointed at (or has its client serve
     * it, as an app's files are) and tells its client it loaded.
     */
    private fun loadPages(screen: Activity) {
        for (webView in webViews(screen.window.decorView)) {
            val url = shadowOf(webView).lastLoadedUrl?.takeIf { it.startsWith("http") } ?: continue
            if (loadedPages.put(webView, url) == url) continue
            val code = runCatching { served(webView, url) ?: (URL(url).openConnection() as HttpURLConnection).run { responseCode.also { disconnect() } } }
            println("  page $url: ${code.getOrElse { it.toString() }}")
            if (code.getOrNull() == 200) shadowOf(webView).webViewClient.run {
                onPageStarted(webView, url, null)
                onPageFinished(webView, url)
            }
        }
    }

    /**
     * What the web view's client serves itself for url, as a WebView asks it first: 200, or 404 for
     * a file it lacks; null when it leaves the page to the network.
     */
    private fun served(webView: WebView, url: String): Int? {
        val request = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { _, method, _ ->
            when (method.name) {
                "getUrl" -> Uri.parse(url)
                "getMethod" -> "GET"
                "getRequestHeaders" -> emptyMap<String, String>()
                else -> method.name == "isForMainFrame"
            }
        } as WebResourceRequest
        val response = shadowOf(webView).webViewClient.shouldInterceptRequest(webView, request) ?: return null
        return response.data?.use { 200 } ?: 404
    }

    private fun webViews(view: View): List<WebView> = when (view) {
        is WebView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { webViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun tap(name: String) {
        val screen = screens.lastOrNull()?.get() ?: return println("  no screen to tap")
        val view = screen.findViewById<View>(screen.resources.getIdentifier(name, "id", screen.packageName))
        println(if (view?.isShown == true) "  tapped $name: ${view.performClick()}" else "  no $name shown")
    }

    /** Interface.method(arguments): calls what the screen on top gave its page's script under that name. */
    private fun page(call: String) {
        val webView = screens.lastOrNull()?.let { webViews(it.get().window.decorView) }?.firstOrNull()
            ?: return println("  no page on top")
        val target = shadowOf(webView).getJavascriptInterface(call.substringBefore('.'))
            ?: return println("  the page has no ${call.substringBefore('.')}")
        val name = call.substringAfter('.').substringBefore('(')
        val parser = Parser(call.substring(call.indexOf('(')))
        val args = parser.arguments()
        parser.end()
        val method = target.javaClass.methods.first { it.name == name && it.parameterCount == args.size }
        method.isAccessible = true
        invoke(method, target, args.mapIndexed { i, arg -> convert(arg, method.parameterTypes[i]) })
    }

    /**
     * The device's part: the alarm service rings each alarm whose time has come, the player allows
     * each permission request, and the notifications posted and removed are printed.
     */
    private fun followDevice() {
        val app = RuntimeEnvironment.getApplication()
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        for (alarm in alarms.scheduledAlarms) {
            val now = if (alarm.type <= AlarmManager.RTC) System.currentTimeMillis() else SystemClock.elapsedRealtime()
            if (alarm.triggerAtMs > now) continue
            println("  alarm rang: ${alarm.operation?.let { shadowOf(it).savedIntent.action }}")
            alarms.fireAlarm(alarm)
        }
        val request = shadowOf(game.get()).lastRequestedPermission
        if (request != null && request !== permissionRequest) {
            permissionRequest = request
            println("  permission requested: ${request.requestedPermissions.joinToString()} (allowed)")
            shadowOf(app).grantPermissions(*request.requestedPermissions)
            game.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        }
        val active = app.getSystemService(NotificationManager::class.java)!!.activeNotifications.associate { it.tag to it.notification }
        for ((tag, notification) in active) {
            if (notifications[tag] === notification) continue
            val extras = notification.extras
            println("  notification posted: $tag \"${extras.getCharSequence(android.app.Notification.EXTRA_TITLE)}\" \"${extras.getCharSequence(android.app.Notification.EXTRA_TEXT)}\"")
        }
        (notifications.keys - active.keys).forEach { println("  notification removed: $it") }
        notifications = active
    }

    /** Hands the game's activity an intent, as Android does when a link opens the game. */
    private fun sendIntent(args: List<Any?>) {
        val data = args.firstOrNull() as String?
        val intent = Intent(if (data != null) Intent.ACTION_VIEW else Intent.ACTION_MAIN, data?.let { Uri.parse(it) })
        for ((name, value) in args.drop(1).chunked(2)) {
            when (value) {
                is Boolean -> intent.putExtra(name as String, value)
                is BigDecimal -> intent.putExtra(name as String, value.toInt())
                else -> intent.putExtra(name as String, value as String?)
            }
        }
        game.newIntent(intent)
        println("  done")
    }

    /** The player taps a posted notification: its intent opens the game. */
    private fun tapNotification(tag: String) {
        val posted = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)!!
            .activeNotifications.firstOrNull { it.tag == tag } ?: return println("  no notification $tag")
        game.newIntent(shadowOf(posted.notification.contentIntent).savedIntent)
        println("  opened $tag")
    }

    private fun close() {
        val screen = screens.lastOrNull() ?: return println("  no screen to close")
        screen.get().finish()
        remove(screen)
        println("  closed ${screen.get().javaClass.name}")
    }

    /** Prints each view SayKit added to the game's content: its class, bounds in pixels and texts. */
    private fun views() {
        val content = game.get().findViewById<ViewGroup>(android.R.id.content)!!
        if (content.childCount == 0) println("  no views")
        for (view in (0 until content.childCount).map { content.getChildAt(it) }) {
            val texts = textsOf(view).filter { it.isNotEmpty() }.joinToString(" | ")
            println("  view ${view.javaClass.simpleName} [${view.left},${view.top}][${view.right},${view.bottom}] $texts")
        }
    }

    private fun textsOf(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { textsOf(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Ticks the consent popup's box and presses its OK, or gives Google's form its first answer. */
    private fun accept() {
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } ?: return println("  no consent shown")
        if (dialog is AlertDialog) dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        else listOf(R.id.sk_consent_unity_button_accept, R.id.sk_consent_unity_button_ok).forEach { dialog.findViewById<View>(it)!!.performClick() }
        println("  accepted: " + (dialog.findViewById<TextView>(R.id.sk_consent_unity_title)?.text ?: "Google's form"))
    }

    private fun remove(screen: ActivityController<out Activity>) {
        screens.remove(screen)
        screen.close()
        if (screens.isEmpty()) game.resume()
    }

    /** A value of the script converted to a parameter's type, or NO. */
    private fun convert(arg: Any?, type: Class<*>): Any? = when {
        arg == null -> if (type.isPrimitive) NO else null
        arg === PROXY -> if (type.isInterface) printingProxy(type) else NO
        arg is BigDecimal -> runCatching {
            when (type) {
                Int::class.javaPrimitiveType, Int::class.javaObjectType -> arg.intValueExact()
                Long::class.javaPrimitiveType, Long::class.javaObjectType -> arg.longValueExact()
                Short::class.javaPrimitiveType, Short::class.javaObjectType -> arg.shortValueExact()
                Byte::class.javaPrimitiveType, Byte::class.javaObjectType -> arg.byteValueExact()
                Float::class.javaPrimitiveType, Float::class.javaObjectType -> arg.toFloat()
                Double::class.javaPrimitiveType, Double::class.javaObjectType -> arg.toDouble()
                Any::class.java, Number::class.java -> if (arg.scale() <= 0) arg.intValueExact() else arg.toDouble()
                else -> NO
            }
        }.getOrDefault(NO)
        arg is Boolean && type == Boolean::class.javaPrimitiveType -> arg
        type.isInstance(arg) -> arg
        else -> NO
    }

    /** Parses one call: Class.method(arguments). */
    private inner class Parser(private val text: String) {
        private var at = 0

        fun target(): Pair<Class<*>, String> {
            val name = until('(')
            return findClass(name.substringBeforeLast('.')) to name.substringAfterLast('.')
        }

        fun arguments(): List<Any?> {
            expect('(')
            val args = mutableListOf<Any?>()
            while (true) {
                skip()
                if (text.getOrNull(at) == ')') break
                args.add(value())
            }
            at++
            return args
        }

        fun end() = check(text.substring(at).isBlank()) { "unexpected text at ${at + 1} of: $text" }

        private fun value(): Any? = when (text[at]) {
            '\'' -> { at++; until('\'').also { at++ } }
            '"' -> quoted()
            else -> {
                val word = text.substring(at).takeWhile { !it.isWhitespace() && it != ',' && it != ')' && it != '(' }
                at += word.length
                when (word) {
                    "new" -> { skip(); val cls = findClass(until('(').trim()); construct(cls, arguments()) }
                    "null" -> null
                    "true" -> true
                    "false" -> false
                    "\$ENV" -> env
                    "\$PROXY" -> PROXY
                    else -> word.toBigDecimalOrNull() ?: if ('.' in word) staticValue(word) else error("can't read '$word' in: $text")
                }
            }
        }

        /** Class.FIELD, or Class.method(arguments) called for its value. */
        private fun staticValue(word: String): Any? {
            val cls = findClass(word.substringBeforeLast('.'))
            val name = word.substringAfterLast('.')
            if (text.getOrNull(at) != '(') return cls.getField(name).get(null)
            val args = arguments()
            for (method in cls.methods.filter { it.name == name && Modifier.isStatic(it.modifiers) && it.parameterCount == args.size }) {
                val values = args.mapIndexed { i, arg -> convert(arg, method.parameterTypes[i]) }
                if (values.none { it === NO }) return method.invoke(null, *values.toTypedArray())
            }
            error("no static method $name of ${cls.name} takes $args")
        }

        private fun quoted(): String {
            val out = StringBuilder()
            at++
            while (text.getOrNull(at) != '"') {
                check(at < text.length) { "unclosed \" in: $text" }
                if (text[at] == '\\') at++
                out.append(text[at++])
            }
            at++
            return out.toString()
        }

        private fun until(c: Char): String {
            val end = text.indexOf(c, at)
            check(end >= 0) { "missing $c in: $text" }
            return text.substring(at, end).also { at = end }
        }

        private fun expect(c: Char) {
            check(text.getOrNull(at) == c) { "expected $c at ${at + 1} of: $text" }
            at++
        }

        private fun skip() {
            while (at < text.length && (text[at].isWhitespace() || text[at] == ',')) at++
        }

        private fun construct(cls: Class<*>, args: List<Any?>): Any {
            for (constructor in cls.constructors.filter { it.parameterCount == args.size }) {
                val values = args.mapIndexed { i, arg -> convert(arg, constructor.parameterTypes[i]) }
                if (values.none { it === NO }) return constructor.newInstance(*values.toTypedArray())
            }
            error("no constructor of ${cls.name} takes $args")
        }
    }

    private companion object {
        val NO = Any()
        val PROXY = Any()

        fun findClass(name: String): Class<*> = Class.forName(if ('.' in name) name else "pellevan.saykit.$name")

        fun show(value: Any?): String = when (value) {
            is String -> "\"$value\""
            // Unity reads a StateFlow through its getValue().
            is StateFlow<*> -> "StateFlow(value=${show(value.value)})"
            else -> value.toString()
        }

        /** An object of the interface that prints each call it gets, one line each. */
        fun <T> printingProxy(type: Class<T>): T = type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { proxy, method, args ->
            when {
                method.declaringClass == Any::class.java -> when (method.name) {
                    "equals" -> proxy === args[0]
                    "hashCode" -> System.identityHashCode(proxy)
                    else -> "proxy of ${type.name}"
                }
                else -> {
                    println("  callback ${type.simpleName}.${method.name}(${args.orEmpty().joinToString { show(it) }})")
                    when {
                        method.returnType == Void.TYPE -> null
                        method.returnType.isPrimitive -> java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(method.returnType, 1), 0)
                        type.name.startsWith("kotlin.jvm.functions.") -> Unit
                        else -> null
                    }
                }
            }
        })
    }
}
