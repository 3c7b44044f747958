package pellevan.saykit.billing

/**
 * What tells the device's language (SystemLanguageImpl); nothing is read through this type.
 */
interface LocaleProvider
