/*
 * Keeps conversation flags in a list used like a set. Currency and item checks count the inventory
 * in the current screen's HUD, which is why those two methods are static and hold no state.
 */
package unnamed;

import java.util.ArrayList;

/**
 * The campaign's state for conversations: the statuses set so far, and the hero's currency and
 * items as the inventory holds them.
 */
public final class PlayerStatus {

    public final ArrayList<String> statuses = new ArrayList<>();

    public boolean hasStatus(String status) {
        return statuses.contains(status);
    }

    public void setStatus(String status) {
        // The check keeps each status at most once, so the single remove in unsetStatus clears it
        // fully.
        if (!statuses.contains(status)) {
            statuses.add(status);
        }
    }

    public void unsetStatus(String status) {
        statuses.remove(status);
    }

    public static boolean hasCurrency(int amount) {
        return BaseStage.currentScreen.hud.inventory.countItem(GameConfig.currencyItemId) >= amount;
    }

    public static boolean hasItem(int itemId) {
        return BaseStage.currentScreen.hud.inventory.countItem(itemId) > 0;
    }
}
