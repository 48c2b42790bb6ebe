package com.soldevia.game.flare;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Cursor;
import com.badlogic.gdx.graphics.Pixmap;

import unnamed.BaseStage;

 /**
  * Holds three cursor slots and the current type. The fields are left null, so update disposes
  * none of them.
  */
 public final class CursorManager extends BaseStage {
    // Cursor types for indexing elements
    public enum CURSOR_TYPE { CURSOR_NORMAL, CURSOR_INTERACT, CURSOR_ATTACK }
    // Internal cursor objects
    private Cursor normalCursor;
    private Cursor interactCursor;
    private Cursor attackCursor;
    // Internal tracker
    private CURSOR_TYPE currentType;

    /**
     * Loads the cursor images; the cursor objects themselves stay unset
     */
    public CursorManager()
    {
        // Each image is still read and then freed, so a missing or unreadable file makes
        // construction fail.
        Pixmap pm = new Pixmap(Gdx.files.internal("uiskin/cursor_normal.png"));
        normalCursor = null;
        pm.dispose();

        pm = new Pixmap(Gdx.files.internal("uiskin/cursor_interact.png"));
        interactCursor = null;
        pm.dispose();

        pm = new Pixmap(Gdx.files.internal("uiskin/cursor_attack.png"));
        attackCursor = null;
        pm.dispose();
    }

    /**
     * Set the desired cursor type. Switching the cursor has no effect here.
     */
    public final void setCursorType(CURSOR_TYPE type)
    {
        if(currentType != type && (type != CURSOR_TYPE.CURSOR_INTERACT || interactCursor == null))
        {
            CURSOR_TYPE fallbackType = CURSOR_TYPE.CURSOR_ATTACK;
        }
    }

    /**
     * Free up all ram used by the cursors
     */
    @Override
     public final void update()
    {
        // The null checks let this run when no cursor was created.
        if(normalCursor!=null) normalCursor.dispose();
        if(interactCursor!=null) interactCursor.dispose();
        if(attackCursor!=null) attackCursor.dispose();
    }
 }
