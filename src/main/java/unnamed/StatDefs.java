/*
 * Fills four parallel static arrays indexed by stat slot: the key, the translated label, the
 * translated description (empty where there is none), and whether the value shows as a percentage.
 * populate writes all 20 slots in a fixed order, so index i refers to the same stat in each array.
 * It must run before any of the arrays are read, and again after the translator's language or the
 * currency name changes. update does nothing.
 */
package unnamed;

public final class StatDefs extends BaseStage {

    /**
     * Every array has 20 slots, exactly the number of entries populate writes. A new stat needs
     * larger arrays, or its write throws ArrayIndexOutOfBoundsException.
     */
    public static final String[] keys = new String[20];
    /**
     * Labels are translated once, at populate time, not at lookup.
     */
    static final String[] labels = new String[20];
    private static final String[] descriptions = new String[20];
    /**
     * Fourteen stats are marked true. The six false ones are slots 0, 1, 2, 3, 6 and 7.
     */
    static final boolean[] percentFlags = new boolean[20];

    static void populate(final Translator translator) {
        // index advances only on each percentFlags line, after all four arrays are written for a
        // stat, and ends at 20.
        int index = 0;
        StatDefs.keys[index] = "hp";
        StatDefs.labels[index] = translator.translate("Max HP");
        StatDefs.descriptions[index] = "";
        // Slot 0 is max HP, shown as a plain number.
        StatDefs.percentFlags[index++] = false;

        StatDefs.keys[index] = "hp_regen";
        StatDefs.labels[index] = translator.translate("HP Regen");
        StatDefs.descriptions[index] = translator
                .translate("Ticks of HP regen per minute.");
        StatDefs.percentFlags[index++] = false;

        // MP stats fill slots 2 and 3, mirroring the HP pair in slots 0 and 1.
        StatDefs.keys[index] = "mp";
        StatDefs.labels[index] = translator.translate("Max MP");
        StatDefs.descriptions[index] = "";
        StatDefs.percentFlags[index++] = false;

        StatDefs.keys[index] = "mp_regen";
        StatDefs.labels[index] = translator.translate("MP Regen");
        StatDefs.descriptions[index] = translator
                .translate("Ticks of MP regen per minute.");
        StatDefs.percentFlags[index++] = false;

        // Accuracy and avoidance, slots 4 and 5, are percentages.
        StatDefs.keys[index] = "accuracy";
        StatDefs.labels[index] = translator.translate("Accuracy");
        StatDefs.descriptions[index] = "";
        StatDefs.percentFlags[index++] = true;

        StatDefs.keys[index] = "avoidance";
        StatDefs.labels[index] = translator.translate("Avoidance");
        StatDefs.descriptions[index] = "";
        StatDefs.percentFlags[index++] = true;

        // Absorb min and max, slots 6 and 7, are the last plain-number stats.
        StatDefs.keys[index] = "absorb_min";
        StatDefs.labels[index] = translator.translate("Absorb Min");
        StatDefs.descriptions[index] = "";
        StatDefs.percentFlags[index++] = false;

        StatDefs.keys[index] = "absorb_max";
        StatDefs.labels[index] = translator.translate("Absorb Max");
        StatDefs.descriptions[index] = "";
        StatDefs.percentFlags[index++] = false;

        // Critical hit chance takes slot 8.
        StatDefs.keys[index] = "crit";
        StatDefs.labels[index] = translator.translate("Critical Hit Chance");
        StatDefs.descriptions[index] = "";
        StatDefs.percentFlags[index++] = true;

        StatDefs.keys[index] = "xp_gain";
        StatDefs.labels[index] = translator.translate("Bonus XP");
        StatDefs.descriptions[index] = translator
                .translate("Increases the XP gained per kill.");
        StatDefs.percentFlags[index++] = true;

        StatDefs.keys[index] = "currency_find";
        // currencyName goes in as the argument for %s. It is read only here, so the label and
        // description show the name in effect when populate ran.
        StatDefs.labels[index] = translator.translate("Bonus %s", GameConfig.currencyName);
        StatDefs.descriptions[index] = translator.translate(
                "Increases the %s found per drop.", GameConfig.currencyName);
        StatDefs.percentFlags[index++] = true;

        StatDefs.keys[index] = "item_find";
        StatDefs.labels[index] = translator.translate("Item Find Chance");
        StatDefs.descriptions[index] = translator
                .translate("Increases the chance that an enemy will drop an item.");
        StatDefs.percentFlags[index++] = true;

        // Slots 12 to 17 cover stealth, poise, missile reflection, damage reflection and the two
        // steal stats, all percentages.
        StatDefs.keys[index] = "stealth";
        StatDefs.labels[index] = translator.translate("Stealth");
        StatDefs.descriptions[index] = translator
                .translate("Increases your ability to move undetected.");
        StatDefs.percentFlags[index++] = true;

        StatDefs.keys[index] = "poise";
        StatDefs.labels[index] = translator.translate("Poise");
        StatDefs.descriptions[index] = translator
                .translate("Reduces your chance of stumbling when hit.");
        StatDefs.percentFlags[index++] = true;

        StatDefs.keys[index] = "reflect_chance";
        StatDefs.labels[index] = translator.translate("Missile Reflect Chance");
        StatDefs.descriptions[index] = translator
                .translate("Increases your chance of reflecting missiles back at enemies.");
        StatDefs.percentFlags[index++] = true;

        StatDefs.keys[index] = "return_damage";
        StatDefs.labels[index] = translator.translate("Damage Reflection");
        StatDefs.descriptions[index] = translator
                .translate("Deals a percentage of damage taken back to the attacker.");
        StatDefs.percentFlags[index++] = true;

        StatDefs.keys[index] = "hp_steal";
        StatDefs.labels[index] = translator.translate("HP Steal");
        StatDefs.descriptions[index] = translator
                .translate("Percentage of HP stolen per hit.");
        StatDefs.percentFlags[index++] = true;

        StatDefs.keys[index] = "mp_steal";
        StatDefs.labels[index] = translator.translate("MP Steal");
        StatDefs.descriptions[index] = translator
                .translate("Percentage of MP stolen per hit.");
        StatDefs.percentFlags[index++] = true;

        // Slots 18 and 19 are percentage variants of HP and MP, unlike the plain max values in
        // slots 0 and 2.
        StatDefs.keys[index] = "hp_percent";
        StatDefs.labels[index] = translator.translate("Base HP");
        StatDefs.descriptions[index] = "";
        StatDefs.percentFlags[index++] = true;

        StatDefs.keys[index] = "mp_percent";
        StatDefs.labels[index] = translator.translate("Base MP");
        StatDefs.descriptions[index] = "";
        StatDefs.percentFlags[index++] = true;
    }

    /**
     * Empty: there is nothing to release, since the arrays are static and populate overwrites
     * every slot.
     */
    @Override
    public final void update() {
    }
}
