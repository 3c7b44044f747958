package pellevan.saykit.billing

import com.google.gson.reflect.TypeToken

/**
 * Keeps ModuleSettings at runtime for Gson.
 */
class SettingsReadType : TypeToken<ModuleSettings>()
