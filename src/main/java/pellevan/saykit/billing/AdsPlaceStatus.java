package pellevan.saykit.billing;

/**
 * The status of an ads place (AdsPlace.status): AlwaysMode, SkipMode or AdsPlaceDisabled.
 */
public interface AdsPlaceStatus {}
