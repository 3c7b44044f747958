/*
 * Sorts native ad items by revenue, highest first. Each revenue is scaled by 100000 and rounded to
 * a long, so revenues that round to the same hundred-thousandth compare equal.
 */
package pellevan.saykit.billing;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;
import kotlin.math.MathKt;

public final class AmountComparator implements Comparator {
    @Override
    public final int compare(Object a, Object b) {
        double bRevenue = AdRevenueCalculator.calculateRevenue(((NativeAdItem) b).nativeAd) * 100000.0d;
        return ComparisonsKt.compareValues(Long.valueOf(MathKt.roundToLong(bRevenue)), Long.valueOf(MathKt.roundToLong(AdRevenueCalculator.calculateRevenue(((NativeAdItem) a).nativeAd) * 100000.0d)));
    }
}
