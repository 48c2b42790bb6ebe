/*
 * Loads the power definitions at construction, then resolves power use each frame against the
 * creatures registered through add. cast charges mana and repeats apply once per queued cast,
 * while trigger runs apply at no cost. apply picks one outcome: a transformation request, a
 * self-buff or area damage. hasTarget picks targets from the same list. update must run at frame
 * end: it ages the queued entries and empties the target list, so creatures must call add again
 * before the next casts or they cannot be hit.
 */
package unnamed;

import com.badlogic.gdx.Gdx;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The powers: their definitions, the queue of power requests (filled by the hotkeys, used by the
 * hero), and the creatures a power can hit this frame.
 */
public final class MapState extends BaseStage {

    /** A request to use a power on a target. */
    public final class Entry {
        public int slot;
        public int powerId;
        public FloatPoint target = new FloatPoint();
        /** An instant power: it fires at once and is not held back by a running power. */
        public boolean cooldown;
        /** Frames the request has been held. */
        public int holdTicks;
    }

    /**
     * update only ages these; nothing in this class adds or removes entries.
     */
    public final ArrayList<Entry> entries = new ArrayList<>();
    /**
     * Keyed by the id given in each section; a repeated id replaces the earlier definition.
     */
    public final HashMap<Integer, PowerInfo> definitions = new HashMap<>();
    /** The creatures on the map this frame; each adds itself while alive. */
    private final ArrayList<HeroStats> targets = new ArrayList<>();

    /** Reads powers/powers.fl: one [power] section each, starting with its id. */
    public MapState() {
        final FlareTextReader reader = new FlareTextReader();
        if (!reader.open("powers/powers.fl", "Could not open text file")) {
            return;
        }
        PowerInfo power = null;
        while (reader.next()) {
            // A fresh PowerInfo starts at each new section and at the first key, but it is stored
            // only when its id key appears. A section without an id is parsed and discarded, while
            // keys before the id still land in the stored object.
            if (reader.isNewSection || power == null) {
                power = new PowerInfo();
            }
            final String value = reader.value;
            switch (reader.key) {
                case "id": definitions.put(Integer.parseInt(value), power); break;
                case "name": power.name = value; break;
                case "description": power.description = value; break;
                case "icon": power.icon = value; break;
                case "type": power.type = Integer.parseInt(value); break;
                case "use_mode": power.useMode = Integer.parseInt(value); break;
                case "target_mode": power.targetMode = Integer.parseInt(value); break;
                case "activation": power.activation = Integer.parseInt(value); break;
                // Durations go through Geometry.parseDuration; for duration, the literal -1 is
                // kept as -1 without parsing.
                case "cooldown": power.cooldownTime = Geometry.parseDuration(value); break;
                case "range": power.range = Float.parseFloat(value); break;
                case "radius": power.radius = Float.parseFloat(value); break;
                case "animation": power.animationName = value; break;
                case "animation_speed": power.animationSpeed = Integer.parseInt(value); break;
                case "cast_count": power.castCount = Integer.parseInt(value); break;
                case "cast_speed": power.castSpeed = Float.parseFloat(value); break;
                case "transform": power.transformName = value; break;
                case "requires_item": power.requiredItem = Integer.parseInt(value); break;
                case "requires_los": power.requiresLineOfSight = Boolean.parseBoolean(value); break;
                case "requires_walkable": power.requiresWalkable = Boolean.parseBoolean(value); break;
                case "faces_target": power.facesTarget = Boolean.parseBoolean(value); break;
                case "buff": power.buff = Boolean.parseBoolean(value); break;
                case "targets_tile": power.targetsTile = Boolean.parseBoolean(value); break;
                case "friendly": power.friendly = Boolean.parseBoolean(value); break;
                case "aim_high": power.aimHigh = Boolean.parseBoolean(value); break;
                case "needs_target": power.needsTarget = Boolean.parseBoolean(value); break;
                case "hidden": power.hidden = Boolean.parseBoolean(value); break;
                case "repeatable": power.repeatable = Boolean.parseBoolean(value); break;
                case "mp_cost": power.mpCost = Integer.parseInt(value); break;
                case "damage": power.damage = Integer.parseInt(value); break;
                case "duration": power.duration = value.equals("-1") ? -1 : Geometry.parseDuration(value); break;
                case "effect":
                    // The two words of the value are the effect key and its amount; a non-numeric
                    // amount throws.
                    power.effectKey = reader.readWord();
                    power.effectAmount = Integer.parseInt(reader.readWord());
                    break;
                default:
                    // Unknown keys are logged and skipped; reading continues.
                    Gdx.app.error("MapState", "'" + reader.key + "' is not a valid key.");
                    break;
            }
        }
        reader.close();
    }

