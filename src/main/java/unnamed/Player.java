/*
 * Runs the user-controlled hero: the constructor reads layer draw orders and footstep sound sets
 * from data files, reset restores starting stats and builds the cooldown tables, and update is
 * called once per frame. update drives a small state machine on state.actionState, advances
 * animations, handles level-ups and death, and polls queued skill requests through useSkills.
 * transform and untransform swap the hero's stats, powers and animations with a creature's,
 * keeping a snapshot of the original in baseState. Every method reaches the map, sound, input and
 * power data through BaseStage.currentScreen. save and load write and read the same field
 * sequence. update reads the tables created in reset without null checks, so reset must run before
 * the first update.
 */
package unnamed;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.soldevia.game.flare.Animation;
import com.soldevia.game.flare.CursorManager;
import com.soldevia.game.flare.Entity;
import com.soldevia.game.flare.MapCollision;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Defines the data, graphics and states associated with the user-controlled character in the game.
 */
public final class Player extends Entity {
    /**
     * Per-layer animation sets, indexed the same way as layerAnims and layerNames. setAnimation
     * and resetAnimations walk this array's length.
     */
    AnimationSet[] layers;
    /**
     * Current animation of each layer. A null entry means that layer has no animation of the
     * current name, and it is skipped when drawing and advancing.
     */
    Animation[] layerAnims;
    Actor actor;
    boolean idleNow;
    private boolean justTransformed;
    private boolean targetActive;
    boolean mouseHeld;
    boolean awaitingHit;
    private boolean runToTarget;
    private boolean attackPending;
    private String currentSkill;
    private int skillIndex;
    private boolean stepFlag;
    private HeroStats baseState;
    private String returnMap;
    private boolean castLock;
    private final String displayName;
    /**
     * Target stored when a skill is chosen. The power animation state casts at this point when the
     * active frame is reached.
     */
    private FloatPoint skillTarget;
    /**
     * Last walkable position seen while transformed. Together with returnMap, it is where
     * untransform moves the hero if the current tile is not walkable.
     */
    private FloatPoint returnPos;
    /**
     * Where the target marker is drawn. useSkills sets it from the power's target mode.
     */
    private FloatPoint effectPos;
    /**
     * Starts at (-1, -1), which the code treats as no mouse target.
     */
    private FloatPoint mouseTarget;
    /**
     * For each of the 8 directions, the layer indices in draw order. They index layerNames and
     * layerAnims and are built by the constructor from the layers file.
     */
    private int[][] layerIndices;
    String[] layerNames;
    private Animation targetAnim;
    /**
     * Sound ids loaded by setFootstep from the matching FootstepSet. One of them is picked at
     * random for each step while running.
     */
    private long[] footstepSounds;
    private FootstepSet[] footsteps;
    String statusMessage;
    boolean dead;
    boolean transformed;
    boolean untransformFlag;
    int untransformId;
    HeroStats transformState;
    /**
     * Maps a power id to its remaining cooldown ticks. useSkills sets the value, and update lowers
     * it by one per frame, never below zero. A power is usable once its entry is missing or zero.
     */
    Hashtable<Integer, Integer> cooldowns;
    /**
     * Maps a power id to ticks left. The power animation state sets it to the animation duration,
     * and update counts it down like cooldowns.
     */
    Hashtable<Integer, Integer> rechargeTimers;
    Hashtable<Integer, Integer> castCharges;

    /**
     * Movement is requested only while idleNow is set and the effects' speed factor is exactly
     * zero. Keyboard mode then follows keyMove, and mouse mode follows whether the primary pointer
     * is pressed.
     */
    private boolean isMoveInput() {
        boolean result = false;
        TouchInputHandler input = BaseStage.currentScreen.input;
        if (!idleNow || state.effects.speedFactor != 0.0F) {
            return false;
        }
        if (!GameConfig.useMouse) {
            result = input.keyMove;
        } else if (input.pressed[0]) {
            result = true;
        }
        return result;
    }

    /**
     * In mouse mode, the cursor is converted to a map point relative to the hero, and the facing
     * is the heading between that point and the hero. In keyboard mode with a move active, the
     * facing comes from the drag origin to the cursor.
     */
    private void faceMouse() {
        TouchInputHandler input = BaseStage.currentScreen.input;
        if (GameConfig.useMouse) {
            FloatPoint pointer = Geometry.screenToMap(input.cursor.x, input.cursor.y, state.position.x, state.position.y);
            state.moveDir = Geometry.heading(pointer.x, pointer.y, state.position.x, state.position.y);
        } else if (input.keyMove) {
            state.moveDir = Geometry.directionTo(input.origin.x, input.origin.y, input.cursor.x, input.cursor.y);
        }
    }

