package pellevan.saykit.billing;

/**
 * Describes an ad type whose name is always "Game" and whose numeric type is fixed at
 * construction.
 */
public final class GameAdType implements AdTypeDescriptor {
    public final int type;

    public GameAdType(int type) {
        this.type = type;
    }

    @Override
    public final String getName() {
        return "Game";
    }

    @Override
    public final int getType() {
        return this.type;
    }
}
