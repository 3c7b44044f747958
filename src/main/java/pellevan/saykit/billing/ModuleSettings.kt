package pellevan.saykit.billing

/**
 * The settings section.
 */
class ModuleSettings