    private void untransform() {
        GameMap map = BaseStage.currentScreen.map;
        Translator translator = BaseStage.currentScreen.translator;
        AnimationCache animations = BaseStage.currentScreen.animations;
        // The hero's own collision mark is cleared before the walkability test. It is marked again
        // after any position change below.
        map.collision.clearCell(state.position.x, state.position.y);
        if (!map.collision.isWalkable(state.position.x, state.position.y, MapCollision.MOVEMENTTYPE.MOVEMENT_NORMAL, true)) {
            statusMessage = translator.translate("Transformation expired. You have been moved back to a safe place.");
            // If the safe spot is on another map, a map change is requested with the spawn at the
            // tile centre. For example, a return x of 12.8 gives 12.5. Otherwise the hero is
            // placed on the same tile centre directly.
            if (!returnMap.equals(map.getName())) {
                map.changing = true;
                map.nextMap = returnMap;
                map.spawn.x = MathUtils.floor(returnPos.x) + 0.5f;
                map.spawn.y = MathUtils.floor(returnPos.y) + 0.5f;
                returnMap = "";
            } else {
                state.position.x = MathUtils.floor(returnPos.x) + 0.5f;
                state.position.y = MathUtils.floor(returnPos.y) + 0.5f;
            }
        }
        map.collision.markCell(state.position.x, state.position.y, false);
        state.transformed = false;
        justTransformed = true;
        state.targetName = "";
        untransformFlag = true;
        // Transform effects are cleared first. Then the effects object is replaced by the
        // snapshot's, along with powers, traits and the other saved fields.
        state.effects.clear();
        state.speed = baseState.speed;
        state.maxHp = baseState.maxHp;
        state.maxMp = baseState.maxMp;
        state.usesSkills = baseState.usesSkills;
        state.animationPath = baseState.animationPath;
        state.effects = baseState.effects;
        state.powers = baseState.powers;
        state.traits = baseState.traits;
        heroSet = animations.getOrCreate("animations/hero.fl");
        heroAnim = heroSet.getDefaultAnimation();
        state.actionState = 0;
        setAnimation("run");
        // Only the first 20 stats are copied back, the same 20 that transform raised to the higher
        // value. baseStats is restored in full.
        System.arraycopy(baseState.stats, 0, state.stats, 0, 20);
        System.arraycopy(baseState.baseStats, 0, state.baseStats, 0, baseState.baseStats.length);
        // The creature state is detached from the entity before both snapshots are disposed and
        // dropped. A later transform creates fresh ones.
        setTransformState(null);
        setFootstep(state.untransformName);
        transformState.dispose();
        transformState = null;
        baseState.dispose();
        baseState = null;
        state.recalculate();
        state.transformPending = false;
    }

    /**
     * Transforms only when targetName names a creature, is not "untransform", and the hero is not
     * already transformed. If the creature database returns a blank name, the error is logged and
     * the target is cleared. Afterwards, a non-blank target with a transform timer of zero
     * triggers untransform in the same call.
     */
    final void transform() {
        int i = 0;
        if (!Geometry.isBlank(state.targetName) && !state.targetName.equals("untransform") && !state.transformed) {
            transformState = null;
            CreatureDatabase.Entry entry = BaseStage.currentScreen.creatures.lookup(state.targetName, 0, 0);
            if (!Geometry.isBlank(entry.name)) {
                transformState = new HeroStats();
                transformState.load(entry.name);
                justTransformed = true;
                state.transformed = true;
                transformed = true;
                // The snapshot must be taken before any field below is overwritten. untransform
                // restores everything from it and then disposes it.
                baseState = new HeroStats(state);
                // Item-granted powers are dropped from the snapshot only, so they are not restored
                // by untransform.
                baseState.itemPowers.clear();
                state.speed = transformState.speed;
                state.maxHp = transformState.maxHp;
                state.maxMp = transformState.maxMp;
                state.usesSkills = transformState.usesSkills;
                state.animationPath = transformState.animationPath;
                state.powers = transformState.powers;
                state.traits = transformState.traits;
                state.effects.clear();
                heroSet = BaseStage.currentScreen.animations.getOrCreate(transformState.animationPath);
                heroAnim = heroSet.getDefaultAnimation();
                state.actionState = 0;
                // The first 20 stats take the higher of hero and creature values, and the base
                // stats take the lower. untransform copies the same 20 stats back.
                for (int stat = 0; stat < 20; stat++) {
                    // For example, a hero value of 5 and a creature value of 8 give 8 while
                    // transformed, and untransform brings back the 5.
                    state.stats[stat] = Math.max(state.stats[stat], transformState.stats[stat]);
                }
                while (i < state.baseStats.length) {
                    state.baseStats[i] = Math.min(state.baseStats[i], transformState.baseStats[i]);
                    i++;
                }
                setTransformState(transformState);
                // Passing "null" makes setFootstep load nothing, so the footstep sounds already
                // loaded stay in use while transformed.
                setFootstep("null");
                state.recalculate();
                // The position at the moment of transforming is the first safe return point.
                // update refreshes it while the hero stands on walkable ground.
                returnPos.x = state.position.x;
                returnPos.y = state.position.y;
                returnMap = BaseStage.currentScreen.map.getName();
            } else {
                Gdx.app.error("Flare Avatar", "Could not transform into creature type " + state.targetName);
                state.targetName = "";
            }
        }
        if (!Geometry.isBlank(state.targetName) && state.transformTimer == 0) {
            untransform();
        }
    }