    public PowerInfo getPower(int id) {
        // Returns null for an unknown id; cast and apply dereference the result at once, so they
        // need a loaded id.
        return definitions.get(id);
    }

    /** Adds a creature that powers can hit this frame. */
    public void add(HeroStats creature) {
        // The check keeps a creature from being listed twice in a frame, so it is hit once per
        // apply even if it calls add repeatedly.
        if (!targets.contains(creature)) {
            targets.add(creature);
        }
    }

    /**
     * Uses the power: its mp cost, then a transformation, a buff on the caster, or damage to the
     * hostile creatures within its radius of the target (at least the target's own tile). A power
     * with several casts fires them all. The hero gains the xp of a creature it kills.
     */
    public void cast(int id, HeroStats caster, FloatPoint target) {
        // The cost is clamped so mp never drops below 0, and the power still fires: 5 mp and a
        // cost of 8 leaves 0.
        caster.mp = Math.max(0, caster.mp - getPower(id).mpCost);
        caster.casting = true;
        // castCount is consumed: 0 or less means one cast, 3 means three applies on the same
        // target. It is then reset, so the next cast starts at one again.
        final int casts = Math.max(1, caster.castCount);
        caster.castCount = 0;
        for (int n = 0; n < casts; n++) {
            apply(id, caster, target);
        }
    }

    /** Fires an item's power on the hero, without cost. */
    public void trigger(HeroStats creature, int id) {
        // Targets the creature's own position and skips the mp cost, the casting flag and
        // castCount.
        apply(id, creature, creature.position);
    }

    private void apply(int id, HeroStats caster, FloatPoint target) {
        final PowerInfo power = getPower(id);
        // A transformation takes priority over buff and damage. untransform sets a zero timer, any
        // other form uses the power's duration, and transformPending only flags the change.
        if (!Geometry.isBlank(power.transformName)) {
            caster.targetName = power.transformName;
            caster.transformTimer = power.transformName.equals("untransform") ? 0 : power.duration;
            caster.transformPending = true;
            return;
        }
        if (power.buff) {
            final StatModifier modifier = new StatModifier();
            modifier.key = power.effectKey;
            modifier.label = power.effectKey;
            // Adds the power's effect key with its amount and duration; statsDirty flags the
            // caster's stats for recomputation.
            caster.effects.add(modifier, id, power.effectAmount, false, power.duration, 0, 1);
            caster.statsDirty = true;
            return;
        }
        // A radius of 0 becomes 0.5, so a creature 0.4 from the target is hit and one 0.6 away is
        // not.
        final float radius = Math.max(power.radius, 0.5f);
        for (HeroStats creature : targets) {
            if (creature != caster && creature.enemy != caster.enemy && creature.alive
                    && Geometry.distance(creature.position, target) <= radius) {
                // hp is clamped at 0, and recalculate runs before alive is read, so the branch
                // below sees the creature's updated state.
                creature.hp = Math.max(0, creature.hp - power.damage);
                creature.recalculate();
                if (creature.alive) {
                    // Survivors go to action state 3. A kill awards its xp only when the caster is
                    // the player's stats, so kills by other creatures give no xp.
                    creature.actionState = 3;
                } else if (caster == currentScreen.player.state) {
                    caster.xp += creature.xp;
                }
            }
        }
    }

    /**
     * Looks for the nearest living creature within the power's range: an ally of stats (friendly)
     * or a hostile one. It is kept as stats.allyTarget or stats.enemyTarget.
     */
    public static boolean hasTarget(PowerInfo power, HeroStats stats, boolean friendly) {
        HeroStats found = null;
        // The power's range starts as the limit, so only creatures in range qualify; because the
        // test is <=, a tie goes to the later creature in the list.
        float nearest = power.range;
        for (HeroStats creature : currentScreen.mapState.targets) {
            // Comparing the two enemy flags with friendly selects same-side creatures when
            // friendly is true and other-side ones when it is false.
            if (creature != stats && creature.alive && (creature.enemy == stats.enemy) == friendly) {
                final float distance = Geometry.distance(creature.position, stats.position);
                if (distance <= nearest) {
                    nearest = distance;
                    found = creature;
                }
            }
        }
        // The field is written even on a miss, so a failed search sets the previous target to
        // null.
        if (friendly) {
            stats.allyTarget = found;
        } else {
            stats.enemyTarget = found;
        }
        return found != null;
    }

    /** Ends the frame: held requests count on, and the creatures add themselves again. */
    @Override
    public void update() {
        for (Entry entry : entries) {
            entry.holdTicks++;
        }
        // Until creatures add themselves again, hasTarget and apply see an empty list.
        targets.clear();
    }
}
