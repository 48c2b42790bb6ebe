/*
 * Tests items moved with a finger between the backpack, equipment slots, the stash and a vendor,
 * and checks the stat, gold and journal effects. newGame starts a game, reads the inventory
 * panel's private slot buttons and its SlotArray, fills the backpack and opens the panel. The drag
 * helper presses at a slot's centre, moves twice with pauses past the drag time, then records the
 * drag image's tint before releasing. Red means a refused drop and white an accepted one. The ids
 * helper prints "id:count" for chosen slots, so each test compares slot contents as text. In these
 * tests, indices below 10 are equipment slots: 2 takes armor, 7 the main hand and 9 the off hand.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Items (see items/items.fl) dragged with a finger between the inventory, the stash and a vendor. */
@RunWith(RobolectricTestRunner.class)
public class ItemsTest {
    private GameScreen game;
    private HeroStats hero;
    private InventoryPanel inv;
    private SlotButton[] slot;
    private SlotArray bag;

    /** A new game with the inventory open and the items given in its backpack, from slot 10. */
    private void newGame(int... items) throws Exception {
        game = StartApp.newGame();
        hero = game.player.state;
        inv = game.hud.inventory;
        slot = slots(inv);
        bag = inv.inventory;
        // Item 1 gets a stack of 30 and item 6 a stack of 5, as the Gold and potion assertions
        // show; every other id gets one. Stacks fill the backpack from slot 10 in the order given.
        for (int id : items) inv.refillItem(new ItemStack(id, id == 1 ? 30 : id == 6 ? 5 : 1));
        inv.show();
        StartApp.frames(1);
    }

    private static SlotButton[] slots(Object panel) throws Exception {
        // Reads the private slots field of the panel's runtime class, so it serves both the
        // inventory and the stash and throws if a panel has no such field.
        java.lang.reflect.Field f = panel.getClass().getDeclaredField("slots");
        f.setAccessible(true);
        return (SlotButton[]) f.get(panel);
    }

    /** "id:count" of the stacks at the slots. */
    private int unlocked() {
        int n = 0;
        // Counts item units rather than stacks: empty stacks are skipped, and a non-empty stack
        // whose item type is not locked adds its whole count, so a stack of 30 adds 30.
        for (ItemStack stack : bag.stacks) if (!stack.isEmpty() && !game.items.itemTypes.get(stack.itemId).locked) n += stack.count;
        return n;
    }

    private static String ids(SlotArray array, int... slots) {
        String out = "";
        for (int i : slots) out += " " + array.stacks[i].itemId + ":" + array.stacks[i].count;
        // Strips the leading space, so callers pass at least one slot index; with 2 and 10 it
        // reads "0:0 5:1".
        return out.substring(1);
    }

    private static Vector2 at(Actor actor) {
        return StartApp.stage().stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
    }

