package com.applovin.mediation;

/**
 * Stand-in for MAX's listener of an expired ad it replaced; the stand-in's ads don't expire.
 */
public interface MaxAdExpirationListener {
    void onExpiredAdReloaded(MaxAd expiredAd, MaxAd newAd);
}
