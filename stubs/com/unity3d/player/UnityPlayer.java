package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's UnityPlayer; it is not Unity. Unity hosts the plugins and sets
 * currentActivity before it constructs them; here Robolectric (the tests, the start command and
 * the example) sets it instead.
 */
public class UnityPlayer {
    public static Activity currentActivity;
}
