/*
 * Holds the stat block of the hero, its transformations and the map actors, plus game rules that
 * all blocks share. The first constructor loads engine/stats.fl into static tables once, and load
 * reads a creature file into the fields. refresh rebuilds the 20 stats from the shared per-level
 * rules, attribute points and effect bonuses; update runs each frame to count down timers,
 * regenerate hp and mp and detect a revive. Stats 0 and 2 give maxHp and maxMp, and stats 1 and 3
 * give the hp and mp regained per minute. The copy constructor snapshots identity, stats,
 * position, effects and lists, but leaves the transformation, cast, target and actor fields at
 * their defaults.
 */
package unnamed;

import com.badlogic.gdx.Gdx;
import com.soldevia.game.flare.MapCollision;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * The stat block of a creature: the hero's stats, and those of the creatures it can transform into
 * and of the actors on the map. The 20 stats follow the order of StatDefs.keys.
 */
public final class HeroStats {
    /** Game rules read once from engine/stats.fl. */
    private static long[] xpTable;
    /**
     * For stat i, statBase[i] + statPerLevel[i] * (level - 1) is its value before attributes and
     * effects; i follows StatDefs.keys.
     */
    private static int[] statBase;
    private static int[] statPerLevel;
    /** For each primary attribute: the stat index it raises (-1 none) and by how much per point. */
    private static int[] attributeStat;
    private static int[] attributeAmount;
    /**
     * Copied into each new block's maxPrimaryStat; stays 0 when stats.fl has no max_primary_stat
     * line.
     */
    private static int maxPrimary;
    private static int maxAttributePointLevel;
    /**
     * Filled from the sfx_ lines of stats.fl and copied into every new block, so one block's
     * sounds can change without touching these.
     */
    private static final Hashtable<String, String> heroSounds = new Hashtable<>();
    /** The hero's own footstep set of items/step_sounds.fl. */
    private static String heroStep = "";
    /** The frames of a minute, for hp_regen and mp_regen. */
    private static final int MINUTE = Geometry.parseDuration("60s");
    /** The powers a new hero starts with. */
    static final ArrayList<Integer> startPowers = new ArrayList<>();

    public String name = "";
    public String title = "";
    public String guild = "";
    public String motto = "";
    public String appearance = "";
    public String characterClass = "";
    public String portrait = "";
    public int level = 1;
    public int hp;
    public int mp;
    public int maxHp;
    public int maxMp;
    /**
     * For the hero, the xp earned so far, compared with levelXp; for a creature, load sets it to
     * the xp a kill gives.
     */
    public long xp;
    /** The total xp needed for each level: levelXp[level] is the next level's threshold. */
    public long[] levelXp;
    /**
     * Points per attribute of GameConfig.attributes. refresh adds primaryStats + primaryAdded +
     * equipBonus - equipPenalty of each attribute to the stat that attribute raises.
     */
    public int[] primaryStats;
    /** Attribute points spent since the last level. */
    public int[] primaryAdded;
    public int[] equipBonus;
    public int[] equipPenalty;
    public int maxPrimaryStat;
    public int maxAttributeLevel;
    /** The current values of the 20 stats of StatDefs. */
    public int[] stats = new int[20];
    /** Damage taken per resistance of GameConfig.resistances, in percent. */
    public int[] baseStats;
    public int[] statTotals;
    public int armorValue;
    public int powerValue;
    public int goldShown;
    public int charges;
    /** 1 after a death, 2 after a death that also costs gold; the inventory applies the penalty. */
    public int deathState;
    /** Frames counted for regeneration. */
    private long regenTicks;

    public FloatPoint position = new FloatPoint();
    /** Facing direction 0..7, see Geometry.heading. */
    public int moveDir;
    public float speed = 0.1f;
    public float meleeRange = 1.0f;
    /** 0 stance, 1 run, 2 block, 3 hit, 4 die, 5 power animation. */
    public int actionState;
    public ActiveEffects effects = new ActiveEffects();
    public ArrayList<Integer> powers = new ArrayList<>();
    public ArrayList<String> traits = new ArrayList<>();
    /**
     * Powers passed to mapState.trigger once, on the first update.
     */
    public ArrayList<Integer> itemPowers = new ArrayList<>();
    public ArrayList<String> tags = new ArrayList<>();
    public String animationPath = "animations/hero.fl";
    /** Sound files by event: "die", or the name of a power animation. */
    public Hashtable<String, String> sounds = new Hashtable<>();
    /** The footstep set of the hero itself. */
    public String untransformName = "";
    /**
     * When false, canUse refuses every power except one whose transformName is "untransform".
     */
    public boolean usesSkills = true;

