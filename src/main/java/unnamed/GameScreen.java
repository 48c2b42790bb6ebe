/*
 * Runs play. start builds the game from a save slot or a new hero, render updates and draws each
 * frame, and dispose saves and tears play down. The game-wide objects (translator, assets, mods,
 * animations, items, sounds, input) must be set before start. start then creates the per-play
 * objects in a set order, because the HUD panels read the hero and the map while they are built.
 * Each frame, update hands the actors to mapState, runs their behaviours, serves the HUD's
 * requests, and handles death, loot and map changes; draw renders the isometric tiles, the
 * depth-sorted sprites and the minimap. The order that save writes must match the order that
 * readHeader and start read.
 */
package unnamed;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ScalingViewport;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.soldevia.game.flare.Animation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.function.Consumer;

/**
 * The in-game screen that BaseStage.currentScreen holds. It is created once at start and holds the
 * game-wide objects; state 2 starts play on it: the hero on the campaign's map, the HUD, the powers
 * and the actors, updated and drawn each frame. The game is saved to BaseScreen.slotNumber on a map
 * change and when play is left.
 */
public final class GameScreen extends BaseScreen {
    // game-wide objects, loaded at start
    public Translator translator;
    public GameAssets assets;
    public ModManager mods;
    public AnimationCache animations;
    public ItemDatabase items;
    public SoundManager soundManager;
    public TouchInputHandler input;
    public com.soldevia.game.flare.CursorManager cursorManager;
    // play
    public Player player;
    public HudManager hud;
    public PlayerStatus playerStatus;
    public MapState mapState;
    public GameMap map;
    public CreatureDatabase creatures;
    public EnemyGroup enemies;
    public SlideController slideController;
    /** The stage of the HUD; it takes the input before the game's input handler. */
    public GameStage hudStage;
    /** The behaviours of the actors on the map (such as the hero's follower), run each frame. */
    public final ArrayList<ActorBehavior> behaviors = new ArrayList<>();
    /** The NPC of the map (null when it has none), and its button on the map: a tap talks to it. */
    public PowerDef npc;
    private TextButton npcButton;
    /** The stash's button on the map (null when it has none): a tap opens the stash and the inventory. */
    private TextButton stashButton;
    /** The loot lying on the map: a button each, its tile as its user object. */
    private final ArrayList<TextButton> loot = new ArrayList<>();

    /** Play has started and is saved when it is left. */
    private boolean started;
    private SpriteBatch batch;
    private ScreenViewport viewport;
    private TextureRegion tile;
    private final ArrayList<AnimationFrame> drawList = new ArrayList<>();
    private final ArrayList<AnimationFrame> markers = new ArrayList<>();

