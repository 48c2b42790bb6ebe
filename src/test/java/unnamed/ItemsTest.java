package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.soldevia.game.flare.AndroidLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ItemsTest {
    private GameScreen game;
    private HeroStats hero;
    private InventoryPanel inv;
    private ItemStack[] bag;
    private SlotButton[] slot;

    /** A new game with the inventory open. */
    private void newGame() throws Exception {
        StartApp.launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        StartApp.frames(2);
        StartApp.tap("Play Game");
        StartApp.frames(2);
        StartApp.tap("New Game");
        StartApp.frames(2);
        StartApp.tap("Create");
        StartApp.frames(2);
        game = BaseStage.currentScreen;
        hero = game.player.state;
        inv = game.hud.skills;
        bag = inv.inventory.stacks;
        slot = slots(inv);
        inv.show();
    }

    private static SlotButton[] slots(Object panel) throws Exception {
        java.lang.reflect.Field field = panel.getClass().getDeclaredField("slots");
        field.setAccessible(true);
        return (SlotButton[]) field.get(panel);
    }

    private static void touch(int action, Vector2 p) {
        long now = SystemClock.uptimeMillis();
        StartApp.launcher.dispatchTouchEvent(MotionEvent.obtain(now, now, action, p.x, p.y, 0));
    }

    private static Vector2 at(Actor actor) {
        return StartApp.stage().stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
    }

    /** Drags with a finger from the actor to the screen point; returns the drag image's tint. */
    private static Color drag(Actor from, Vector2 to) throws Exception {
        touch(MotionEvent.ACTION_DOWN, at(from));
        touch(MotionEvent.ACTION_MOVE, to);
        Thread.sleep(260);
        touch(MotionEvent.ACTION_MOVE, to);
        Color tint = MenuPanel.dragDrop.getDragActor() == null ? null : new Color(MenuPanel.dragDrop.getDragActor().getColor());
        touch(MotionEvent.ACTION_UP, to);
        StartApp.frames(1);
        return tint;
    }

    @Test
    public void draggingEquipsMovesAndStacks() throws Exception {
        newGame();
        inv.refillItem(new ItemStack(5, 1));
        inv.refillItem(new ItemStack(6, 5));
        inv.giveGold(30);
        inv.refillItem(new ItemStack(7, 1));
        StartApp.frames(1);
        assertTrue(StartApp.show().contains("\n30 Gold\n"));
        // Plate Armor needs 2 Strength: refused (red) at 1, worn at 2
        assertEquals(Color.RED, drag(slot[10], at(slot[2])));
        assertEquals(5, bag[10].itemId);
        assertEquals(0, hero.armorValue);
        hero.primaryStats[0] = 2;
        int maxHp = hero.maxHp;
        assertEquals(Color.WHITE, drag(slot[10], at(slot[2])));
        StartApp.frames(1);
        assertEquals(5, bag[2].itemId);
        assertTrue(bag[10].isEmpty());
        assertEquals(5, hero.armorValue);
        assertEquals(maxHp + 10, hero.maxHp);
        // the drag-one toggle takes one potion off the stack; dropped back, it merges
        inv.dragButton.setChecked(true);
        drag(slot[11], at(slot[14]));
        assertEquals(4, bag[11].count);
        assertEquals(1, bag[14].count);
        inv.dragButton.setChecked(false);
        drag(slot[14], at(slot[11]));
        assertEquals(5, bag[11].count);
        assertTrue(bag[14].isEmpty());
        // backpack items swap; the armor taken off goes to the backpack
        drag(slot[13], at(slot[11]));
        assertEquals(7, bag[11].itemId);
        assertEquals(6, bag[13].itemId);
        drag(slot[2], at(slot[20]));
        StartApp.frames(1);
        assertEquals(5, bag[20].itemId);
        assertEquals(0, hero.armorValue);
        assertEquals(maxHp, hero.maxHp);
        // dropped off the panel: the potions leave, the quest item stays
        drag(slot[13], new Vector2(200, 400));
        assertTrue(bag[13].isEmpty());
        assertEquals(6, inv.overflow.get(0).itemId);
        assertEquals(5, inv.overflow.get(0).count);
        drag(slot[11], new Vector2(200, 400));
        assertEquals(7, bag[11].itemId);
        assertEquals(1, inv.overflow.size);
    }
    @Test
    public void equipmentGivesItsStatsSetBonusesAndConflicts() throws Exception {
        newGame();
        for (int id = 3; id <= 9; id++) inv.refillItem(new ItemStack(id, 1));
        StartApp.frames(1);
        int avoidance = hero.stats[5];
        drag(slot[10], at(slot[0]));
        assertEquals(avoidance, hero.stats[5]);
        // both pieces of the leather set: its bonus counts
        drag(slot[11], at(slot[1]));
        assertEquals(avoidance + 5, hero.stats[5]);
        assertEquals(2, hero.armorValue);
        hero.primaryStats[0] = 2;
        drag(slot[12], at(slot[2]));
        drag(slot[15], at(slot[9]));
        assertEquals(9, hero.armorValue);
        // the Greatsword takes both hands: the Buckler goes back and the off hand is closed;
        // the armor whose requirement no longer holds comes off too
        hero.primaryStats[0] = 1;
        drag(slot[16], at(slot[7]));
        StartApp.frames(1);
        assertEquals(9, bag[7].itemId);
        assertEquals(6, hero.powerValue);
        assertEquals(2, hero.armorValue);
        assertTrue(bag[9].isEmpty() && bag[2].isEmpty());
        assertEquals(Color.RED, drag(slot[10], at(slot[9])));
        assertTrue(bag[9].isEmpty());
        // a death costs a tenth of the XP gained on the current level
        hero.xp = 200;
        StartApp.frames(1);
        hero.deathState = 1;
        StartApp.frames(1);
        assertEquals(190, hero.xp);
        assertEquals(0, hero.deathState);
        assertEquals("Lost 10% of current level XP. ", inv.deathMessage);
    }
    @Test
    public void itemsMoveBetweenStashAndInventory() throws Exception {
        newGame();
        inv.refillItem(new ItemStack(6, 5));
        inv.refillItem(new ItemStack(7, 1));
        inv.giveGold(30);
        inv.refillItem(new ItemStack(2, 1));
        StashWindow stash = game.hud.stash;
        SlotButton[] box = slots(stash);
        stash.show();
        StartApp.frames(1);
        drag(slot[10], at(box[0]));
        assertEquals(5, stash.stash.stacks[0].count);
        assertTrue(bag[10].isEmpty());
        // quest items stay out of the stash
        drag(slot[11], at(box[1]));
        assertEquals(7, bag[11].itemId);
        assertTrue(stash.stash.stacks[1].isEmpty());
        drag(slot[12], at(box[2]));
        drag(slot[13], at(box[3]));
        assertTrue(StartApp.show().contains("[30]\n30 Gold\n"));
        // back: one potion with the drag-one toggle, the sword into the hand, the gold
        inv.dragButton.setChecked(true);
        drag(box[0], at(slot[20]));
        assertEquals(4, stash.stash.stacks[0].count);
        assertEquals(1, bag[20].count);
        drag(box[3], at(slot[7]));
        StartApp.frames(1);
        assertEquals(2, bag[7].itemId);
        assertEquals(2, hero.powerValue);
        inv.dragButton.setChecked(false);
        drag(box[2], at(slot[10]));
        assertTrue(StartApp.show().contains("[4]\n0 Gold\n"));
    }

    @Test
    public void theVendorSellsAndBuysBack() throws Exception {
        newGame();
        ShopWindow shop = game.hud.chat;
        shop.conversation = new PowerDef("npcs/guide.fl");
        PowerDef guide = shop.conversation;
        shop.show();
        inv.refillItem(new ItemStack(7, 1));
        StartApp.frames(1);
        SlotButton sword = shop.slotButtons[0][0];
        Vector2 window = at(sword);
        assertEquals(2, shop.inventories[0].stacks[0].itemId);
        drag(sword, at(slot[12]));
        assertTrue(bag[12].isEmpty());
        assertEquals("Not enough Gold.", game.hud.journal.tabs[JournalWindow.TAB_NOTES].lines.peek());
        // a full backpack: paid, and the sword is handed on to be dropped
        inv.giveGold(45);
        for (int i = 12; i < 50; i++) bag[i].set(6, 10);
        drag(sword, at(slot[12]));
        assertEquals("Inventory is full.", game.hud.journal.tabs[JournalWindow.TAB_NOTES].lines.peek());
        assertEquals(25, inv.countItem(1));
        assertEquals(2, game.hud.listeners.get(0).itemId);
        for (int i = 12; i < 50; i++) bag[i].reset();
        drag(sword, at(slot[7]));
        StartApp.frames(1);
        assertEquals(2, bag[7].itemId);
        assertEquals(5, inv.countItem(1));
        assertTrue(guide.stock.stacks[0].isEmpty());
        assertEquals(2, hero.powerValue);
        // selling the sword off the hand; the quest item and the gold are not sold
        drag(slot[7], window);
        StartApp.frames(1);
        assertEquals(10, inv.countItem(1));
        assertEquals(2, shop.inventories[1].stacks[0].itemId);
        assertEquals(0, hero.powerValue);
        drag(slot[10], window);
        drag(slot[11], window);
        assertEquals(7, bag[10].itemId);
        assertEquals(10, inv.countItem(1));
        // a full buyback drops its oldest entry
        for (int i = 1; i < 80; i++) shop.inventories[1].stacks[i].set(6, 10);
        inv.refillItem(new ItemStack(3, 1));
        drag(slot[12], window);
        assertEquals(13, inv.countItem(1));
        assertEquals(6, shop.inventories[1].stacks[0].itemId);
        assertEquals(3, shop.inventories[1].stacks[79].itemId);
        assertEquals("slot", shop.slotButtons[1][0].key);
    }
}
