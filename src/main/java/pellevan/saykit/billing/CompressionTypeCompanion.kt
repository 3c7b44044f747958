package pellevan.saykit.billing

/**
 * The companion of the Java enum CompressionType; nothing reads more of it than its being there.
 */
class CompressionTypeCompanion
