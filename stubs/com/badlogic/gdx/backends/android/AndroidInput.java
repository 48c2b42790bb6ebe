package com.badlogic.gdx.backends.android;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.utils.IntSet;

/**
 * Stand-in for libGDX's Android backend input (com.badlogic.gdx.backends.android.AndroidInput): the
 * touch and key events that reach the activity go straight to the input processor on the main
 * looper, which is also the thread that renders. Positions are window pixels with y down from the
 * top, as libGDX expects. Sensors, vibration and the on-screen keyboard are gdx-backend-headless's
 * MockInput, which answers with nothing. A caught key (setCatchKey) is consumed, as the real backend
 * does, so the activity does not handle it too (Back does not close it).
 */
public class AndroidInput extends MockInput implements View.OnTouchListener, View.OnKeyListener {
    static final int MAX_POINTERS = 20;

    private final int[] touchX = new int[MAX_POINTERS];
    private final int[] touchY = new int[MAX_POINTERS];
    private final boolean[] touched = new boolean[MAX_POINTERS];
    private final boolean[] pressedKeys = new boolean[Input.Keys.MAX_KEYCODE + 1];
    private long currentEventTime;
    private InputProcessor processor;
    private final IntSet keysToCatch = new IntSet();

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        currentEventTime = System.nanoTime();
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            for (int i = 0; i < event.getPointerCount(); i++) {
                int pointer = event.getPointerId(i);
                if (pointer >= MAX_POINTERS) continue;
                touchX[pointer] = (int) event.getX(i);
                touchY[pointer] = (int) event.getY(i);
                if (processor != null) processor.touchDragged(touchX[pointer], touchY[pointer], pointer);
            }
            return true;
        }
        int index = event.getActionIndex();
        int pointer = event.getPointerId(index);
        if (pointer >= MAX_POINTERS) return true;
        touchX[pointer] = (int) event.getX(index);
        touchY[pointer] = (int) event.getY(index);
        switch (action) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN:
            touched[pointer] = true;
            // Every touch is reported as the left button, whereas libGDX maps a mouse's button
            // state to its own buttons.
            if (processor != null) processor.touchDown(touchX[pointer], touchY[pointer], pointer, Input.Buttons.LEFT);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
        case MotionEvent.ACTION_CANCEL:
            touched[pointer] = false;
            if (processor != null) processor.touchUp(touchX[pointer], touchY[pointer], pointer, Input.Buttons.LEFT);
            break;
        }
        return true;
    }

    /** Returns true for a caught key; otherwise the activity handles the key as well (Back closes it). */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (keyCode < 0 || keyCode > Input.Keys.MAX_KEYCODE) return false;
        // A held key repeats its down event; only the first one counts.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() > 0) return false;
        currentEventTime = System.nanoTime();
        // Only down and up events act here; a multiple-character event, which libGDX turns into
        // typed characters, sends nothing to the processor.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            pressedKeys[keyCode] = true;
            if (processor != null) processor.keyDown(keyCode);
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            pressedKeys[keyCode] = false;
            // Android reports no character for the delete key.
            char character = keyCode == KeyEvent.KEYCODE_DEL ? '\b' : (char) event.getUnicodeChar();
            if (processor != null) {
                processor.keyUp(keyCode);
                if (character != 0) processor.keyTyped(character);
            }
        }
        return keysToCatch.contains(keyCode);
    }

    @Override
    public void setCatchKey(int keycode, boolean catchKey) {
        if (catchKey) keysToCatch.add(keycode);
        else keysToCatch.remove(keycode);
    }

    @Override
    public boolean isCatchKey(int keycode) {
        return keysToCatch.contains(keycode);
    }

    @Override
    public int getMaxPointers() {
        return MAX_POINTERS;
    }

    @Override
    public int getX() {
        return touchX[0];
    }

    @Override
    public int getX(int pointer) {
        return touchX[pointer];
    }

    @Override
    public int getY() {
        return touchY[0];
    }

    @Override
    public int getY(int pointer) {
        return touchY[pointer];
    }

    @Override
    public boolean isTouched() {
        for (int i = 0; i < MAX_POINTERS; i++)
            if (touched[i]) return true;
        return false;
    }

    @Override
    public boolean isTouched(int pointer) {
        return touched[pointer];
    }

    @Override
    public boolean isKeyPressed(int key) {
        if (key == Input.Keys.ANY_KEY) {
            for (boolean pressed : pressedKeys)
                if (pressed) return true;
            return false;
        }
        return key >= 0 && key <= Input.Keys.MAX_KEYCODE && pressedKeys[key];
    }

    @Override
    public long getCurrentEventTime() {
        return currentEventTime;
    }

    @Override
    public void setInputProcessor(InputProcessor processor) {
        this.processor = processor;
    }

    @Override
    public InputProcessor getInputProcessor() {
        return processor;
    }
}