    @Override
    public final void resetAnimations() {
        // The hero animation is reset, then each layer that currently has an animation.
        heroAnim.reset();
        for (int i = 0; i < layers.length; i++) {
            if (layerAnims[i] != null) {
                layerAnims[i].reset();
            }
        }
    }

    /**
     * Walks every queued power request in mapState. Each request that passes the action-state,
     * usability, line-of-sight, walkability and cooldown checks is started. Depending on the
     * power, it is cast immediately or through the run or power animation states. state.blocking
     * ends up true if any queued request's power has type 6, whether or not that request was used.
     */
    private void useSkills() {
        boolean blocking = false;
        GameMap map = BaseStage.currentScreen.map;
        MapState mapState = BaseStage.currentScreen.mapState;
        for (int i = 0; i < mapState.entries.size(); i++) {
            MapState.Entry request = mapState.entries.get(i);
            PowerInfo def = mapState.getPower(request.powerId);
            blocking = def.type == 6 ? true : blocking;
            // Requests with power id 0 are skipped. Others run only when no cast-end delay is
            // pending, unless the request carries the cooldown flag.
            if (request.powerId != 0 && (state.castEnd == 0 || request.cooldown)) {
                FloatPoint target = request.target;
                // A request is refused while the hero is in the hit or power animation state,
                // unless it carries the cooldown flag.
                if ((state.actionState != 5 && state.actionState != 3 || request.cooldown) && state.canUse(def, request.powerId)
                        && (!def.requiresLineOfSight || map.collision.hasLineOfSight(state.position.x, state.position.y, target.x, target.y))
                        && (!def.requiresWalkable || map.collision.isWalkable(target.x, target.y))
                        && (!cooldowns.containsKey(request.powerId) || cooldowns.get(request.powerId).intValue() <= 0)) {
                    boolean targetValid;
                    if (map.collision == null) {
                        targetValid = false;
                    } else {
                        // The point from Geometry.offset with the power's range must be open and
                        // unblocked, but only for powers that target a tile.
                        FloatPoint targetPos = Geometry.offset(mapState.getPower(request.powerId).range, state.position, target);
                        targetValid = (map.collision.isOpen(targetPos.x, targetPos.y) && !map.collision.isBlocked(targetPos.x, targetPos.y)) || !mapState.getPower(request.powerId).targetsTile;
                    }
                    if (targetValid) {
                        if (def.facesTarget && mouseTarget.x != -1.0f && mouseTarget.y != -1.0f) {
                            skillTarget.copyFrom(mouseTarget);
                        }
                        if (state.actionState != 1 && def.facesTarget) {
                            state.moveDir = Geometry.heading(target.x, target.y, state.position.x, state.position.y);
                        }
                        // Attack-style powers get a target marker position. Buffs, tile powers,
                        // types 4 and 6, and powers with target mode 0 and radius 0 do not. Mode 1
                        // with a positive range uses the ranged offset, mode 2 uses a point at
                        // melee range along the facing, and any other mode uses the target itself.
                        if (!def.buff && !def.targetsTile && def.type != 4 && def.type != 6 && (def.targetMode != 0 || def.radius != 0.0f)) {
                            if (def.targetMode == 1 && def.range > 0.0f) {
                                effectPos.copyFrom(Geometry.offset(def.range, state.position, target));
                            } else if (def.targetMode == 2) {
                                effectPos = Geometry.pointAt(state.position, state.moveDir, state.meleeRange);
                            } else {
                                effectPos.copyFrom(target);
                            }
                            if (targetAnim != null) {
                                // When a marker animation exists, it is always placed on the raw
                                // target and restarted, replacing the position chosen above.
                                effectPos.setXY(target.x, target.y);
                                targetActive = true;
                                targetAnim.reset();
                            }
                            // update shows the attack cursor while this is set and requests remain
                            // queued. It clears the flag when the queue is empty.
                            attackPending = true;
                        } else if (BaseStage.currentScreen.cursorManager != null) {
                            BaseStage.currentScreen.cursorManager.setCursorType(CursorManager.CURSOR_TYPE.CURSOR_NORMAL);
                        }
                        cooldowns.put(request.powerId, def.cooldownTime);
                        // Use mode 1 casts at once, so it does not replace the skill remembered
                        // for the power animation state.
                        if (def.useMode != 1) {
                            skillIndex = request.powerId;
                            skillTarget.setXY(target.x, target.y);
                            currentSkill = def.animationName;
                        }
                        if (def.castCount > 0) {
                            state.castCount = def.castCount;
                        }
                        if (def.castSpeed != 0.0f) {
                            state.castSpeed = def.castSpeed;
                        }
                        // Mode 1 casts now. Mode 2 enters running when the hero should first move
                        // to the target, and otherwise enters the power animation state, which
                        // casts at its active frame. Other modes cast now only for type 6 powers,
                        // entering the block state.
                        switch (def.useMode) {
                            case 1:
                                mapState.cast(request.powerId, state, target);
                                cooldowns.put(request.powerId, def.cooldownTime);
                                break;
                            case 2:
                                if (runToTarget || (GameConfig.useMouse && mouseTarget.y == -1.0f && mouseTarget.y == -1.0f && request.holdTicks > 3 && BaseStage.currentScreen.input.pressed[0])) {
                                    state.actionState = 1;
                                    break;
                                } else {
                                    state.actionState = 5;
                                    break;
                                }
                            default:
                                if (def.type == 6) {
                                    state.actionState = 2;
                                    mapState.cast(request.powerId, state, target);
                                    cooldowns.put(request.powerId, def.cooldownTime);
                                    state.statsDirty = true;
                                    break;
                                }
                                break;
                        }
                    }
                }
            }
        }
        state.blocking = blocking;
    }

