/*
 * Keeps only four of libGDX's configuration fields, with the library's defaults.
 */
package com.badlogic.gdx.backends.android;

/**
 * Stand-in for libGDX's Android backend configuration
 * (com.badlogic.gdx.backends.android.AndroidApplicationConfiguration), with the fields the game sets.
 * The stand-in has no sensors and no GL surface, so useAccelerometer and useCompass are only kept;
 * numSamples is the graphics' buffer format's samples; useWakelock and useImmersiveMode are applied
 * to the window.
 */
public class AndroidApplicationConfiguration {
    /** Number of samples for multisample anti-aliasing. */
    public int numSamples = 0;
    public boolean useAccelerometer = true;
    public boolean useCompass = true;
    /** Keeps the screen on while the app runs. */
    public boolean useWakelock = false;
    /** Hides the status and navigation bars. */
    public boolean useImmersiveMode = false;
}
