/*
 * Builds ordinal lookup tables for enum switches; the stored one maps ModuleState ordinal 4 to 1
 * and every other ordinal to 0.
 */
package pellevan.saykit.billing;

public abstract class PlacementTypeMap {
    public static final int[] $SwitchMap$pellevan$saykit$billing$ModuleState;

    static {
        // Sized from allValues, so there is one slot per ModuleState constant, and int arrays
        // start filled with 0.
        int[] ordinals = new int[ModuleState.allValues().length];
        try {
            ordinals[4] = 1;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$pellevan$saykit$billing$ModuleState = ordinals;
        // The MediationType table is built but never stored.
        int[] mediationOrdinals = new int[MediationType.allValues().length];
        try {
            // Maps MediationType ordinals 0, 1 and 2 to 1, 2 and 3, each in its own try block so
            // that one failure leaves the other slots assigned.
            mediationOrdinals[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            MediationTypeCompanion companion = MediationType.Companion;
            mediationOrdinals[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            MediationTypeCompanion companion = MediationType.Companion;
            mediationOrdinals[2] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
