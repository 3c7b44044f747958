package pellevan.saykit.billing

/**
 * The version code of this SDK build.
 */
class SdkHolder(@JvmField val sdkVersionCode: Int = 2101)
