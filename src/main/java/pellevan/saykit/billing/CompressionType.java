/*
 * Lists the GZip, Brotli and ZStd compression types and creates a companion object when the enum
 * class initializes.
 */
package pellevan.saykit.billing;

import kotlin.enums.EnumEntriesKt;

public enum CompressionType {
    GZip(1),
    Brotli(2),
    ZStd(3);

    public static final CompressionTypeCompanion companion;

    static {
        EnumEntriesKt.enumEntries(new CompressionType[]{GZip, Brotli, ZStd});
        companion = new CompressionTypeCompanion();
    }

    CompressionType(int value) {
    }
}
