package pellevan.saypromo.model.data

/**
 * Where a link of the creative opens: a page in the browser, or an app's page in the store.
 */
sealed class LinkData(val url: String) {
    class Browser(url: String) : LinkData(url)

    class GooglePlay(packageName: String) : LinkData("market://details?id=$packageName")
}