    /**
     * The target is always stored. In mouse mode with the button held, the hero runs toward it
     * when it lies beyond melee range. For example, with a melee range of 1.5 and a distance of 4,
     * runToTarget becomes true and the state switches to running.
     */
    final void setMouse(float x, float y) {
        mouseTarget.setXY(x, y);
        if (GameConfig.useMouse && mouseHeld && x != -1.0f && mouseTarget.y != -1.0f) {
            boolean far;
            if (Geometry.distance(state.position, mouseTarget) > state.meleeRange) {
                far = true;
            } else {
                far = false;
            }
            runToTarget = far;
            if (far) {
                state.actionState = 1;
            }
        }
    }

    /**
     * Fills two draw lists. The target marker goes into markers at layer 0. The hero goes into
     * list as one frame when transformed or without layers, or as one frame per layer in this
     * direction's order. Layer numbers start at 1 so that layer 0 stays behind the hero for
     * effects.
     */
    final void collect(ArrayList<AnimationFrame> list, ArrayList<AnimationFrame> markers) {
        if (targetAnim != null && targetActive) {
            AnimationFrame marker = targetAnim.getFrameRect(0);
            marker.layer = 0;
            marker.setPosition(effectPos);
            markers.add(marker);
        }
        if (state.transformed || layerAnims == null) {
            AnimationFrame drawable = heroAnim.getFrameRect(state.moveDir);
            drawable.setPosition(state.position);
            list.add(drawable);
        } else {
            for (int i = 0; i < layerIndices[state.moveDir].length; i++) {
                int layer = layerIndices[state.moveDir][i];
                if (layerAnims[layer] != null) {
                    AnimationFrame layerFrame = layerAnims[layer].getFrameRect(state.moveDir);
                    layerFrame.layer = i + 1;
                    layerFrame.setPosition(state.position);
                    list.add(layerFrame);
                }
            }
        }
        Iterator<ActiveEffects.Entry> it = state.effects.entries.iterator();
        while (it.hasNext()) {
            ActiveEffects.Entry next = it.next();
            // Only effects with an animation that has not finished its single play are drawn.
            if (next.animation != null && !next.animation.isPlayOnceFinished()) {
                AnimationFrame effectFrame = next.animation.getFrameRect(0);
                if (next.drawOnTop) {
                    // Effects drawn on top go one layer above the last hero layer. For example,
                    // with four layers in this direction the effect gets layer 5.
                    effectFrame.layer = layerIndices[state.moveDir].length + 1;
                } else {
                    effectFrame.layer = 0;
                }
                effectFrame.setPosition(state.position);
                list.add(effectFrame);
            }
        }
    }

    /**
     * Reads fields in exactly the order save writes them. The number of primary stats comes from
     * GameConfig.attributes, so that list must be the same size when saving and loading.
     */
    public final void load(DataInputStream stream) throws IOException {
        int i = 0;
        state.name = stream.readUTF();
        state.title = stream.readUTF();
        state.guild = stream.readUTF();
        state.motto = stream.readUTF();
        state.level = stream.readInt();
        state.appearance = stream.readUTF();
        state.characterClass = stream.readUTF();
        state.hp = stream.readInt();
        state.mp = stream.readInt();
        state.xp = stream.readLong();
        for (int stat = 0; stat < GameConfig.attributes.size(); stat++) {
            state.primaryStats[stat] = stream.readInt();
            // An out-of-range stored value is logged and replaced with zero instead of rejecting
            // the file.
            if (state.primaryStats[stat] < 0 || state.primaryStats[stat] > state.maxPrimaryStat) {
                Gdx.app.error("Empyrean", "Avatar, Some basic stats are out of bounds, setting to zero");
                state.primaryStats[stat] = 0;
            }
        }
        String transformName = stream.readUTF();
        // A stored "0" means no transform. For a stored creature, the timer is set to -1 and a
        // persistence flag follows, which save writes only in that case.
        if (transformName.equals("0")) {
            state.targetName = "";
        } else {
            state.targetName = transformName;
            state.transformTimer = -1;
            state.transformPersistent = stream.readBoolean();
        }
        // A count followed by that many power ids. The power list is replaced, not merged.
        int powerCount = stream.readInt();
        state.powers = new ArrayList<>(powerCount);
        while (i < powerCount) {
            state.powers.add(Integer.valueOf(stream.readInt()));
            i++;
        }
    }

