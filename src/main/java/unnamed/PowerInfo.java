/*
 * A plain record of one power's settings, filled in by its reader and read by the code that uses
 * powers; it holds no logic. Fields the reader does not set keep the defaults shown here, such as
 * empty strings and 100 percent animation speed.
 */
package unnamed;

/**
 * A power, read from powers/powers.fl by MapState. type 6 is a block; useMode 1 fires at once,
 * 2 plays the power animation first.
 */
public final class PowerInfo {
    public String name = "";
    public String description = "";
    public String icon = "";
    public int type;
    public int useMode;
    /** 0 at the target, 1 at most range away, 2 at melee range ahead. */
    public int targetMode;
    public int activation;
    /** Ticks before the power can be used again. */
    public int cooldownTime;
    public float range;
    public float radius;
    public String animationName = "";
    /** Percent of the normal animation speed. */
    public int animationSpeed = 100;
    public int castCount;
    public float castSpeed;
    /** The creature type a transform power turns into, or "untransform". */
    public String transformName = "";
    /**
     * Stays -1 when the reader sets no item.
     */
    public int requiredItem = -1;
    public boolean requiresLineOfSight;
    public boolean requiresWalkable;
    public boolean facesTarget;
    public boolean buff;
    public boolean targetsTile;
    public boolean friendly;
    public boolean aimHigh;
    public boolean needsTarget;
    public boolean hidden;
    /** An item power whose effect is dropped again while the hero has charges. */
    public boolean repeatable;
    public int mpCost;
    public int damage;
    /** Ticks a buff or a transformation lasts; -1 until reverted. */
    public int duration;
    /** The stat key and amount a buff adds. */
    public String effectKey = "";
    public int effectAmount;
}