    /** Starts play: a new game with the hero from the creation screen, or the slot BaseScreen.slotNumber. */
    public void start() {
        // Back from the options screen that play opened (ActivityCallback kept play): it goes on.
        if (started) {
            Gdx.input.setInputProcessor(new InputMultiplexer(hudStage, input));
            return;
        }
        final ModManager.CampaignConfig campaign = ModManager.getCampaign(GameConfig.modId);
        // The slot is read as the save slot screen reads it; a slot without a save starts a new game.
        // Local slots are reloaded here; cloud slots reload asynchronously, and the save slot
        // screen has waited for them already.
        final GameServices saves = AppManager.getInstance().launcher;
        if (GameConfig.useLocalSave) saves.reloadSlots();
        // An empty cloud snapshot reads as no bytes: that slot starts a new game too.
        final byte[] data = saves.hasSlot(slotNumber) ? saves.readSlot(slotNumber) : null;
        final DataInputStream in = data != null && data.length > 0 ? new DataInputStream(new ByteArrayInputStream(data)) : null;
        // New-game defaults: no equipment, and the campaign's start map and position.
        ItemStack[] equipped = new ItemStack[0];
        String mapFile = campaign.startMap;
        final FloatPoint position = new FloatPoint(campaign.startPosition);
        try {
            if (in != null) {
                // The reads follow the order save writes: header, map file, position, then later
                // the hero, hotkeys, backpack and statuses.
                equipped = readHeader(in);
                mapFile = in.readUTF();
                position.setXY(in.readFloat(), in.readFloat());
            }
            // Stat rules are read by the first HeroStats, after StatDefs.populate (done at start).
            creatures = new CreatureDatabase();
            mapState = new MapState();
            map = new GameMap();
            map.load(mapFile);
            // enemies must exist before placeActors, which adds the pack to it and marks the
            // actors' cells on the collision grid that was just loaded.
            enemies = new EnemyGroup();
            // The behaviour list outlives a play, so it is emptied here to drop actors from an
            // earlier one.
            behaviors.clear();
            placeActors(true);
            playerStatus = new PlayerStatus();
            player = new Player();
            player.reset();
            player.state.position.copyFrom(position);
            if (in == null) {
                player.state.name = heroName;
                player.state.characterClass = GameConfig.CLASSES[heroClass].name;
                player.state.appearance = heroId;
            } else {
                player.load(in);
                player.state.refresh();
            }
            player.state.portrait = heroFolder;

            // The HUD panels read the hero and the other fields above when they are built.
            MenuPanel.dragDrop.clear();
            // The HUD stage scales the fixed world size to fit the window, and its keyDown catches
            // Back and Escape before the HUD's own handling.
            hudStage = new GameStage(new ScalingViewport(Scaling.fit, GameConfig.worldWidth, GameConfig.worldHeight), new SpriteBatch()) {
                @Override
                public boolean keyDown(int keycode) {
                    // Back or Escape returns to the title; leaving play saves the game.
                    if (keycode == Keys.BACK || keycode == Keys.ESCAPE) {
                        nextState = 0;
                        // Clearing the input processor stops any further input while the screen
                        // switches.
                        Gdx.input.setInputProcessor(null);
                        return true;
                    }
                    return super.keyDown(keycode);
                }
            };
            hud = new HudManager(hudStage, assets.skin);
            // The grid's first index gives the map's width and its second the height.
            hud.minimap.buildTexture(map.collision, map.collision.tiles.length, map.collision.tiles[0].length);
            // A new hero's start powers go on the first empty power slots.
            if (in == null) for (int id : player.state.powers) hud.hotkeys.replaceSlotPower(id, 0);
            if (in != null) {
                hud.hotkeys.load(in);
                final ItemStack[] backpack = readStacks(in);
                // The status count is read first, then that many names; a count of 0 or less reads
                // none.
                for (int i = in.readInt(); i > 0; i--) playerStatus.setStatus(in.readUTF());
                // Inventory slots 0 to 9 hold equipment and 10 to 49 the backpack; extra saved
                // stacks are dropped and empty ones are left out.
                for (int i = 0; i < equipped.length && i < 10; i++) {
                    if (!equipped[i].isEmpty()) hud.inventory.inventory.put(i, equipped[i]);
                }
                for (int i = 0; i < backpack.length && i < 40; i++) {
                    if (!backpack[i].isEmpty()) hud.inventory.inventory.put(10 + i, backpack[i]);
                }
                // Recalculated once all the stacks are in, so every item's stats apply.
                hud.inventory.recalculateStats();
            }
        } catch (IOException e) {
            // A truncated or unreadable slot abandons start and returns to the title; started
            // stays false, so render, resize and dispose do nothing.
            Gdx.app.error("GameScreen", "can't load slot " + slotNumber, e);
            nextState = 0;
            return;
        }
        // Runs after the inventory is filled, so equipped items choose the layer sprites.
        loadHeroLayers();
        hud.dialog.setPlayerInfo(player.state);
        placeNpc();
        placeStash();
        loot.clear();
        soundManager.playMusic(map.music);

        batch = new SpriteBatch();
        viewport = new ScreenViewport();
        tile = assets.skin.getRegion("white");
        input.resetFlags();
        Gdx.input.setInputProcessor(new InputMultiplexer(hudStage, input));
        // Set last: until it is true, render, resize and dispose skip their work.
        started = true;
    }

    /**
     * Reads the slot header that SaveSlotScreen shows (see save) into the hero fields of
     * BaseScreen, and returns the equipped stacks.
     */
    private static ItemStack[] readHeader(DataInputStream in) throws IOException {
        // Header fields that only the slot screen uses are read and thrown away here: the module
        // file, mod id, level, class name and map name.
        permadeath = in.readBoolean();
        in.readUTF();
        in.readInt();
        heroClass = in.readInt();
        final ItemStack[] equipped = readStacks(in);
        heroName = in.readUTF();
        heroId = in.readUTF();
        heroHead = in.readUTF();
        heroFolder = in.readUTF();
        in.readInt();
        in.readUTF();
        in.readUTF();
        return equipped;
    }

