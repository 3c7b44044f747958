package pellevan.saypromo.common

/**
 * The version of the ads backend's protocol that SayPromo speaks.
 */
internal class ApiVersion {
    val value = 1
}

/**
 * The version of SayPromo.
 */
internal class SdkVersion {
    val value = 1
}
