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
}
