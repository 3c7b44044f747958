package pellevan.saykit.internal

import pellevan.saykit.billing.ServiceMarker

/**
 * The status of an ads place that is switched off.
 */
class AdsPlaceDisabled : ServiceMarker