    public final void save(DataOutputStream stream) throws IOException {
        int i = 0;
        stream.writeUTF(state.name);
        stream.writeUTF(state.title);
        stream.writeUTF(state.guild);
        stream.writeUTF(state.motto);
        stream.writeInt(state.level);
        stream.writeUTF(state.appearance);
        stream.writeUTF(state.characterClass);
        stream.writeInt(state.hp);
        stream.writeInt(state.mp);
        stream.writeLong(state.xp);
        for (int stat = 0; stat < GameConfig.attributes.size(); stat++) {
            stream.writeInt(state.primaryStats[stat]);
        }
        // A transform is written only when the target is not "untransform" and the timer is -1.
        // Every other case is stored as "0" with no persistence flag, which matches load.
        if (state.targetName.equals("untransform") || state.transformTimer != -1) {
            stream.writeUTF("0");
        } else {
            stream.writeUTF(state.targetName);
            stream.writeBoolean(state.transformPersistent);
        }
        // While transformed with a snapshot, the pre-transform power list is written, so the
        // creature's powers are not saved.
        ArrayList<Integer> list = (state.transformed && baseState != null) ? baseState.powers : state.powers;
        stream.writeInt(list.size());
        while (i < list.size()) {
            stream.writeInt(list.get(i).intValue());
            i++;
        }
    }

    @Override
    public final void setAnimation(String name) {
        // Nothing changes when the requested name is already the hero's animation. Otherwise each
        // layer takes its own animation of the same name, or null when the layer has no set.
        if (!name.equals(heroAnim.name)) {
            super.setAnimation(name);
            for (int i = 0; i < layers.length; i++) {
                this.layerAnims[i] = null;
                if (this.layers[i] != null) {
                    this.layerAnims[i] = this.layers[i].getAnimation(name);
                } else {
                    this.layerAnims[i] = null;
                }
            }
        }
    }

    @Override
    public final void onEvent(int event) {
    }

    /**
     * A blank id falls back to untransformName. The id "null" loads nothing and leaves the current
     * sounds. Otherwise the first set with a matching name is loaded, each sound path becoming a
     * sound id. If no set matches, an error is logged and the previous sounds stay.
     */
    final void setFootstep(String id) {
        int i = 0;
        String footstepName = state.untransformName;
        if (!Geometry.isBlank(id)) {
            footstepName = id;
        }
        if (!Geometry.isBlank(footstepName) && !id.equals("null")) {
            for (FootstepSet set : footsteps) {
                if (set.name.equals(footstepName)) {
                    footstepSounds = new long[set.sounds.size];
                    for (; i < footstepSounds.length; i++) {
                        footstepSounds[i] = BaseStage.currentScreen.soundManager.loadSound(set.sounds.get(i));
                    }
                    return;
                }
            }
            Gdx.app.error("Flare Avatar", "Could not find footstep sounds for " + footstepName);
        }
    }

