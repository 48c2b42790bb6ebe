/*
 * Tests map collision and the follower AI on the start map of a game from StartApp.newGame.
 * GameScreen holds the player, the collision grid, and a behaviour list: index 0 is the follower
 * and the rest drive the two goblins. Tests place actors by setting positions, then call update,
 * updateTarget, tryPounce and resolveMove by hand, or run frames to let map changes happen. In
 * tiles, the wall cell reads 1, cells with an actor read 4, and a cleared cell reads 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.soldevia.game.flare.MapCollision;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CollisionFollowerTest {
    /**
     * The movement type passed to the isWalkable overload that also takes the hero flag.
     */
    private static final MapCollision.MOVEMENTTYPE WALK = MapCollision.MOVEMENTTYPE.MOVEMENT_NORMAL;
    private GameScreen game;
    private HeroStats hero;
    private ActorBehavior follower;
    private HeroStats actor;

    /** A new game on the start map: the hero at 20,20, its follower, and a pack of two goblins. */
    private void newGame() {
        game = StartApp.newGame();
        hero = game.player.state;
        follower = game.behaviors.get(0);
        actor = follower.actor.state;
    }

    @Test
    public void wallsAndMarkedCellsBlock() {
        newGame();
        MapCollision collision = game.map.collision;
        // a wall blocks walking and sight; a low obstacle only walking
        assertFalse(collision.isWalkable(6.5f, 14.5f));
        assertFalse(collision.hasLineOfSight(8.5f, 12.5f, 8.5f, 16.5f));
        assertFalse(collision.isWalkable(16.5f, 18.5f, WALK, true));
        assertTrue(collision.hasLineOfSight(16.5f, 16.5f, 16.5f, 20.5f));
        // an actor's cell blocks everyone until it is cleared; the hero's blocks only the others
        collision.markCell(3.5f, 3.5f, true);
        assertFalse(collision.isWalkable(3.5f, 3.5f, WALK, true));
        collision.clearCell(3.5f, 3.5f);
        assertTrue(collision.isWalkable(3.5f, 3.5f, WALK, false));
        assertFalse(collision.isWalkable(20.5f, 20.5f, WALK, false));
        assertTrue(collision.isWalkable(20.5f, 20.5f, WALK, true));
        // walls are neither marked nor cleared
        collision.markCell(6.5f, 14.5f, true);
        collision.clearCell(6.5f, 14.5f);
        assertEquals(1, collision.tiles[6][14]);
        // facing +x: ahead and diagonally ahead, not beside
        assertTrue(MapCollision.isInFront(20, 20, 0, 21, 20.9f));
        assertFalse(MapCollision.isInFront(20, 20, 0, 20, 21));
    }

    @Test
    public void theMapPlacesThePackAndTheFollower() {
        newGame();
        // One behaviour for the follower and one for each goblin.
        assertEquals(3, game.behaviors.size());
        assertEquals(2, game.enemies.members.size());
        assertTrue(game.enemies.members.get(0).state.enemy && !actor.enemy);
        // mode 1 keeps the goblins on a target
        assertTrue(game.enemies.members.get(1).state.hasTarget);
        // A goblin's cell at 10,20 is marked as occupied.
        assertEquals(4, game.map.collision.tiles[10][20]);
        // the follower comes along to the cave, which has no pack, and back to a new pack
        hero.position.setXY(25.5f, 25.5f);
        // One frame lets the map change once the hero stands at 25.5,25.5. Only the follower's
        // behaviour remains, and the follower lands at x 2.5.
        StartApp.frames(1);
        assertEquals(1, game.behaviors.size());
        assertEquals(2.5f, actor.position.x, 0);
        assertTrue(game.enemies.members.isEmpty());
        hero.position.setXY(8.5f, 8.5f);
        StartApp.frames(1);
        assertEquals(3, game.behaviors.size());
        // Back on the start map, the same follower object stays at index 0.
        assertEquals(follower, game.behaviors.get(0));
    }

    @Test
    public void leftFarBehindItJumpsToTheHero() {
        newGame();
        // With both goblins dead, the follower has no pack target and only follows the hero.
        for (Actor member : game.enemies.members) member.state.alive = false;
        // the hero faces -x, so the follower landing on its position is not in front of it
        hero.moveDir = 4;
        int[][] tiles = game.map.collision.tiles;
        actor.position.setXY(2.5f, 2.5f);
        // Marks the follower's old cell so the test can see the jump clear it.
        game.map.collision.markCell(2.5f, 2.5f, true);
        // 44.5,2.5 is 42 tiles from 2.5,2.5, beyond the 40-tile limit, so update puts the follower
        // on the hero.
        hero.position.setXY(44.5f, 2.5f);
        follower.update();
        assertEquals(0, tiles[2][2]);
        assertEquals(44.5f, actor.position.x, 0);
        // From 44.5,2.5 to 5.5,20.5 is about 43 tiles, so it jumps again and marks its new cell 4.
        hero.position.setXY(5.5f, 20.5f);
        follower.update();
        assertEquals(5.5f, actor.position.x, 0);
        assertEquals(20.5f, actor.position.y, 0);
        assertEquals(4, tiles[5][20]);
        // nearer than 40 tiles it walks after the hero
        hero.position.setXY(20.5f, 20.5f);
        // At 15 tiles it walks instead: one update moves it 0.25 along x, from 5.5 to 5.75.
        follower.update();
        assertEquals(5.75f, actor.position.x, 1e-4f);
    }

    @Test
    public void itChasesTheNearestPackMemberWithATarget() {
        newGame();
        Actor g1 = game.enemies.members.get(0);
        Actor g2 = game.enemies.members.get(1);
        // From 13.5,22.5, the goblin at x 11.5 is nearer than the one at 10.5. Once it dies, the
        // other one is chosen.
        actor.position.setXY(13.5f, 22.5f);
        follower.updateTarget();
        assertTrue(actor.hasTarget);
        assertEquals(11.5f, follower.target.x, 0);
        g2.state.alive = false;
        follower.updateTarget();
        assertEquals(10.5f, follower.target.x, 0);
        // with mode 1 the target stays when no member has one; else it is the hero
        g1.state.hasTarget = false;
        actor.mode = 1;
        follower.updateTarget();
        assertTrue(actor.hasTarget);
        assertEquals(10.5f, follower.target.x, 0);
        actor.mode = 0;
        follower.updateTarget();
        assertFalse(actor.hasTarget);
        assertEquals(20f, follower.target.x, 0);
    }

    @Test
    public void withStaminaItStepsTowardTheTarget() {
        newGame();
        actor.position.setXY(17.5f, 20.5f);
        actor.stamina = 1;
        // Heading 3 lies between +y and -x. The move target is one unit along it: 17.5 - 0.707 =
        // 16.793 and 20.5 + 0.707 = 21.207.
        actor.moveDir = 3;
        // the heading is one of the walkable directions toward the goblin at 11.5,22.5: it wins
        follower.updateTarget();
        assertTrue(follower.ready && follower.moveNow);
        assertEquals(16.793f, follower.target.x, 1e-3f);
        assertEquals(21.207f, follower.target.y, 1e-3f);
        // With a move ready, tryPounce sets attackState to 1.
        follower.tryPounce();
        assertEquals(1, actor.attackState);
        // a ready move is dropped with the goblin beyond half the sight range
        follower.resolveMove();
        assertEquals(0, actor.attackState);
        assertFalse(follower.ready || follower.moveNow);
        // with none of the five directions walkable the move is given up
        for (float[] c : new float[][] {{17, 21}, {16, 21}, {16, 20}, {16, 19}, {17, 19}}) {
            game.map.collision.markCell(c[0] + 0.5f, c[1] + 0.5f, true);
        }
        follower.updateTarget();
        assertFalse(follower.ready || follower.moveNow);
        // With no step possible, the target falls back to the goblin itself.
        assertEquals(11.5f, follower.target.x, 0);
    }

    @Test
    public void aMemberInFrontOfTheHeroAlertsThePack() {
        newGame();
        ActorBehavior goblin = game.behaviors.get(1);
        // At 12,20.5 facing +x the hero has the goblin behind it, so there is no alert. Turning to
        // -x puts the goblin in front and alerts the pack.
        hero.position.setXY(12f, 20.5f);
        hero.moveDir = 0;
        goblin.updateTarget();
        assertFalse(game.enemies.alerted);
        hero.moveDir = 4;
        goblin.updateTarget();
        assertTrue(game.enemies.alerted);
        // The alert lapses within ten pack updates.
        for (int i = 0; i < 10; i++) game.enemies.update();
        assertFalse(game.enemies.alerted);
    }
}
