package pellevan.saykit.billing;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Lists three log levels with values 0 to 2, from System to Debug. ENTRIES keeps that order, and
 * DEFAULTS is one settings object created when the enum class loads.
 */
public enum LogLevel {
    System(0),
    Verbose(1),
    Debug(2);

    public final int value;
    public static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(new LogLevel[]{System, Verbose, Debug});
    public static final LogSettings DEFAULTS = new LogSettings();

    LogLevel(int i) {
        this.value = i;
    }
}