    public final void update(boolean inputEnabled, boolean overInterface) {
        int pollSkills = 1;
        SoundManager sound = BaseStage.currentScreen.soundManager;
        TouchInputHandler input = BaseStage.currentScreen.input;
        // The hero's cell is unmarked at the start of the frame and marked again near the end,
        // after movement.
        BaseStage.currentScreen.map.collision.clearCell(state.position.x, state.position.y);
        // The hero is registered with the map state when alive, or marked dead by effects, unless
        // a hit is awaited or a transform happened in the previous update.
        if ((state.hp > 0 || state.effects.dead) && !awaitingHit && !justTransformed) {
            BaseStage.currentScreen.mapState.add(state);
        }
        // justTransformed lasts a single update: it suppresses registration once and is then
        // cleared.
        if (justTransformed) {
            justTransformed = false;
        }
        if (state.effects.pendingDeath && !state.blocking) {
            state.actionState = 0;
            state.effects.pendingDeath = false;
            ActiveEffects effects = state.effects;
            int size = effects.entries.size();
            // Scanning from the end lets entries be removed without shifting entries not yet
            // visited. Only entries whose ticks are exactly zero are removed.
            while (size > 0) {
                ActiveEffects.Entry entry = effects.entries.get(size - 1);
                if (entry.ticks >= 0 && entry.ticks == 0) {
                    effects.entries.remove(size - 1);
                }
                size--;
            }
            state.statsDirty = true;
        }
        state.update();
        if (state.hp <= 0 && state.effects.revive) {
            state.hp = state.reviveHp[0];
            state.moving = true;
            state.dying = false;
            state.actionState = 0;
        }
        // At most one level is gained per update. For example, at level 3 with enough xp for
        // levels 4 and 5, the hero reaches 4 this frame and 5 on the next.
        if (state.level < state.levelXp.length && state.xp >= state.levelXp[state.level]) {
            state.level++;
            BaseStage.currentScreen.hud.character.open();
            BaseStage.currentScreen.hud.powers.open();
            statusMessage = BaseStage.currentScreen.translator.translate("Congratulations, you have reached level %d!", Integer.valueOf(state.level));
            if (state.level < state.maxAttributeLevel) {
                statusMessage += " " + BaseStage.currentScreen.translator.translate("You may increase one attribute through the Character Menu.");
            }
            state.refresh();
            sound.playSound(levelUpSound);
            // A level-up during the die state returns the hero to stance.
            if (state.actionState == 4) {
                state.actionState = 0;
            }
        }
        // Only an hp of exactly zero enters the die state.
        if (state.hp == 0 && state.actionState != 4) {
            state.effects.dead = true;
            state.actionState = 4;
        }
        if (!input.pressed[0]) {
            stepFlag = false;
            runToTarget = false;
        }
        // clickPending stays set while a pressed button has not been handled, and is cleared once
        // both buttons are released.
        if (!input.pressed[0] && !input.pressed[1]) {
            state.clickPending = false;
        } else if ((input.pressed[0] && !input.handled[0]) || (input.pressed[1] && !input.handled[1])) {
            state.clickPending = true;
        }
        heroAnim.advance();
        if (layerAnims != null) {
            for (Animation animation : layerAnims) {
                if (animation != null) {
                    animation.advance();
                }
            }
        }
        // The target marker hides and rewinds after completing one loop.
        if (targetAnim != null && targetAnim.loopCount > 0) {
            targetActive = false;
            targetAnim.reset();
        }
        if (targetAnim != null && targetActive) {
            targetAnim.advance();
        }
        if (BaseStage.currentScreen.mapState.entries.size() == 0) {
            attackPending = false;
        } else if (BaseStage.currentScreen.cursorManager != null && attackPending) {
            BaseStage.currentScreen.cursorManager.setCursorType(CursorManager.CURSOR_TYPE.CURSOR_ATTACK);
        }
        // While transformed, each walkable position becomes the new safe return point for
        // untransform.
        if (state.transformed && BaseStage.currentScreen.map.collision.isWalkable(state.position.x, state.position.y, MapCollision.MOVEMENTTYPE.MOVEMENT_NORMAL, true)) {
            returnPos.x = state.position.x;
            returnPos.y = state.position.y;
            returnMap = BaseStage.currentScreen.map.getName();
        }
        // 0 stance, 1 run, 2 block, 3 hit, 4 die, 5 power animation
        switch (state.actionState) {
            case 0: {
                setAnimation("stance");
                boolean canAct;
                if (GameConfig.useMouse) {
                    // In mouse mode, the hero acts only with input enabled, no interface under the
                    // pointer, and no cast lock. The pointer must also be unhandled, or held since
                    // the step this state started. pollSkills is cleared whenever canAct holds.
                    canAct = inputEnabled && (!input.handled[0] || stepFlag) && !castLock && !overInterface;
                    pollSkills = canAct ? 0 : 1;
                } else {
                    pollSkills = 1;
                    canAct = true;
                }
                if (canAct) {
                    faceMouse();
                }
                if (isMoveInput() && canAct) {
                    // The press is marked handled, and stepFlag keeps canAct true while the same
                    // press continues.
                    if (input.pressed[0]) {
                        input.handled[0] = true;
                        stepFlag = true;
                    }
                    if (move()) {
                        state.actionState = 1;
                    }
                }
                // Releasing the pointer frees it for new clicks and lifts the cast lock set during
                // a power animation.
                if (!input.pressed[0]) {
                    input.handled[0] = false;
                    castLock = false;
                    break;
                }
                break;
            }
            case 1:
                setAnimation("run");
                // A random sound is picked each frame, but it plays only on the animation's first
                // frame or its active frame.
                if (footstepSounds.length > 0) {
                    int stepIndex = Geometry.randomIndex(footstepSounds.length);
                    if (heroAnim.isAtStart() || heroAnim.isActiveFrameReached()) {
                        sound.playSound(footstepSounds[stepIndex]);
                    }
                }
                if (GameConfig.useMouse && inputEnabled && !input.handled[0]) {
                    pollSkills = 0;
                }
                // When running toward a mouse target, the hero faces that target. Otherwise it
                // faces the pointer or the drag direction.
                if (runToTarget && GameConfig.useMouse) {
                    state.moveDir = Geometry.heading(mouseTarget.x, mouseTarget.y, state.position.x, state.position.y);
                } else {
                    faceMouse();
                }
                // Running stops when move input ends, when move fails, or when the animation is no
                // longer "run".
                if (!isMoveInput()) {
                    state.actionState = 0;
                    break;
                } else if (!move()) {
                    state.actionState = 0;
                    break;
                } else if (!heroAnim.name.equals("run")) {
                    state.actionState = 0;
                    break;
                }
                break;
            case 2:
                setAnimation("block");
                // Blocking lasts only until the next skill poll, which sets the flag again from
                // the queued requests.
                state.blocking = false;
                break;
            case 3:
                setAnimation("hit");
                if (heroAnim.isAtStart()) {
                    // hitFlag is raised on the hit animation's first frame. The state returns to
                    // stance once the animation has looped or was replaced.
                    state.effects.hitFlag = true;
                }
                if (heroAnim.loopCount <= 0 && heroAnim.name.equals("hit")) {
                    break;
                }
                state.actionState = 0;
                break;
            case 4:
                // The dying sequence runs only while effects.dead is false. A transformed hero is
                // untransformed first, with the timer forced to zero. Skills are never polled in
                // this state.
                if (!state.effects.dead) {
                    if (state.transformed) {
                        state.transformTimer = 0;
                        untransform();
                    }
                    setAnimation("die");
                    // On the first frame of the die animation, effects and both timer tables are
                    // cleared, dead is set, and the death sound plays.
                    if (!state.dying && heroAnim.isAtStart() && heroAnim.loopCount <= 0) {
                        state.effects.clear();
                        cooldowns.clear();
                        rechargeTimers.clear();
                        dead = true;
                        playEntitySound(ENTITY_SOUND.DIE);
                        if (input.pressed[0]) {
                            input.handled[0] = true;
                        }
                    }
                    if (heroAnim.loopCount > 0 || !heroAnim.name.equals("die")) {
                        state.dying = true;
                    }
                }
                pollSkills = 0;
                break;
            case 5:
                setAnimation(currentSkill);
                if (heroAnim.isAtStart()) {
                    // The playback speed is the effects' percent for this skill times the power's
                    // animation speed, divided by 100. For example, 120 and 1.0 give 1.2.
                    float speed = state.effects.getSpeedPercent(currentSkill) * BaseStage.currentScreen.mapState.getPower(skillIndex).animationSpeed / 100.0f;
                    heroAnim.setSpeed(speed);
                    playPowerSound(currentSkill);
                    int frames = heroAnim.getDuration();
                    // Both tables are keyed by the skill and start at the animation's duration in
                    // frames.
                    castCharges.put(Integer.valueOf(skillIndex), Integer.valueOf(frames));
                    rechargeTimers.put(Integer.valueOf(skillIndex), Integer.valueOf(frames));
                    if (!(mouseTarget.y == -1.0f && mouseTarget.y == -1.0f)) {
                        state.moveDir = Geometry.heading(mouseTarget.x, mouseTarget.y, state.position.x, state.position.y);
                    }
                }
                // The cell is marked before casting, and the cast happens once the active frame is
                // reached while not already casting.
                if (heroAnim.isActiveFrameReached() && !state.casting) {
                    BaseStage.currentScreen.map.collision.markCell(state.position.x, state.position.y, false);
                    BaseStage.currentScreen.mapState.cast(skillIndex, state, skillTarget);
                }
                if (GameConfig.useMouse) {
                    castLock = true;
                }
                // The state ends when the animation reaches its end with no casts left, or when
                // another animation has replaced it. The cast-end delay then restarts from its
                // base value.
                if ((heroAnim.isAtEnd() && state.castCount == 0) || !heroAnim.name.equals(currentSkill)) {
                    state.actionState = 0;
                    state.castEnd = state.castEndBase;
                    pollSkills = 0;
                }
                break;
            default:
                break;
        }
        // Skills are polled only if no case cleared pollSkills and the hero is not running toward a mouse
        // target.
        if (!(pollSkills == 0 || runToTarget)) {
            useSkills();
        }
        BaseStage.currentScreen.soundManager.setListener(state.position);
        BaseStage.currentScreen.map.updatePos(state.position);
        // Each cooldown drops by one per update and stays at zero. For example, 3 becomes 2, 1, 0,
        // 0.
        for (Integer powerId : cooldowns.keySet()) {
            int left = Math.max(cooldowns.get(powerId).intValue() - 1, 0);
            cooldowns.put(powerId, Integer.valueOf(left));
        }
        for (Integer powerId : rechargeTimers.keySet()) {
            int left = Math.max(rechargeTimers.get(powerId).intValue() - 1, 0);
            rechargeTimers.put(powerId, Integer.valueOf(left));
        }
        BaseStage.currentScreen.map.collision.markCell(state.position.x, state.position.y, false);
        if (state.castCount == 0 && state.casting) {
            state.casting = false;
        }
        // castSpeed, set by useSkills from a power, applies only during the power animation state.
        if (state.actionState != 5 && state.castSpeed != 0.0f) {
            state.castSpeed = 0.0f;
        }
    }