    // transformation
    public String targetName = "";
    /** Ticks left of a transformation; -1 lasts until reverted. */
    public int transformTimer;
    public boolean transformPersistent;
    public boolean transformPending;
    public boolean transformed;

    // power use
    public int castCount;
    public float castSpeed;
    public boolean casting;
    /** Ticks after a power animation in which only instant powers can be used. */
    public int castEnd;
    public int castEndBase;
    public boolean blocking;
    public boolean clickPending;
    public int hitDuration = -1;
    public HeroStats enemyTarget;
    public HeroStats allyTarget;

    // life
    public boolean alive = true;
    public boolean dying;
    public boolean moving;
    /**
     * Makes the next refresh fill hp and mp to their new maximums, then clears itself.
     */
    public boolean needsRefresh;
    /**
     * Set to have update call refresh on the next frame; update clears it before refreshing.
     */
    public boolean statsDirty;
    /** The hp a revive effect gives back. */
    public final int[] reviveHp = new int[1];
    /** Hostile to the hero. */
    public boolean enemy;

    // actor behaviour
    public final InputFlags input = new InputFlags();
    public boolean hasTarget;
    /** 1 keeps the current target even when no pack member has one. */
    public int mode;
    /** 0 stands, 1 moves toward its target. */
    public int attackState;
    public float sightRange = 10.0f;
    public float minRange = 1.0f;
    public float maxRange = 6.0f;
    public int stamina;
    public int jumpCharge;
    public int startDelay;
    public int resetTicks;
    public int stunTicks;
    public MapCollision.MOVEMENTTYPE movementType = MapCollision.MOVEMENTTYPE.MOVEMENT_NORMAL;
    /**
     * One slot per power line of a creature file, in the same order as powers; update counts each
     * slot down to 0.
     */
    public ArrayList<Slot> slots = new ArrayList<>();

    /** Control flags of an actor. */
    public static final class InputFlags {
        /** Nothing is decided while locked. */
        public boolean locked;
        /** Moves even without a reason of its own. */
        public boolean forcePounce;
    }

    /** A power of an actor; state 0 is ready, above 0 the ticks until it is. */
    public static final class Slot {
        public final int powerId;
        public int state;

        /**
         * A new slot starts at state 0, so the power is ready at once.
         */
        Slot(int powerId) {
            this.powerId = powerId;
        }
    }

    public HeroStats() {
        // loadRules must run before the static tables are copied below; for later blocks it
        // returns at once.
        loadRules();
        // levelXp refers to the shared table rather than a copy, so all blocks see the same
        // thresholds.
        levelXp = xpTable;
        maxPrimaryStat = maxPrimary;
        maxAttributeLevel = maxAttributePointLevel;
        primaryStats = new int[GameConfig.attributes.size()];
        primaryAdded = new int[primaryStats.length];
        equipBonus = new int[primaryStats.length];
        equipPenalty = new int[primaryStats.length];
        baseStats = new int[GameConfig.resistances.size()];
        // 100 means full damage taken for each resistance until refresh subtracts effect bonuses.
        Arrays.fill(baseStats, 100);
        statTotals = new int[GameConfig.statList.size()];
        // Each block gets its own copy of the hero sounds, so load can add or replace sfx entries
        // for one creature only.
        sounds = new Hashtable<>(heroSounds);
        untransformName = heroStep;
    }

