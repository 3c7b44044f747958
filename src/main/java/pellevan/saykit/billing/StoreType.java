package pellevan.saykit.billing;

/**
 * Store a purchase request (t5) belongs to; value is the integer kept in the DB column.
 */
public enum StoreType {
    Google(0);

    public final int value;

    private StoreType(int value) {
        this.value = value;
    }
}
