package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's player activity, which only the Unity engine ships. The game's activity
 * extends it; here it is a plain open Activity with no engine behind it.
 */
public class UnityPlayerActivity extends Activity {
}
