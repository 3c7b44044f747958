package pellevan.saykit.billing

/**
 * The companion of the Java enum CompressionType: no caller reads anything from it.
 */
class CompressionTypeCompanion
