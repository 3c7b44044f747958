package pellevan.saypromo.common

import pellevan.saypromo.model.data.LinkData
import pellevan.shared.util.trimOrNullIfBlank

/**
 * The link a creative opens: the store page of its app where it names one (storeID), else its link.
 */
internal class LinkMapper {
    fun map(link: String?, googlePlay: String?, adId: String?, fireStore: String?): LinkData =
        googlePlay.trimOrNullIfBlank()?.let { LinkData.GooglePlay(it) } ?: LinkData.Browser(link.orEmpty())
}
