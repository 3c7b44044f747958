/*
 * Immutable value holding four counters: load and impression counts, each kept both globally and
 * per session. It provides value-based equality, hashing and a readable toString.
 */
package pellevan.saykit.billing;

public final class LoadsAndImpressions {
    public final int impressionsGlobal;
    public final int impressionsSession;
    public final int loadsGlobal;
    public final int loadsSession;

    public LoadsAndImpressions(int loadsGlobal, int loadsSession, int impressionsGlobal, int impressionsSession) {
        this.loadsGlobal = loadsGlobal;
        this.loadsSession = loadsSession;
        this.impressionsGlobal = impressionsGlobal;
        this.impressionsSession = impressionsSession;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LoadsAndImpressions)) {
            return false;
        }
        LoadsAndImpressions loadsAndImpressions = (LoadsAndImpressions) obj;
        // Returns false as soon as any of the first three counters differs, then decides on
        // impressionsSession, so all four must match.
        if (this.loadsGlobal != loadsAndImpressions.loadsGlobal || this.loadsSession != loadsAndImpressions.loadsSession || this.impressionsGlobal != loadsAndImpressions.impressionsGlobal) {
            return false;
        }
        return this.impressionsSession == loadsAndImpressions.impressionsSession;
    }

    @Override
    public final int hashCode() {
        // Uses the usual multiplier of 31, folded in field order. For counts 1, 2, 3, 4 it gives
        // ((1*31+2)*31+3)*31+4 = 31810.
        return Integer.hashCode(this.impressionsSession) + ((Integer.hashCode(this.impressionsGlobal) + ((Integer.hashCode(this.loadsSession) + (Integer.hashCode(this.loadsGlobal) * 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "LoadsAndImpressions(loadsGlobal=" + this.loadsGlobal + ", loadsSession=" + this.loadsSession + ", impressionsGlobal=" + this.impressionsGlobal + ", impressionsSession=" + this.impressionsSession + ")";
    }
}
