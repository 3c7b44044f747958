/*
 * Interface for any object able to supply a TimeDiffer instance.
 */
package pellevan.saykit.billing;

import pellevan.shared.common.TimeDiffer;

public interface TimeDiffering {
    TimeDiffer getTimeDiffer();
}
