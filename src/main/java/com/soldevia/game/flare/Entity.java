/*
 * Gives creatures their looks from an animation set and their sounds from a stat block. The sound
 * for an event name is looked up in the sounds map of the current form, or of the creature's own
 * state when no form is set, and is played through the current screen's sound manager. move()
 * steps along moveDir by speed and checks the point it reaches against the collision grid as the
 * hero would, without marking or clearing any cell.
 */
package com.soldevia.game.flare;

import unnamed.AnimationSet;
import unnamed.BaseStage;
import unnamed.Creature;
import unnamed.FloatPoint;
import unnamed.Geometry;
import unnamed.HeroStats;
import unnamed.SoundManager;

/**
 * A creature drawn from an animation set, with its sounds, that walks on the collision grid.
 */
public abstract class Entity extends Creature {
    public enum ENTITY_SOUND { DIE }

    protected AnimationSet heroSet;
    protected Animation heroAnim;
    /** The level-up sound. */
    protected long levelUpSound;
    /** The form whose sounds play; null for the entity's own stat block. */
    private HeroStats form;

    protected Entity() {
        // Loaded when each entity is constructed, so BaseStage.currentScreen and its sound manager
        // must exist before any entity is created.
        levelUpSound = BaseStage.currentScreen.soundManager.loadSound("soundfx/level_up.ogg");
    }

    /** Switches to the named animation of the set and frees the previous one. */
    public void setAnimation(String name) {
        final Animation previous = heroAnim;
        heroAnim = heroSet.getAnimation(name);
        previous.update();
    }

    public void resetAnimations() {
        heroAnim.reset();
    }

    public abstract void onEvent(int event);

    /** Plays the sounds of the given form from now on, or the own ones again for null. */
    protected void setTransformState(HeroStats form) {
        this.form = form;
    }

    protected void playEntitySound(ENTITY_SOUND sound) {
        playSound(sound.name().toLowerCase());
    }

    /** Plays the sound of a power animation, if the form has one. */
    protected void playPowerSound(String animationName) {
        playSound(animationName);
    }

    private void playSound(String event) {
        // A key missing from the map gives null and plays nothing. For example, DIE is looked up
        // as "die", so a form without a "die" entry stays silent.
        final String file = (form == null ? state : form).sounds.get(event);
        if (file != null) {
            final SoundManager sounds = BaseStage.currentScreen.soundManager;
            sounds.playSound(sounds.loadSound(file));
        }
    }

    /** Steps by the speed in the facing direction; false when the tile there is not walkable. */
    protected boolean move() {
        final FloatPoint next = Geometry.pointAt(state.position, state.moveDir, state.speed);
        if (!BaseStage.currentScreen.map.collision.isWalkable(next.x, next.y, MapCollision.MOVEMENTTYPE.MOVEMENT_NORMAL, true)) {
            return false;
        }
        state.position.copyFrom(next);
        return true;
    }
}
