/*
 * Comparator that orders items by the AdInfoComparator first and breaks ties by whether each item
 * has a floor value.
 */
package pellevan.saykit.billing;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class ComparatorWrapper implements Comparator {
    public final AdInfoComparator delegate;

    public ComparatorWrapper(AdInfoComparator delegate) {
        this.delegate = delegate;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        int delegateCallback = delegate.compare(o1, o2);
        if (delegateCallback != 0) return delegateCallback;

        boolean hasFloor1 = ((AdInfo2) o1).floor != null;
        boolean hasFloor2 = ((AdInfo2) o2).floor != null;
        return ComparisonsKt.compareValues(hasFloor1, hasFloor2);
    }
}
