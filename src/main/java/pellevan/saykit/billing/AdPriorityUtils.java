/*
 * Merges a varargs list of ad filters into one result. The first non-null filter is taken as the
 * start, and a skip filter stays final once reached. An include filter keeps its ad type and fills
 * a missing priority or tag list from later include filters.
 */
package pellevan.saykit.billing;

import java.util.List;

import kotlin.NoWhenBranchMatchedException;

public abstract class AdPriorityUtils {
    /**
     * No filters gives null, and a single filter is returned as is, even when it is null.
     */
    public static final AdFilter mergeFilters(AdFilter... adFilters) {
        if (adFilters.length == 0) {
            return null;
        }
        if (adFilters.length == 1) {
            return adFilters[0];
        }
        AdFilter merged = adFilters[0];
        // The loop starts again at index 0, so the first filter is merged with itself, which
        // changes none of its values.
        for (AdFilter next : adFilters) {
            if (merged != null) {
                if (next == null || merged instanceof SkipFilter) {
                    continue;
                }
                // A non-null filter that is neither skip nor include throws, but only when another
                // non-null filter follows it.
                if (!(merged instanceof IncludeFilter)) {
                    throw new NoWhenBranchMatchedException();
                }
                IncludeFilter includeFilter = (IncludeFilter) merged;
                if (!(next instanceof IncludeFilter)) {
                    continue;
                }
                IncludeFilter nextFilter = (IncludeFilter) next;
                // missing priority and tags are taken from the next include filter
                Integer priority = includeFilter.priority;
                List tags = includeFilter.tags;
                // For example, include(A, null, null) then include(B, 5, tags) gives include(A, 5,
                // tags), and the ad type B is dropped.
                merged = new IncludeFilter(includeFilter.adType, priority == null ? nextFilter.priority : priority,
                        tags == null ? nextFilter.tags : tags);
                continue;
            }
            merged = next;
        }
        return merged;
    }
}