    /** A count, then an item id and a count for each stack. */
    private static ItemStack[] readStacks(DataInputStream in) throws IOException {
        // Example: the ints 2, 5, 3, 0, 0 give two stacks, item 5 times 3 and item 0 times 0; a
        // count of 0 gives an empty array.
        final ItemStack[] stacks = new ItemStack[in.readInt()];
        for (int i = 0; i < stacks.length; i++) {
            final int id = in.readInt();
            stacks[i] = new ItemStack(id, in.readInt());
        }
        return stacks;
    }

    private static void writeStacks(DataOutputStream out, ItemStack[] stacks, int from, int to) throws IOException {
        // Writes to - from stacks, so 0 to 10 covers the ten equipment slots and 10 to 50 the
        // forty backpack slots.
        out.writeInt(to - from);
        for (int i = from; i < to; i++) {
            out.writeInt(stacks[i].itemId);
            out.writeInt(stacks[i].count);
        }
    }

    /**
     * Writes the game to the slot: the header that SaveSlotScreen reads (permadeath, module file,
     * campaign and class index, the equipped stacks, name, portrait, head, portrait path, level,
     * class and map), the map and position, the hero, the hotkeys, the backpack and the campaign's
     * statuses.
     */
    void save() {
        final ModManager.CampaignConfig campaign = ModManager.getCampaign(GameConfig.modId);
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);
        final HeroStats hero = player.state;
        final ItemStack[] stacks = hud.inventory.inventory.stacks;
        try {
            out.writeBoolean(permadeath);
            // The module path names the campaign's last mod.
            out.writeUTF("mods/" + campaign.modNames[campaign.modNames.length - 1] + "/settings.fl");
            out.writeInt(GameConfig.modId);
            out.writeInt(heroClass);
            writeStacks(out, stacks, 0, 10);
            out.writeUTF(hero.name);
            out.writeUTF(heroId);
            out.writeUTF(heroHead);
            out.writeUTF(heroFolder);
            out.writeInt(hero.level);
            out.writeUTF(hero.characterClass);
            out.writeUTF(map.getName());
            // The map name is written twice: once in the header for the slot screen and once as
            // the map file that start reloads.
            out.writeUTF(map.getName());
            out.writeFloat(hero.position.x);
            out.writeFloat(hero.position.y);
            player.save(out);
            hud.hotkeys.save(out);
            writeStacks(out, stacks, 10, 50);
            out.writeInt(playerStatus.statuses.size());
            for (String status : playerStatus.statuses) out.writeUTF(status);
            out.flush();
        } catch (IOException e) {
            // A byte array stream does not fail.
            throw new IllegalStateException(e);
        }
        // The slot is written in one piece, after the whole stream is built.
        AppManager.getInstance().launcher.writeSlot(slotNumber, bytes.toByteArray());
    }

    /**
     * Gives the hero a sprite for each layer of engine/hero_layers.fl: the sprite of the equipped
     * item on that layer, else the portrait's default sprite (the head sprite for the head layer),
     * from animations/avatar/<portrait>/. With no layer sprite at all, the hero is drawn from
     * animations/hero.fl alone. Called again when the equipment changes.
     */
    public void loadHeroLayers() {
        // A null layerNames counts as no layers, which leaves the hero drawn from its own
        // animation.
        final String[] names = player.layerNames == null ? new String[0] : player.layerNames;
        final AnimationSet[] sets = new AnimationSet[names.length];
        final Animation[] anims = new Animation[names.length];
        boolean any = false;
        for (int i = 0; i < names.length; i++) {
            String sprite = heroId + "/default_" + names[i];
            // Example: for the head layer, when heroId/default_head has no file, the head sprite
            // stored in heroHead is used instead.
            if (!avatarExists(sprite) && names[i].equals("head")) sprite = heroId + "/" + heroHead;
            // All ten equipment slots are scanned, so when two items share this layer the later
            // slot wins.
            for (int slot = 0; slot < 10; slot++) {
                final ItemStack stack = hud.inventory.inventory.stacks[slot];
                if (!stack.isEmpty() && names[i].equals(items.itemTypes.get(stack.itemId).layer)) {
                    sprite = heroId + "/" + items.itemTypes.get(stack.itemId).spriteName;
                }
            }
            if (avatarExists(sprite)) {
                sets[i] = animations.getOrCreate("animations/avatar/" + sprite + ".fl");
                anims[i] = sets[i].getDefaultAnimation();
                any = true;
            }
        }
        // With no sprite at all, layers becomes empty and layerAnims null; when some layers do
        // have sprites, the arrays keep null entries for the layers without one.
        player.layers = any ? sets : new AnimationSet[0];
        player.layerAnims = any ? anims : null;
    }

    private boolean avatarExists(String sprite) {
        return assets.exists(mods.resolveModPath("animations/avatar/" + sprite + ".fl"));
    }

    @Override
    public void render(float deltaTime) {
        Gdx.gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // Before start has finished, only the black clear is drawn.
        if (!started) return;
        update();
        draw();
        // The HUD acts and draws after the map, so it lies on top.
        hudStage.act(deltaTime);
        hudStage.draw();
    }

    /** One frame of play: the pointer, the actors, the hero, the packs, the messages and a map change. */
    private void update() {
        final HeroStats hero = player.state;
        // In touch mode a finger held and dragged away from where it went down steers the hero.
        input.keyMove = input.pressed[0] && input.moved;
        final Vector2 pointer = hudStage.screenToStageCoordinates(new Vector2(input.cursor));
        // True when the pointer is over a HUD actor; this is passed to player.update together with
        // the pause state.
        final boolean overInterface = hudStage.hit(pointer.x, pointer.y, true) != null;
        player.idleNow = !hud.paused;
        player.mouseHeld = input.pressed[0];
        if (input.pressed[0]) {
            final FloatPoint target = Geometry.screenToMap(input.cursor.x, input.cursor.y, hero.position.x, hero.position.y);
            player.setMouse(target.x, target.y);
        } else {
            // With no press, the mouse position is set to -1,-1.
            player.setMouse(-1.0f, -1.0f);
        }

        // The creatures that powers can hit this frame, then the actors' behaviours.
        for (Actor member : enemies.members) {
            mapState.add(member.state);
        }
        for (ActorBehavior behavior : behaviors) {
            mapState.add(behavior.actor.state);
        }
        for (ActorBehavior behavior : behaviors) {
            // A dead actor is gone: it neither moves nor holds its cell (nor is it drawn).
            if (!behavior.actor.state.alive) {
                map.collision.clearCell(behavior.actor.state.position.x, behavior.actor.state.position.y);
                continue;
            }
            behavior.update();
        }
        // The inventory's frame: its gold, a pending death penalty, a refresh; changed equipment
        // applies the item stats again and dresses the hero.
        hud.inventory.applyDeathPenalty();
        if (hud.inventory.changed) {
            hud.inventory.changed = false;
            hud.inventory.recalculateStats();
            loadHeroLayers();
        }
        // The conversation goes on at the option chosen in the trade window; Trade opens the
        // vendor with the NPC's stock.
        if (hud.trade.hasNpcOption) {
            hud.trade.hasNpcOption = false;
            talk(hud.trade.pendingIndex);
        }
        if (hud.trade.tradeRequested) {
            hud.trade.tradeRequested = false;
            hud.shop.conversation = npc;
            hud.shop.show();
        }
        // The HUD: a changed hotkey gives its slot's power (an item hotkey holds its item type's
        // power already), slot presses become power requests, the settings button opens the
        // options, and the character panel and the target bar follow the hero.
        final HotkeyPanel hotkeys = hud.hotkeys;
        if (hotkeys.dirty) {
            hotkeys.dirty = false;
            // Copies slotCount entries from hotkeys into slotPowers.
            System.arraycopy(hotkeys.hotkeys, 0, hotkeys.slotPowers, 0, hotkeys.slotCount);
        }
        hotkeys.refreshSlots();
        if (hotkeys.settingsRequested) {
            hotkeys.settingsRequested = false;
            // State 4 opens the options; coming back calls start again, which only restores input
            // because started is still true.
            nextState = 4;
        }
        hud.character.update();
        hud.healthBar.update();
        player.update(!hud.paused, overInterface);
        if (!Geometry.isBlank(hero.targetName)) {
            player.transform();
        }
        // The hero's death, once its die animation has run.
        if (player.dead && hero.dying) die();
        enemies.update();
        mapState.update();

        if (!Geometry.isBlank(player.statusMessage)) {
            hud.messageLog.addMessage(player.statusMessage, true);
            player.statusMessage = "";
        }
        final GameServices launcher = AppManager.getInstance().launcher;
        for (String name = launcher.takePendingMessage(); name != null; name = launcher.takePendingMessage()) {
            hud.messageLog.addMessage(name, true);
        }
        // The stacks handed to the map (dropped off the inventory, bought into a full backpack) lie there as loot.
        hud.drops.addAll(hud.inventory.overflow);
        hud.inventory.overflow.clear();
        for (ItemStack stack : hud.drops) dropLoot(stack);
        hud.drops.clear();
        // The change runs last, after this frame's drops, so loot dropped this frame is removed
        // together with the old map's loot.
        if (map.changing) {
            changeMap();
        }
    }

    /**
     * The hero's death: the full penalty of the settings and its message, then with permadeath the
     * title (leaving play deletes the slot), else the hero stands again at the map's start with
     * full HP and MP.
     */
    private void die() {
        final HeroStats hero = player.state;
        // Cleared at once so that die runs only once for a death.
        player.dead = false;
        // deathState 2 makes applyDeathPenalty take the full penalty.
        hero.deathState = 2;
        hud.inventory.applyDeathPenalty();
        hud.messageLog.addMessage(hud.inventory.deathMessage, true);
        if (permadeath) {
            nextState = 0;
            return;
        }
        // The hero's old cell is freed before the hero moves to the start.
        map.collision.clearCell(hero.position.x, hero.position.y);
        // On a map without a start point, the hero stays where it died.
        if (map.hasStartPos) hero.position.copyFrom(map.startPos);
        // the next refresh fills HP and MP; the death cleared the item effects, the inventory applies them again
        hud.inventory.changed = true;
        hero.needsRefresh = true;
        hero.statsDirty = true;
        hero.dying = false;
        hero.actionState = 0;
    }

    /** Loads the map the hero has stepped to, puts the hero at its spawn point and saves. */
    private void changeMap() {
        // Copied before the new map loads, so the hero and the follower both use the point of the
        // exit that was taken.
        final FloatPoint spawn = new FloatPoint(map.spawn);
        // A map that fails to open cancels the change and leaves the hero on the current map.
        if (!map.load(map.nextMap)) {
            map.changing = false;
            return;
        }
        enemies.members.clear();
        // Enemy behaviours belong to the old map; the follower's behaviour stays.
        behaviors.removeIf(behavior -> behavior.actor.state.enemy);
        // The follower comes along: it stands at the spawn point with the hero.
        for (ActorBehavior behavior : behaviors) {
            behavior.actor.state.position.copyFrom(spawn);
        }
        // A follower is placed from the new map only when none came along, so there is never a
        // second one.
        placeActors(behaviors.isEmpty());
        hud.minimap.buildTexture(map.collision, map.collision.tiles.length, map.collision.tiles[0].length);
        placeNpc();
        placeStash();
        // The old map's loot buttons are taken off the stage.
        loot.forEach(TextButton::remove);
        loot.clear();
        soundManager.playMusic(map.music);
        player.state.position.copyFrom(spawn);
        // Saved after the hero stands at spawn, so loading the slot later puts the hero at the new
        // map's spawn point.
        save();
    }

    /** Puts the map's NPC, read from its file, on its tile, with a button under the HUD panels. */
    private void placeNpc() {
        // The previous map's button is removed before a new one is made.
        if (npcButton != null) npcButton.remove();
        npc = null;
        npcButton = null;
        if (map.npcFile.isEmpty()) return;
        npc = new PowerDef(map.npcFile);
        // The NPC's tile is marked as occupied on the collision grid.
        map.collision.markCell(map.npcPos.x, map.npcPos.y, true);
        npcButton = mapButton(npc.name, button -> talk(0));
    }

    /** Puts the map's stash on its tile, a button under the HUD panels. */
    private void placeStash() {
        if (stashButton != null) stashButton.remove();
        stashButton = map.stashPos == null ? null : mapButton(translator.translate("Stash"), button -> {
            hud.refreshAll();
            hud.stash.show();
            hud.inventory.show();
        });
    }

    /**
     * Lays the stack at the hero's feet as loot: a button with the item's icon, and its name where
     * loot labels are on. A tap puts the stack into the inventory when it has room.
     */
    private void dropLoot(ItemStack stack) {
        final TextButton button = mapButton(GameConfig.lootTooltips ? items.itemName(stack.itemId) : "", tapped -> {
            // With no room, the stack stays on the map and its button remains.
            if (hud.inventory.inventory.wouldOverflow(stack.itemId, stack.count, 10)) return;
            hud.inventory.refillItem(stack);
            loot.remove(tapped);
            tapped.remove();
        });
        button.add(new Image(assets.skin.getDrawable(items.itemTypes.get(stack.itemId).icon))).size(GameConfig.iconSize);
        // A copy of the hero's position, so the loot stays where it fell and does not follow the
        // hero.
        button.setUserObject(new FloatPoint(player.state.position));
        loot.add(button);
    }

    /** A button on the map, under the HUD panels: a tap hands it to the action. */
    private TextButton mapButton(String text, Consumer<TextButton> tapped) {
        final TextButton button = new TextButton(text, assets.skin);
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                tapped.accept(button);
            }
        });
        // Index 0 makes the button the root's first child, so it draws beneath the HUD panels and
        // is hit only where no panel covers it.
        hudStage.getRoot().addActorAt(0, button);
        return button;
    }

    /** Stands a map button on its tile (window coordinates are y up, the stage's y down). */
    private void standOn(TextButton button, FloatPoint tile) {
        // The tile's world point is projected to window pixels with the map viewport, then flipped
        // in y and mapped to HUD stage units.
        final Vector2 spot = viewport.project(new Vector2(screenX(tile.x, tile.y), screenY(tile.x, tile.y)));
        hudStage.screenToStageCoordinates(spot.set(spot.x, Gdx.graphics.getHeight() - spot.y));
        button.setPosition(spot.x, spot.y, Align.bottom);
    }

    /** Opens the dialog window at the first dialog line of a group of the NPC's conversation. */
    private void talk(int group) {
        hud.dialog.dialogPosition.setXY(group, 0);
        // When the group has no line, no dialog opens.
        if (npc.findNextLine(hud.dialog.dialogPosition)) {
            hud.dialog.setConversation(npc);
            hud.dialog.showLine(hud.dialog.dialogPosition);
        }
    }

    /**
     * Puts the map's actors on it, each on its marked cell with a ChaseState: the members of its
     * pack (hostile to the hero) and, when asked, the hero's follower.
     */
    private void placeActors(boolean withFollower) {
        for (String[] line : map.actors) {
            final boolean enemy = line[0].equals("enemy");
            // Followers are skipped when one is already present.
            if (!enemy && !withFollower) continue;
            final Actor actor = new Actor(new HeroStats());
            actor.state.load(line[3].trim());
            actor.state.enemy = enemy;
            actor.state.position.setXY(Float.parseFloat(line[1].trim()), Float.parseFloat(line[2].trim()));
            // Each actor's starting cell is marked as occupied.
            map.collision.markCell(actor.state.position.x, actor.state.position.y, true);
            if (enemy) enemies.members.add(actor);
            behaviors.add(new ChaseState(actor));
        }
    }

    /** The screen position (world units, y up) of a map position, in the isometric view. */
    private static float screenX(float x, float y) {
        // Example: map point (2,1) gives x = 1 × TILE_WIDTH/2 and y = -3 × TILE_HEIGHT/2, so a
        // step along map x moves right and down on screen.
        return (x - y) * Geometry.TILE_WIDTH / 2;
    }

    private static float screenY(float x, float y) {
        return -(x + y) * Geometry.TILE_HEIGHT / 2;
    }

    /** Draws the map's tiles around the hero, then the frames the hero lists, nearest last. */
    private void draw() {
        final FloatPoint hero = player.state.position;
        // The camera centres on the hero, so the hero stays in the middle of the screen.
        viewport.getCamera().position.set(screenX(hero.x, hero.y), screenY(hero.x, hero.y), 0);
        viewport.apply();
        batch.setProjectionMatrix(viewport.getCamera().combined);
        // Map buttons are placed again each frame because the camera moves with the hero.
        if (npcButton != null) standOn(npcButton, map.npcPos);
        if (stashButton != null) standOn(stashButton, map.stashPos);
        for (TextButton button : loot) standOn(button, (FloatPoint) button.getUserObject());
        batch.begin();
        final int[][] tiles = map.collision.tiles;
        // Tiles whose centre lies more than reach away in map distance (|dx| + |dy|) are skipped;
        // reach grows with the viewport's width.
        final float reach = viewport.getWorldWidth() / Geometry.TILE_HEIGHT + 2;
        for (int x = 0; x < tiles.length; x++) {
            for (int y = 0; y < tiles[x].length; y++) {
                if (Math.abs(x + 0.5f - hero.x) + Math.abs(y + 0.5f - hero.y) > reach) continue;
                final int value = tiles[x][y];
                batch.setColor(value == 1 || value == 5 ? Color.DARK_GRAY : value == 2 || value == 6 ? Color.GRAY : Color.OLIVE);
                batch.draw(tile, screenX(x + 0.5f, y + 0.5f) - Geometry.TILE_WIDTH / 2, screenY(x + 0.5f, y + 0.5f) - Geometry.TILE_HEIGHT / 2,
                        Geometry.TILE_WIDTH, Geometry.TILE_HEIGHT);
            }
        }
        // The colour is reset so the sprites draw untinted.
        batch.setColor(Color.WHITE);
        drawList.clear();
        markers.clear();
        player.collect(drawList, markers);
        // The living actors stand still in the first frame of their default animation.
        for (ActorBehavior behavior : behaviors) {
            if (!behavior.actor.state.alive) continue;
            final HeroStats actor = behavior.actor.state;
            final AnimationFrame frame = new AnimationFrame(animations.getOrCreate(actor.animationPath).getDefaultAnimation().getFrameRect(actor.moveDir));
            frame.setPosition(actor.position);
            drawList.add(frame);
        }
        // Sorted by x + y so that sprites further back draw first; frames on the same diagonal go
        // by layer, lowest first.
        drawList.sort((a, b) -> a.position.x + a.position.y != b.position.x + b.position.y
                ? Float.compare(a.position.x + a.position.y, b.position.x + b.position.y) : Integer.compare(a.layer, b.layer));
        // Markers draw before every sprite, so they lie beneath them.
        for (AnimationFrame frame : markers) {
            drawFrame(frame);
        }
        for (AnimationFrame frame : drawList) {
            drawFrame(frame);
        }
        batch.end();
        // The minimap at its place on the HUD: the map picture around the hero, the hero's icon in its middle.
        final MinimapOverlay minimap = hud.minimap;
        // Switches to the HUD viewport so the minimap is drawn in stage units.
        hudStage.getViewport().apply();
        batch.setProjectionMatrix(hudStage.getCamera().combined);
        batch.begin();
        batch.draw(minimap.texture, minimap.offsetX, minimap.offsetY, (int) (hero.x - hero.y) + Math.max(minimap.mapSize.x, minimap.mapSize.y) / 2 * 2 - minimap.half,
                (int) (hero.x + hero.y) - minimap.half, minimap.size, minimap.size);
        batch.draw(minimap.icon, minimap.maxX, minimap.maxY);
        batch.end();
    }

    /** The frame's offset point stands on its map position. */
    private void drawFrame(AnimationFrame frame) {
        final float x = screenX(frame.position.x, frame.position.y);
        final float y = screenY(frame.position.x, frame.position.y);
        // The frame's top edge sits offsetY above the map point and its left edge offsetX to the
        // left of it.
        batch.draw(frame.texture, x - frame.offsetX, y + frame.offsetY - frame.height, frame.width, frame.height);
    }

    @Override
    public void resize(int width, int height) {
        // Before start there is no viewport or HUD stage to resize.
        if (!started) return;
        // World units per pixel as Geometry.direction counts them, so the pointer finds its tile.
        viewport.setUnitsPerPixel(GameConfig.worldWidth / width);
        viewport.update(width, height);
        // The true argument centres the HUD camera on the world.
        hudStage.getViewport().update(width, height, true);
    }

    /** Leaving play saves the game (a dead permadeath hero's slot is deleted), stops the music and frees the HUD. */
    @Override
    public void dispose() {
        if (!started) return;
        // Cleared first so that the teardown runs only once for each started play.
        started = false;
        if (permadeath && !player.state.alive) AppManager.getInstance().launcher.deleteSlot(slotNumber);
        else save();
        // Passing an empty name stops the music.
        soundManager.playMusic("");
        Gdx.input.setInputProcessor(null);
        hud.update();
        hudStage.dispose();
        batch.dispose();
    }
}
