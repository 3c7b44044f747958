/*
 * Turns a loaded ad's info into bid data. toJson writes a small JSON summary of the network name,
 * scaled cpm and unit type. buildBid collects the fields for a RequestPayload, applying the slot
 * network's cpm coefficient. Both read the ad's revenue through AdRevenueCalculator.
 */
package pellevan.saykit.billing;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.NoWhenBranchMatchedException;
import kotlin.math.MathKt;

public abstract class BidJsonMapper {
    public static final JsonObject toJson(AdInfo2 adInfo2) {
        JsonObject jsonObject = new JsonObject();
        AdUnitType adUnitType = adInfo2.adUnitType;
        String type;
        // The unit type picks the type label. Floor units add their floor index, so index 2 gives
        // "floor_2", and any unit type not listed here throws.
        if (adUnitType instanceof BaseUnitType) {
            type = "base";
        } else if (adUnitType instanceof AdNetworkTypes) {
            type = "post";
        } else if (adUnitType instanceof PreUnitType) {
            type = "pre";
        } else if (adUnitType instanceof FloorUnitType) {
            type = "floor_" + adInfo2.floorIndex;
        } else {
            if (!(adUnitType instanceof LiteTier)) {
                throw new NoWhenBranchMatchedException();
            }
            type = "lite";
        }
        // Locale.ROOT keeps the lowercasing the same whatever the device locale is, for example
        // for a dotted capital I.
        String lowerCase = adInfo2.ad.getNetworkName().toLowerCase(Locale.ROOT);
        jsonObject.addProperty("n", lowerCase);
        // The cpm is sent as an integer scaled by 100000 and rounded, so a revenue of 0.0123
        // becomes 1230.
        jsonObject.addProperty("cpm", Integer.valueOf(MathKt.roundToInt(AdRevenueCalculator.calculate(adInfo2.ad) * 100000.0d)));
        if (type == null) {
            return jsonObject;
        }
        jsonObject.addProperty("type", type);
        return jsonObject;
    }

    public static final RequestPayload buildBid(AdInfo2 adInfo2, FullscreenNetworkConfig slotNetwork, boolean isSkippable, boolean isFullscreen, boolean isRewarded, boolean isRewardable, List skipIntervals, List viewabilityIds, AdLoadInfo adLoadInfo, Integer minAgeSec, Integer minRevenueUsd, Integer version, Integer bidCount, boolean skipUseInAds) {
        // A coefficient from the slot network multiplies the cpm. With no slot network or no
        // coefficient, the raw revenue is used.
        double cpm = AdRevenueCalculator.calculate(adInfo2.ad);
        if (slotNetwork != null) {
            Number cpmCoefficient = slotNetwork.getCpmCoefficient();
            if (cpmCoefficient != null) {
                cpm *= (double) cpmCoefficient.floatValue();
            }
        }
        Float floor = adInfo2.floor;
        String payload = adInfo2.payload;
        Integer floorIndex = adInfo2.floorIndex;
        Float floorCoefficient = adInfo2.floorCoefficient;
        Float postBidNetworkCoefficient = adInfo2.postBidNetworkCoefficient;
        Long scaledCpm = null;
        if (slotNetwork != null) {
            Number cpmCoefficient2 = slotNetwork.getCpmCoefficient();
            // the scaled cpm is only sent when a coefficient other than 1 applies
            if (((cpmCoefficient2 == null || !(cpmCoefficient2.floatValue() == 1.0f)) ? cpmCoefficient2 : null) != null) {
                scaledCpm = Long.valueOf(MathKt.roundToLong(100000.0d * cpm));
            }
        }
        // This is true only when a slot network exists and its impression type is Always; a null
        // slot network gives false.
        boolean alwaysImpression = (slotNetwork != null ? slotNetwork.getImpressionType() : null) == NetworkImpressionType.Always;
        AdUnitType adUnitType = adInfo2.adUnitType;
        MultiAdInfo multiAdInfo = adInfo2.multiAdInfo;
        // The count, delay and parts all stay null when the ad has no multi-ad info.
        Integer adCount = multiAdInfo != null ? Integer.valueOf(multiAdInfo.count) : null;
        MultiAdInfo multiAdInfoForDelay = adInfo2.multiAdInfo;
        Long adDelay = multiAdInfoForDelay != null ? Long.valueOf(multiAdInfoForDelay.delay) : null;
        MultiAdInfo multiAdInfoForParts = adInfo2.multiAdInfo;
        ArrayList parts = multiAdInfoForParts != null ? multiAdInfoForParts.parts : null;
        return new RequestPayload(isRewarded, isRewardable, floor, payload, floorIndex, null, skipIntervals, null, adUnitType, floorCoefficient, postBidNetworkCoefficient, scaledCpm, alwaysImpression, isSkippable, viewabilityIds, adLoadInfo, minAgeSec, minRevenueUsd, version, bidCount, isFullscreen, adCount, adDelay, parts, skipUseInAds, null, 33554464);
    }
}
