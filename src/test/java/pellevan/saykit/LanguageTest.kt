package pellevan.saykit

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pellevan.saykit.internal.AppServices
import pellevan.saykit.internal.LanguageManagerImpl
import stubs.backend.LocalBackend

@RunWith(RobolectricTestRunner::class)
class LanguageTest {
    @Test
    fun theDevicesLanguageHoldsUntilTheGameOverridesItAndThePrivacyLinkFollows() {
        LocalBackend.start().use { backend ->
            startGame()
            SayKit.initIfNeeded(SayKitConfig("test-app"), backend.environmentParams(), null)
            runUntil { SayKit.initState == SayKitInitState.Done }
            assertEquals("en", SayKit.getSystemLanguage())
            assertEquals("en", SayKit.getCurrentLanguage())
            assertEquals("https://publisher.example/privacy-policy", SayKit.getPrivacyPolicyLink())

            // Only a known language that changes the current one is taken.
            assertFalse(SayKit.overrideLanguage("xx"))
            assertFalse(SayKit.overrideLanguage("en"))
            assertTrue(SayKit.overrideLanguage("ru"))
            assertEquals("ru", SayKit.getCurrentLanguage())
            assertEquals("en", SayKit.getSystemLanguage())
            assertEquals("en", SayKit.RuntimeInfo.language)

            // Its strings come from the server, with English under them.
            runUntil { SayKit.getLocalization("menu_play") is SayKitLocalization.Translated }
            assertEquals(SayKitLocalization.Translated("menu_play", "Играть"), SayKit.getLocalization("menu_play"))
            assertEquals(SayKitLocalization.Default("menu_shop", "Shop"), SayKit.getLocalization("menu_shop"))
            assertEquals(setOf("ru", "en"), SayKit.prioritizedLanguages)

            // Chinese of Taiwan is written in the traditional script and gets the Chinese privacy link.
            assertTrue(SayKit.overrideLanguage("zh-TW"))
            assertEquals("zh-Hant", SayKit.getCurrentLanguage())
            assertEquals("https://publisher.example/privacy-policy-cn", SayKit.getPrivacyPolicyLink())

            // The override is kept for the next start.
            assertEquals("zh-Hant", LanguageManagerImpl(AppServices).currentLanguage.resolved.value)
        }
    }
}
