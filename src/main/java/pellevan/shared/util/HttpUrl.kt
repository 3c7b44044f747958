package pellevan.shared.util

import okhttp3.HttpUrl

val HttpUrl.asString: String
    get() = toString()
