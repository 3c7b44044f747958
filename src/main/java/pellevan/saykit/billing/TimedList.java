/*
 * Immutable pairing of a timestamp with a list; the list reference is stored as given, not copied.
 */
package pellevan.saykit.billing;

import java.util.List;

public final class TimedList implements Contract {
    public final List items;
    public final long timestamp;

    public TimedList(long timestamp, List items) {
        this.timestamp = timestamp;
        this.items = items;
    }
}
