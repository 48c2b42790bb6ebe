package com.badlogic.gdx.backends.android;

import android.os.SystemClock;

import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.GL20;

/**
 * Stand-in for libGDX's Android backend graphics (com.badlogic.gdx.backends.android.AndroidGraphics),
 * as no GPU surface exists here: a fixed 1280x720 screen whose GL20 is the drawing-free AndroidGL20,
 * without GL30, and whose buffer format has the configuration's numSamples. The rest is
 * gdx-backend-headless's MockGraphics. Frame time is taken from the main looper's clock
 * (SystemClock), so it follows the frames AndroidApplication posts.
 */
public class AndroidGraphics extends MockGraphics {
    public static final int WIDTH = 1280;
    public static final int HEIGHT = 720;

    private final GL20 gl20 = new AndroidGL20();
    private final BufferFormat bufferFormat;
    private long lastFrameTime = -1;
    private float frameDeltaTime;
    private long fpsStart;
    private int fpsFrames;
    private int framesPerSecond;

    /** The frame buffer has the configuration's sample count, as the EGL config chosen for it would. */
    public AndroidGraphics(AndroidApplicationConfiguration config) {
        // Red, green and blue are fixed at 8 bits, alpha and stencil at 0 and depth at 16, whereas
        // libGDX reads each size from the chosen EGL config.
        bufferFormat = new BufferFormat(8, 8, 8, 0, 16, 0, config.numSamples, false);
    }

    @Override
    public BufferFormat getBufferFormat() {
        return bufferFormat;
    }

    @Override
    public GL20 getGL20() {
        return gl20;
    }

    @Override
    public int getWidth() {
        return WIDTH;
    }

    @Override
    public int getHeight() {
        return HEIGHT;
    }

    @Override
    public int getBackBufferWidth() {
        return WIDTH;
    }

    @Override
    public int getBackBufferHeight() {
        return HEIGHT;
    }

    @Override
    public GraphicsType getType() {
        return GraphicsType.AndroidGL;
    }

    @Override
    public float getDeltaTime() {
        return frameDeltaTime;
    }

    @Override
    public int getFramesPerSecond() {
        return framesPerSecond;
    }

    /** Called before each frame; the first frame after {@link #resetTime()} has a delta of 0. */
    @Override
    public void updateTime() {
        long time = SystemClock.uptimeMillis();
        // Deltas come in whole milliseconds (17 ms gives 0.017), whereas libGDX measures them with
        // System.nanoTime.
        frameDeltaTime = lastFrameTime < 0 ? 0 : (time - lastFrameTime) / 1000f;
        lastFrameTime = time;
        fpsFrames++;
        if (time - fpsStart >= 1000) {
            framesPerSecond = fpsFrames;
            fpsFrames = 0;
            fpsStart = time;
        }
    }

    /** Called when frames start again after a pause, so the pause does not count as frame time. */
    void resetTime() {
        lastFrameTime = -1;
    }
}