    /**
     * One named set of footstep sound paths, read from the step sounds file.
     */
    final class FootstepSet {
        public String name = "";
        public Array<String> sounds = new Array<>();
    }

    final class TextPair {
        public String first = "";
        public String second = "";

        public TextPair() {
        }
    }

    public Player() {
        displayName = "Flare Avatar";
        skillTarget = new FloatPoint();
        returnPos = new FloatPoint();
        effectPos = new FloatPoint();
        // (-1, -1) marks no mouse target until setMouse stores one.
        mouseTarget = new FloatPoint(-1.0f, -1.0f);
        state = new HeroStats();
        AnimationCache animations = BaseStage.currentScreen.animations;
        heroSet = animations.getOrCreate("animations/hero.fl");
        heroAnim = heroSet.getDefaultAnimation();
        // A hit duration of -1 is taken from the hero's "hit" animation.
        if (state.hitDuration == -1) {
            Animation animation = heroSet.getAnimation("hit");
            state.hitDuration = animation.getDuration();
            animation.update();
        }
        // Each "layer" line gives a direction and then layer names. Each name is added to the name
        // list once, and its index is appended to that direction's order. For example, "layer 0
        // head body" and "layer 1 body head" give the names [head, body], direction 0 as [0, 1]
        // and direction 1 as [1, 0].
        layerIndices = new int[8][];
        Array<String> layerNamesList = new Array<>();
        FlareTextReader layersReader = new FlareTextReader();
        if (layersReader.open("engine/hero_layers.fl", "Could not open text file")) {
            Array<Array<Integer>> dirLists = new Array<>(8);
            for (int direction = 0; direction < 8; direction++) {
                dirLists.add(new Array<>());
            }
            while (layersReader.next()) {
                if (layersReader.key.equals("layer")) {
                    int direction = Integer.parseInt(layersReader.readWord());
                    // An out-of-range direction is logged.
                    if (direction > 7) {
                        Gdx.app.error("Avatar", "Hero layer direction must be in range [0,7]");
                    }
                    String layerName;
                    while (true) {
                        layerName = layersReader.readWord();
                        if (Geometry.isBlank(layerName)) {
                            break;
                        }
                        int index;
                        // A linear search for an existing name. An index equal to the list size
                        // means the name is new.
                        for (index = 0; index < layerNamesList.size && !layerName.equals(layerNamesList.get(index)); index++) {
                        }
                        if (index == layerNamesList.size) {
                            layerNamesList.add(layerName);
                        }
                        dirLists.get(direction).add(index);
                    }
                } else {
                    Gdx.app.error("Flare Avatar", "'" + layersReader.key + "' is not a valid key.");
                }
            }
            layersReader.close();
            for (int direction = 0; direction < 8; direction++) {
                layerIndices[direction] = new int[dirLists.get(direction).size];
                for (int i = 0; i < dirLists.get(direction).size; i++) {
                    layerIndices[direction][i] = dirLists.get(direction).get(i);
                }
            }
            layerNames = layerNamesList.toArray(String.class);
            dirLists.clear();
            layerNamesList.clear();
        }
        // The target marker exists only when the constant enables it. Elsewhere, a null targetAnim
        // skips the marker.
        if (Constants.showTargetMarker) {
            targetAnim = animations.getOrCreate("animations/target.fl").getDefaultAnimation();
        }
        FlareTextReader stepsReader = new FlareTextReader();
        if (stepsReader.open("items/step_sounds.fl", "Could not open text file")) {
            Array<FootstepSet> stepList = new Array<>();
            FootstepSet set = null;
            while (stepsReader.next()) {
                // An "id" key starts a new set. Each later "step" adds a sound path to the most
                // recent set, and steps read before any id are ignored.
                if (stepsReader.key.equals("id")) {
                    set = new FootstepSet();
                    set.name = stepsReader.value;
                    stepList.add(set);
                }
                if (stepList.size != 0 && stepsReader.key.equals("step")) {
                    set.sounds.add(stepsReader.value);
                }
            }
            stepsReader.close();
            footsteps = new FootstepSet[stepList.size];
            for (int i = 0; i < stepList.size; i++) {
                footsteps[i] = stepList.get(i);
            }
            stepList.clear();
        }
        // Footsteps start from the untransformed name, as after untransform.
        setFootstep(state.untransformName);
    }

