package pellevan.saykit.internal

class SupportServicesImpl {
    val shortcutSupportOpener: ShortcutSupportOpenerImpl get() = TODO("support")
}
