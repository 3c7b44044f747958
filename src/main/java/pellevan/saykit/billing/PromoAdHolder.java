package pellevan.saykit.billing;

import pellevan.saypromo.SayPromoAd;

/**
 * Wraps one promo ad, fixed at construction, so it can be passed around as a single value.
 */
public final class PromoAdHolder {
    public final SayPromoAd ad;

    public PromoAdHolder(SayPromoAd ad) {
        this.ad = ad;
    }
}