    /** A snapshot: the arrays and lists are copied, so changing one block leaves the other. */
    public HeroStats(HeroStats other) {
        // alive is not copied and starts true whatever the source's state; slots, targets and
        // transformation state also start empty.
        name = other.name;
        title = other.title;
        guild = other.guild;
        motto = other.motto;
        appearance = other.appearance;
        characterClass = other.characterClass;
        portrait = other.portrait;
        level = other.level;
        hp = other.hp;
        mp = other.mp;
        maxHp = other.maxHp;
        maxMp = other.maxMp;
        xp = other.xp;
        // levelXp stays the shared reference; it is the one array not cloned here.
        levelXp = other.levelXp;
        primaryStats = other.primaryStats.clone();
        primaryAdded = other.primaryAdded.clone();
        equipBonus = other.equipBonus.clone();
        equipPenalty = other.equipPenalty.clone();
        maxPrimaryStat = other.maxPrimaryStat;
        maxAttributeLevel = other.maxAttributeLevel;
        stats = other.stats.clone();
        baseStats = other.baseStats.clone();
        statTotals = other.statTotals.clone();
        armorValue = other.armorValue;
        powerValue = other.powerValue;
        position = new FloatPoint(other.position);
        moveDir = other.moveDir;
        speed = other.speed;
        meleeRange = other.meleeRange;
        effects = new ActiveEffects(other.effects);
        powers = new ArrayList<>(other.powers);
        traits = new ArrayList<>(other.traits);
        itemPowers = new ArrayList<>(other.itemPowers);
        tags = new ArrayList<>(other.tags);
        animationPath = other.animationPath;
        sounds = new Hashtable<>(other.sounds);
        untransformName = other.untransformName;
        usesSkills = other.usesSkills;
        castEndBase = other.castEndBase;
        hitDuration = other.hitDuration;
        enemy = other.enemy;
    }

    /**
     * Reads engine/stats.fl: "level=xp" lines in level order, "<stat key>=base,per level",
     * "<attribute short name>=stat key,amount per point", max_primary_stat,
     * max_attribute_level, the hero's sounds (sfx_<event>=file) and footstep set (step), and the
     * powers a new hero starts with (power=id, one per line).
     */
    private static void loadRules() {
        // xpTable is set only at the end, and even an unreadable file leaves it as a zero-length
        // array, so the rules load at most once per run.
        if (xpTable != null) {
            return;
        }
        final ArrayList<Long> table = new ArrayList<>();
        statBase = new int[20];
        statPerLevel = new int[20];
        attributeStat = new int[GameConfig.attributes.size()];
        attributeAmount = new int[attributeStat.length];
        // -1 marks an attribute with no stat line, which refresh then skips.
        Arrays.fill(attributeStat, -1);
        final FlareTextReader reader = new FlareTextReader();
        if (reader.open("engine/stats.fl", "Could not open text file")) {
            while (reader.next()) {
                if (reader.key.equals("level")) {
                    // Level lines are appended in file order, so the n-th line becomes xpTable[n -
                    // 1].
                    table.add(Long.parseLong(reader.value));
                } else if (reader.key.equals("max_primary_stat")) {
                    maxPrimary = Integer.parseInt(reader.value);
                } else if (reader.key.equals("max_attribute_level")) {
                    maxAttributePointLevel = Integer.parseInt(reader.value);
                } else if (reader.key.equals("step")) {
                    heroStep = reader.value;
                } else if (reader.key.equals("power")) {
                    // startPowers is static and only appended to, so it holds the power lines in
                    // file order.
                    startPowers.add(Integer.parseInt(reader.value));
                } else if (reader.key.startsWith("sfx_")) {
                    // The sfx_ prefix is cut off: "sfx_die=hit.ogg" stores "hit.ogg" under "die".
                    heroSounds.put(reader.key.substring(4), reader.value);
                } else if (statIndex(reader.key) >= 0) {
                    final int i = statIndex(reader.key);
                    // The value holds two numbers, read in turn with readWord: the base first,
                    // then the gain per level.
                    statBase[i] = Integer.parseInt(reader.readWord());
                    statPerLevel[i] = Integer.parseInt(reader.readWord());
                } else if (attributeIndex(reader.key) >= 0) {
                    final int i = attributeIndex(reader.key);
                    // An unknown stat key here gives -1, which leaves the attribute with no effect
                    // in refresh.
                    attributeStat[i] = statIndex(reader.readWord());
                    attributeAmount[i] = Integer.parseInt(reader.readWord());
                } else {
                    Gdx.app.error("HeroStats", "'" + reader.key + "' is not a valid key.");
                }
            }
            reader.close();
        }
        xpTable = new long[table.size()];
        for (int i = 0; i < xpTable.length; i++) {
            xpTable[i] = table.get(i);
        }
    }