    public final void reset() {
        int powerId = 0;
        // The position moves only when the map defines a start position. Otherwise the current
        // position is kept.
        if (BaseStage.currentScreen.map.hasStartPos) {
            state.position.x = BaseStage.currentScreen.map.startPos.x;
            state.position.y = BaseStage.currentScreen.map.startPos.y;
        }
        skillIndex = 0;
        castLock = false;
        state.needsRefresh = true;
        state.usesSkills = true;
        state.level = 1;
        state.xp = 0;
        // Powers are rebuilt as a new list from the shared starting powers, and every primary stat
        // goes back to 1 with no added points.
        state.powers = new ArrayList<>(HeroStats.startPowers);
        for (int stat = 0; stat < GameConfig.attributes.size(); stat++) {
            state.primaryStats[stat] = 1;
            state.primaryAdded[stat] = 0;
        }
        state.speed = 0.2f;
        state.refresh();
        statusMessage = "";
        awaitingHit = false;
        state.castEnd = 0;
        justTransformed = false;
        transformed = false;
        untransformFlag = false;
        MapState mapState = BaseStage.currentScreen.mapState;
        Iterator<Integer> it = mapState.definitions.keySet().iterator();
        // Finds the first power, in the definitions' key iteration order, that untransforms and
        // needs no item. Its id becomes untransformId, or 0 if none matches.
        while (true) {
            if (it.hasNext()) {
                powerId = it.next().intValue();
                if (mapState.getPower(powerId) != null && mapState.getPower(powerId).transformName.equals("untransform") && mapState.getPower(powerId).requiredItem == -1) {
                    break;
                }
            } else {
                powerId = 0;
                break;
            }
        }
        untransformId = powerId;
        // New tables drop every cooldown and timer from a previous run. update reads these tables
        // every frame.
        cooldowns = new Hashtable<>();
        castCharges = new Hashtable<>();
        rechargeTimers = new Hashtable<>();
    }
}
