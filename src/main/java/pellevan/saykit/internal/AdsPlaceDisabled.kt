package pellevan.saykit.internal

import pellevan.saykit.billing.AdsPlaceStatus

/**
 * The status of an ads place that is switched off.
 */
class AdsPlaceDisabled : AdsPlaceStatus