    /**
     * Linear search of StatDefs.keys; returns -1 when the key is not a stat.
     */
    private static int statIndex(String key) {
        for (int i = 0; i < StatDefs.keys.length; i++) {
            if (key.equals(StatDefs.keys[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Matches each attribute's shortName; returns -1 when none matches.
     */
    private static int attributeIndex(String key) {
        for (int i = 0; i < GameConfig.attributes.size(); i++) {
            if (key.equals(GameConfig.attributes.get(i).shortName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reads a creature file: name, level, speed, animations, melee_range, power (one per line),
     * trait, the stat keys of StatDefs, sfx_<event>, and for actors sight_range, min_range,
     * max_range, stamina, jump_charge, start_delay, reset_ticks and mode. hp and mp start full.
     * xp is what the hero gains for killing it.
     */
    public void load(String file) {
        final FlareTextReader reader = new FlareTextReader();
        // An unreadable file leaves the block unchanged.
        if (!reader.open(file, "Could not open creature file")) {
            return;
        }
        while (reader.next()) {
            final String key = reader.key;
            if (key.equals("type")) {
                // type is accepted and ignored, so it is not reported as invalid.
                continue;
            } else if (key.equals("name")) {
                name = reader.value;
            } else if (key.equals("level")) {
                level = Integer.parseInt(reader.value);
            } else if (key.equals("xp")) {
                xp = Long.parseLong(reader.value);
            } else if (key.equals("speed")) {
                speed = Float.parseFloat(reader.value);
            } else if (key.equals("animations")) {
                animationPath = reader.value;
            } else if (key.equals("melee_range")) {
                meleeRange = Float.parseFloat(reader.value);
            } else if (key.equals("power")) {
                powers.add(Integer.parseInt(reader.value));
                // Each power gets both an entry in powers and a ready Slot with the same id, which
                // keeps the two lists in step.
                slots.add(new Slot(Integer.parseInt(reader.value)));
            } else if (key.equals("trait")) {
                traits.add(reader.value);
            } else if (key.equals("sight_range")) {
                sightRange = Float.parseFloat(reader.value);
            } else if (key.equals("min_range")) {
                minRange = Float.parseFloat(reader.value);
            } else if (key.equals("max_range")) {
                maxRange = Float.parseFloat(reader.value);
            } else if (key.equals("stamina")) {
                stamina = Integer.parseInt(reader.value);
            } else if (key.equals("jump_charge")) {
                jumpCharge = Integer.parseInt(reader.value);
            } else if (key.equals("start_delay")) {
                startDelay = Integer.parseInt(reader.value);
            } else if (key.equals("reset_ticks")) {
                resetTicks = Integer.parseInt(reader.value);
            } else if (key.equals("mode")) {
                mode = Integer.parseInt(reader.value);
            } else if (key.startsWith("sfx_")) {
                sounds.put(key.substring(4), reader.value);
            } else if (statIndex(key) >= 0) {
                // Stat values go straight into stats; a later refresh recomputes stats from the
                // shared rules and replaces them.
                stats[statIndex(key)] = Integer.parseInt(reader.value);
            } else {
                Gdx.app.error("HeroStats", "'" + key + "' is not a valid key in " + file);
            }
        }
        reader.close();
        // A file without the keys of stats 0 and 2 leaves the maximums at 0, so the creature
        // starts with alive false.
        maxHp = stats[0];
        maxMp = stats[2];
        hp = maxHp;
        mp = maxMp;
        alive = hp > 0;
    }

    /** Drops the lists and arrays; the block is not used afterwards. */
    public void dispose() {
        // update and refresh must not run after this, since they read the cleared fields.
        effects = null;
        powers = null;
        traits = null;
        itemPowers = null;
        tags = null;
        slots = null;
        stats = null;
        baseStats = null;
    }

    /**
     * Sets the stats from level, attributes and effects, then the derived values. A pending
     * refresh (a new hero) also fills hp and mp.
     */
    public void refresh() {
        for (int i = 0; i < stats.length; i++) {
            // Example: base 10, 2 per level, level 3 and an effect bonus of 1 give 10 + 4 + 1 =
            // 15. This reads StatDefs.keys[i] for every i below 20.
            stats[i] = statBase[i] + statPerLevel[i] * (level - 1) + effects.bonus(StatDefs.keys[i]);
        }
        for (int i = 0; i < primaryStats.length; i++) {
            if (attributeStat[i] >= 0) {
                // Example: 5 points, 1 added, 2 from equipment and none lost give 8 points; at 3
                // per point, the linked stat gains 24.
                final int points = primaryStats[i] + primaryAdded[i] + equipBonus[i] - equipPenalty[i];
                stats[attributeStat[i]] += points * attributeAmount[i];
            }
        }
        for (int i = 0; i < baseStats.length; i++) {
            // A bonus of 25 on the resistance's "<name>_resist" key gives 75, so 75 percent of
            // that damage is taken.
            baseStats[i] = 100 - effects.bonus(GameConfig.resistances.get(i).name + "_resist");
        }
        maxHp = stats[0];
        maxMp = stats[2];
        // Only a pending refresh refills; otherwise hp and mp keep their values, and recalculate
        // only lowers them to the new maximums.
        if (needsRefresh) {
            hp = maxHp;
            mp = maxMp;
            needsRefresh = false;
        }
        recalculate();
    }

    /** Keeps hp and mp within their maximums and updates alive. */
    public void recalculate() {
        // Values are clamped only from above; hp may be 0 or below, which makes alive false.
        hp = Math.min(hp, maxHp);
        mp = Math.min(mp, maxMp);
        alive = hp > 0;
    }

    /** Enough mp, and skills in use (a transformed hero can still use the revert power). */
    public boolean canUse(PowerInfo def, int id) {
        // The untransform exemption lets a hero whose skills are switched off still turn back; mp
        // and alive are still checked.
        if (!usesSkills && !def.transformName.equals("untransform")) {
            return false;
        }
        return alive && mp >= def.mpCost;
    }

    /**
     * Runs once a frame: the queued item powers on the first frame, then timers, effects, a due
     * refresh, hp and mp regeneration (hp_regen and mp_regen points a minute, while alive) and a
     * revive.
     */
    public void update() {
        // The item powers reach mapState.trigger only while effects.ready is false, and setting it
        // afterwards keeps them from firing again.
        if (!effects.ready) {
            for (int powerId : itemPowers) {
                BaseStage.currentScreen.mapState.trigger(this, powerId);
            }
            effects.ready = true;
        }
        // Effects update before the dirty refresh, so the refresh uses this frame's bonuses.
        effects.update();
        if (statsDirty) {
            statsDirty = false;
            refresh();
        }
        if (castEnd > 0) {
            castEnd--;
        }
        // Only positive timers count down, so a transformTimer of -1 stays and lasts until
        // reverted.
        if (transformTimer > 0) {
            transformTimer--;
        }
        if (stunTicks > 0) {
            stunTicks--;
        }
        for (Slot slot : slots) {
            if (slot.state > 0) {
                slot.state--;
            }
        }
        // regenTicks only grows and counts frames since the block was made; as a long, it keeps
        // the products below from overflowing int.
        regenTicks++;
        if (hp > 0) {
            // The difference of two floored quotients spreads the per-minute amount evenly. MINUTE
            // is 3600 frames, so with hp_regen 30 the quotient rises by 1 every 120 frames and
            // exactly 30 hp arrive per minute, with no fraction lost.
            hp = Math.min(maxHp, hp + (int) (regenTicks * stats[1] / MINUTE - (regenTicks - 1) * stats[1] / MINUTE));
            mp = Math.min(maxMp, mp + (int) (regenTicks * stats[3] / MINUTE - (regenTicks - 1) * stats[3] / MINUTE));
        }
        reviveHp[0] = effects.bonus("revive");
        // revive is raised only when hp is 0 or below and an effect grants revive hp; that amount
        // is kept in reviveHp[0].
        effects.revive = hp <= 0 && reviveHp[0] > 0;
        if (effects.revive) {
            // Removing the revive key uses it up, so a second death needs a new revive effect.
            effects.removeKey("revive");
        }
        // alive is set last, so it reflects this frame's regeneration; a revive restores no hp
        // here, so alive stays false on that frame.
        alive = hp > 0;
    }

    /** The translated class name. */
    public String getClassName() {
        // The translator comes from BaseStage.currentScreen, so that screen must be set before
        // this is called.
        return BaseStage.currentScreen.translator.translate(characterClass);
    }
}
