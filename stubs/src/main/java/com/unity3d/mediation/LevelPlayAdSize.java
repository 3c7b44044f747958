package com.unity3d.mediation;

/**
 * Stand-in for LevelPlay's banner sizes (dp).
 */
public final class LevelPlayAdSize {
    /**
     * Only two sizes; LevelPlay also offers MEDIUM_RECTANGLE.
     */
    public static final LevelPlayAdSize BANNER = new LevelPlayAdSize(320, 50);
    public static final LevelPlayAdSize LEADERBOARD = new LevelPlayAdSize(728, 90);

    private final int width;
    private final int height;

    private LevelPlayAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
