/*
 * Hosts the listener in a plain Activity with no content view. Every frame is a main-looper
 * message that always renders, where libGDX's backend draws on a GLSurfaceView render thread and
 * can render only on request.
 */
package com.badlogic.gdx.backends.android;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.ApplicationLogger;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.LifecycleListener;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.mock.audio.MockAudio;
import com.badlogic.gdx.utils.Clipboard;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.badlogic.gdx.utils.SnapshotArray;

/**
 * Stand-in for libGDX's Android backend activity (com.badlogic.gdx.backends.android.AndroidApplication),
 * as no GPU surface exists here. initialize() sets the Gdx globals and drives the ApplicationListener
 * on the main looper: the first frame calls create and resize, every frame calls render, and the next
 * frame is posted 16 ms later. pause/resume/dispose follow onPause/onResume/onDestroy. The activity's
 * touch and key events go to AndroidInput. Sound is gdx-backend-headless's MockAudio, which plays
 * nothing; there is no network and no clipboard.
 */
public class AndroidApplication extends Activity implements Application {
    static final long FRAME_MILLIS = 16;

    protected AndroidGraphics graphics;
    protected AndroidInput input;
    protected Audio audio;
    protected AndroidFiles files;
    protected ApplicationListener listener;
    public Handler handler;
    protected final SnapshotArray<LifecycleListener> lifecycleListeners = new SnapshotArray<>(LifecycleListener.class);
    protected int logLevel = LOG_INFO;
    protected ApplicationLogger applicationLogger;
    /** Whether listener.create() has run. */
    private boolean created;
    /** Whether frames are posted, from initialize() to onPause() and from onResume() to onPause(). */
    private boolean running;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            renderFrame();
        }
    };

    /**
     * Call in onCreate. Sets up graphics, input, audio and files and posts the first frame.
     */
    public void initialize(ApplicationListener listener, AndroidApplicationConfiguration config) {
        GdxNativesLoader.load();
        setApplicationLogger(new AndroidApplicationLogger());
        graphics = new AndroidGraphics(config);
        input = new AndroidInput();
        audio = new MockAudio();
        files = createFiles();
        this.listener = listener;
        handler = new Handler(Looper.getMainLooper());
        setGlobals();

        if (config.useWakelock) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (config.useImmersiveMode)
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        running = true;
        handler.post(frame);
    }

    protected AndroidFiles createFiles() {
        return new DefaultAndroidFiles(getAssets(), this, true);
    }

    private void setGlobals() {
        Gdx.app = this;
        Gdx.graphics = graphics;
        Gdx.gl = graphics.getGL20();
        Gdx.gl20 = graphics.getGL20();
        Gdx.input = input;
        Gdx.audio = audio;
        Gdx.files = files;
    }

    private void renderFrame() {
        if (!running) return;
        if (!created) {
            created = true;
            listener.create();
            listener.resize(graphics.getWidth(), graphics.getHeight());
        }
        graphics.updateTime();
        listener.render();
        graphics.incrementFrameId();
        if (running) handler.postDelayed(frame, FRAME_MILLIS);
    }

    @Override
    protected void onPause() {
        if (running) {
            running = false;
            handler.removeCallbacks(frame);
            if (created) {
                LifecycleListener[] items = lifecycleListeners.begin();
                for (int i = 0, n = lifecycleListeners.size; i < n; i++)
                    items[i].pause();
                lifecycleListeners.end();
                listener.pause();
            }
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listener == null || running) return;
        setGlobals();
        running = true;
        if (created) {
            LifecycleListener[] items = lifecycleListeners.begin();
            for (int i = 0, n = lifecycleListeners.size; i < n; i++)
                items[i].resume();
            lifecycleListeners.end();
            listener.resume();
        }
        graphics.resetTime();
        handler.post(frame);
    }

    @Override
    protected void onDestroy() {
        // Disposal happens here on onDestroy, whereas libGDX's backend disposes from onPause when
        // the activity is finishing.
        if (listener != null) {
            running = false;
            handler.removeCallbacks(frame);
            if (created) {
                created = false;
                LifecycleListener[] items = lifecycleListeners.begin();
                for (int i = 0, n = lifecycleListeners.size; i < n; i++)
                    items[i].dispose();
                lifecycleListeners.end();
                listener.dispose();
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (input != null && input.onTouch(getWindow().getDecorView(), event)) return true;
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (input != null && input.onKey(getWindow().getDecorView(), event.getKeyCode(), event)) return true;
        return super.dispatchKeyEvent(event);
    }

    @Override
    public ApplicationListener getApplicationListener() {
        return listener;
    }

    @Override
    public Graphics getGraphics() {
        return graphics;
    }

    @Override
    public Audio getAudio() {
        return audio;
    }

    @Override
    public AndroidInput getInput() {
        return input;
    }

    @Override
    public Files getFiles() {
        return files;
    }

    /** No network here. */
    @Override
    public Net getNet() {
        // libGDX's backend returns an AndroidNet here.
        return null;
    }

    @Override
    public void log(String tag, String message) {
        if (logLevel >= LOG_INFO) applicationLogger.log(tag, message);
    }

    @Override
    public void log(String tag, String message, Throwable exception) {
        if (logLevel >= LOG_INFO) applicationLogger.log(tag, message, exception);
    }

    @Override
    public void error(String tag, String message) {
        if (logLevel >= LOG_ERROR) applicationLogger.error(tag, message);
    }

    @Override
    public void error(String tag, String message, Throwable exception) {
        if (logLevel >= LOG_ERROR) applicationLogger.error(tag, message, exception);
    }

    @Override
    public void debug(String tag, String message) {
        if (logLevel >= LOG_DEBUG) applicationLogger.debug(tag, message);
    }

    @Override
    public void debug(String tag, String message, Throwable exception) {
        if (logLevel >= LOG_DEBUG) applicationLogger.debug(tag, message, exception);
    }

    @Override
    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    @Override
    public int getLogLevel() {
        return logLevel;
    }

    @Override
    public void setApplicationLogger(ApplicationLogger applicationLogger) {
        this.applicationLogger = applicationLogger;
    }

    @Override
    public ApplicationLogger getApplicationLogger() {
        return applicationLogger;
    }

    @Override
    public ApplicationType getType() {
        return ApplicationType.Android;
    }

    @Override
    public int getVersion() {
        return Build.VERSION.SDK_INT;
    }

    @Override
    public long getJavaHeap() {
        return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
    }

    @Override
    public long getNativeHeap() {
        return Debug.getNativeHeapAllocatedSize();
    }

    @Override
    public Preferences getPreferences(String name) {
        return new AndroidPreferences(getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    /** No clipboard here. */
    @Override
    public Clipboard getClipboard() {
        // libGDX's backend returns an Android clipboard here.
        return null;
    }

    /** Runs the runnable on the main looper, before the next frame. */
    @Override
    public void postRunnable(Runnable runnable) {
        // libGDX queues the runnable into its next frame on the render thread; here it is a
        // separate main-looper message, running between frames on the thread that renders them.
        handler.post(runnable);
    }

    @Override
    public void exit() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    @Override
    public void addLifecycleListener(LifecycleListener listener) {
        synchronized (lifecycleListeners) {
            lifecycleListeners.add(listener);
        }
    }

    @Override
    public void removeLifecycleListener(LifecycleListener listener) {
        synchronized (lifecycleListeners) {
            lifecycleListeners.removeValue(listener, true);
        }
    }
}
