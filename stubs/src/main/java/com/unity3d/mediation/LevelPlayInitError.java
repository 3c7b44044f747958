package com.unity3d.mediation;

/**
 * Stand-in for LevelPlay's init error; the stand-in's init doesn't fail.
 */
public final class LevelPlayInitError {
}