    /** A finger drags to the point, held past the drag time; returns the drag image's tint. */
    private static Color drag(Actor from, Vector2 to) throws Exception {
        Color tint = null;
        // The actions are MotionEvent's down (0), move (2), move (2) and up (1): down at the
        // source's centre, the moves and the release at the target.
        for (int action : new int[] {0, 2, 2, 1}) {
            Vector2 p = action == 0 ? at(from) : to;
            // The tint is copied just before the release, because the drop ends the drag and the
            // drag actor's colour is no longer the one shown.
            if (action == 1) tint = new Color(MenuPanel.dragDrop.getDragActor().getColor());
            StartApp.launcher.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, p.x, p.y, 0));
            // 130 ms after each move, 260 ms in all, lets the hold pass the drag time; the down
            // and the up do not wait.
            Thread.sleep(action == 2 ? 130 : 0);
        }
        // Two frames let the drop apply to the slots and the hero's stats.
        StartApp.frames(2);
        return tint;
    }

    @Test
    public void draggingEquipsSwapsAndStacks() throws Exception {
        // The backpack starts as 10: 5:1, 11: 6:5, 12: 1:30, 13: 7:1.
        newGame(5, 6, 1, 7);
        assertTrue(StartApp.show().contains("\n30 Gold\n"));
        // Plate Armor needs 2 Strength: refused (red) at 1, worn at 2
        assertEquals(Color.RED, drag(slot[10], at(slot[2])));
        assertEquals("0:0 5:1", ids(bag, 2, 10));
        hero.primaryStats[0] = 2;
        int maxHp = hero.maxHp;
        assertEquals(Color.WHITE, drag(slot[10], at(slot[2])));
        assertEquals("5:1 0:0", ids(bag, 2, 10));
        assertEquals(maxHp + 10, hero.maxHp);
        // the drag-one toggle takes one potion off the stack; dropped back, it merges
        inv.dragButton.setChecked(true);
        // The drag-one toggle splits 6:5 into 6:4 left at slot 11 and 6:1 at slot 14.
        drag(slot[11], at(slot[14]));
        assertEquals("6:4 6:1", ids(bag, 11, 14));
        inv.dragButton.setChecked(false);
        drag(slot[14], at(slot[11]));
        assertEquals("6:5 0:0", ids(bag, 11, 14));
        // backpack items swap; the armor taken off goes to the backpack
        drag(slot[13], at(slot[11]));
        drag(slot[2], at(slot[20]));
        assertEquals("7:1 6:5 5:1", ids(bag, 11, 13, 20));
        assertEquals(maxHp, hero.maxHp);
        // dropped off the panel: the potions lie on the map at the hero's feet, the quest item stays;
        // a tap on them picks them up again
        drag(slot[13], new Vector2(200, 400));
        drag(slot[11], new Vector2(200, 400));
        assertEquals("7:1 0:0", ids(bag, 11, 13));
        assertTrue(StartApp.tap("Health Potion"));
        StartApp.frames(1);
        // The picked-up potions fill the first free slot, 10, ahead of the quest item at 11.
        assertEquals("6:5 7:1", ids(bag, 10, 11));
        assertFalse(StartApp.show().contains("Health Potion"));
    }

    @Test
    public void equipmentGivesItsStatsSetBonusesAndConflicts() throws Exception {
        // The backpack starts as 3, 4, 5, 6, 7, 8, 9 in slots 10 to 16.
        newGame(3, 4, 5, 6, 7, 8, 9);
        int avoidance = hero.stats[5];
        drag(slot[10], at(slot[0]));
        assertEquals(avoidance, hero.stats[5]);
        // both pieces of the leather set: its bonus counts
        drag(slot[11], at(slot[1]));
        assertEquals(avoidance + 5, hero.stats[5]);
        hero.primaryStats[0] = 2;
        drag(slot[12], at(slot[2]));
        drag(slot[15], at(slot[9]));
        // With Strength at 2, the armor and the Buckler both fit, and together they give an armor
        // value of 9.
        assertEquals(9, hero.armorValue);
        // the Greatsword closes the off hand (the Buckler goes back); the armor whose
        // requirement fails comes off
        hero.primaryStats[0] = 1;
        drag(slot[16], at(slot[7]));
        // The main hand takes the Greatsword while the chest and the off hand empty; powerValue
        // becomes 6 and armorValue drops to 2.
        assertEquals("0:0 9:1 0:0", ids(bag, 2, 7, 9));
        assertEquals(6, hero.powerValue);
        assertEquals(2, hero.armorValue);
        // Whatever went back to slot 10 is refused on the closed off hand.
        assertEquals(Color.RED, drag(slot[10], at(slot[9])));
        // a death costs a tenth of the level's XP and one unlocked item
        hero.xp = 200;
        StartApp.frames(1);
        int unlocked = unlocked();
        hero.deathState = 1;
        // One frame runs the death: 200 XP becomes 190, and the unlocked unit count drops by one.
        StartApp.frames(1);
        assertEquals(190, hero.xp);
        assertEquals(unlocked - 1, unlocked());
        assertTrue(inv.deathMessage, inv.deathMessage.startsWith("Lost 10% of current level XP. Lost "));
    }

    @Test
    public void aTwoHandedWeaponClosesTheOffHand() throws Exception {
        // The backpack starts as 10: Greatsword 9, 11 and 12: a Buckler each.
        newGame(9, 8, 8);
        drag(slot[10], at(slot[7]));
        // a Buckler is refused on the off hand, from the backpack and from the stash
        assertEquals(Color.RED, drag(slot[11], at(slot[9])));
        StashWindow stash = game.hud.stash;
        SlotButton[] box = slots(stash);
        stash.show();
        drag(slot[12], at(box[0]));
        // The stash drag is refused too, so nothing moves: both Bucklers stay where they were.
        assertEquals(Color.RED, drag(box[0], at(slot[9])));
        assertEquals("9:1 0:0 8:1 0:0", ids(bag, 7, 9, 11, 12));
        assertEquals("8:1", ids(stash.stash, 0));
    }

    @Test
    public void theGuidesGiftIsWornAndPaysForTheSword() throws Exception {
        newGame();
        // The second tap on the topic is the one that leads to the "Take these" line.
        for (String text : new String[] {"Guide", "Welcome", "Can you spare anything?", "Can you spare anything?", "Take these"}) {
            assertTrue(text, StartApp.tap(text));
            StartApp.frames(2);
        }
        // the gift once: the topic is gone afterwards
        assertFalse(StartApp.show().contains("Can you spare anything?"));
        // The gift arrives from slot 10: 100 Gold, then items 3, 4 and 8 and five potions.
        assertEquals("1:100 3:1 4:1 8:1 6:5", ids(bag, 10, 11, 12, 13, 14));
        drag(slot[11], at(slot[0]));
        drag(slot[12], at(slot[1]));
        drag(slot[13], at(slot[9]));
        assertEquals("3:1 4:1 8:1", ids(bag, 0, 1, 9));
        assertTrue(StartApp.tap("Trade"));
        StartApp.frames(2);
        drag(game.hud.shop.slotButtons[0][0], at(slot[7]));
        assertEquals("2:1", ids(bag, 7));
        // The sword at the vendor's first slot costs 20: 100 Gold becomes 80.
        assertEquals(80, inv.countItem(1));
    }

    @Test
    public void itemsMoveBetweenStashAndInventory() throws Exception {
        // The backpack starts as 10: 6:5, 11: 7:1, 12: 1:30, 13: 5:1.
        newGame(6, 7, 1, 5);
        StashWindow stash = game.hud.stash;
        SlotButton[] box = slots(stash);
        // the stash on the start map opens from its button, with the inventory
        assertTrue(StartApp.tap("Stash"));
        StartApp.frames(1);
        assertTrue(stash.isShown() && inv.isShown());
        // the quest item stays out of the stash
        for (int i = 0; i < 4; i++) drag(slot[10 + i], at(box[i]));
        assertEquals("0:0 7:1 0:0 0:0", ids(bag, 10, 11, 12, 13));
        assertEquals("6:5 0:0 1:30 5:1", ids(stash.stash, 0, 1, 2, 3));
        assertTrue(StartApp.show().contains("[30]\n30 Gold\n"));
        // back: one potion (drag-one), the gold; the armor is refused by the chest slot
        inv.dragButton.setChecked(true);
        drag(box[0], at(slot[20]));
        inv.dragButton.setChecked(false);
        // The gold goes back to the first backpack slot, and the armor to the chest slot, where
        // Strength 1 refuses it, so it stays in box 3.
        drag(box[2], at(slot[10]));
        drag(box[3], at(slot[2]));
        assertEquals("6:4 0:0 5:1", ids(stash.stash, 0, 2, 3));
        assertEquals("1:30 0:0 6:1", ids(bag, 10, 2, 20));
        assertTrue(StartApp.show().contains("[4]\n0 Gold\n"));
        // its close bar closes it
        StartApp.touch(stash.root.getChildren().peek(), 0.5f, 0.5f);
        StartApp.frames(1);
        assertFalse(stash.isShown());
    }

    @Test
    public void theVendorSellsAndBuysBack() throws Exception {
        newGame(7);
        ShopWindow shop = game.hud.shop;
        // The shop is given the guide's conversation, whose stock fills the shop's first
        // inventory.
        PowerDef guide = shop.conversation = new PowerDef("npcs/guide.fl");
        shop.show();
        StartApp.frames(1);
        SlotButton sword = shop.slotButtons[0][0];
        java.util.LinkedList<String> notes = game.hud.journal.tabs[JournalWindow.TAB_NOTES].lines;
        Vector2 window = at(sword);
        drag(sword, at(slot[12]));
        assertEquals("0:0", ids(bag, 12));
        // notes.peek reads the newest journal note, which is at the head of the list.
        assertEquals("Not enough Gold.", notes.peek());
        // a full backpack: paid, the sword is handed on to be dropped
        inv.giveGold(45);
        // Slot 10 holds the quest item and 11 the gold, so filling 12 to 49 leaves no room for the
        // sword.
        for (int i = 12; i < 50; i++) bag.stacks[i].set(6, 10);
        drag(sword, at(slot[12]));
        assertEquals("Inventory is full.", notes.peek());
        // Each sword costs 20: 45 Gold becomes 25, and after the second purchase 5.
        assertEquals(25, inv.countItem(1));
        assertTrue(StartApp.show().contains("[Short Sword]"));
        for (int i = 12; i < 50; i++) bag.stacks[i].reset();
        drag(sword, at(slot[7]));
        assertEquals("2:1", ids(bag, 7));
        assertEquals(5, inv.countItem(1));
        assertEquals("0:0", ids(guide.stock, 0));
        assertEquals(2, hero.powerValue);
        // sold off the hand into buyback; the quest item and gold are not
        for (int i : new int[] {7, 10, 11}) drag(slot[i], window);
        assertEquals(10, inv.countItem(1));
        assertEquals(0, hero.powerValue);
        assertEquals("7:1", ids(bag, 10));
        assertEquals("2:1", ids(shop.inventories[1], 0));
        // a full buyback drops its oldest entry
        for (int i = 1; i < 80; i++) shop.inventories[1].stacks[i].set(6, 10);
        inv.refillItem(new ItemStack(3, 1));
        drag(slot[12], window);
        assertEquals(13, inv.countItem(1));
        // The buyback holds 80 stacks: the new sale at slot 79 pushes the others down by one and
        // drops the sword that was at 0; item 3 sells for 3, taking gold from 10 to 13.
        assertEquals("6:10 3:1", ids(shop.inventories[1], 0, 79));
        assertEquals("slot", shop.slotButtons[1][0].key);
    }
}
