/*
 * Six event kinds with Start first; ordinal() follows declaration order, so inserting a constant
 * shifts the ordinals after it.
 */
package pellevan.saykit.billing;

import kotlin.enums.EnumEntriesKt;

public enum EventType {
    Start,
    NewEvent,
    NewPriorityEvent,
    Timer,
    EventsBatchSent,
    FullEventsBatchSent;

    static {
        EnumEntriesKt.enumEntries(new EventType[]{Start, NewEvent, NewPriorityEvent, Timer, EventsBatchSent,
                FullEventsBatchSent});
    }
}
