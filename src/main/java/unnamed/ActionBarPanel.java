/*
 * Builds a hidden panel once, then on every show() clears and refills its button list from the
 * hero's power ids. Each button is registered as a drag source with the shared dragDrop, so a
 * power can be dropped on a hotkey slot. The sources are tracked so that the next rebuild can
 * unregister them before it adds new ones.
 */
package unnamed;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;
import com.badlogic.gdx.utils.Array;

/**
 * Powers menu with bit 4. It lists the hero's powers as buttons that are dragged onto the hotkeys;
 * the payload is the power id, flagged by inputFlags 4 while the drag lasts. It sits on the side
 * opposite the journal, and is rebuilt each time it is shown, so it follows the hero's powers.
 */
public final class ActionBarPanel extends MenuPanel {

    private final Table list = new Table();
    private final Array<DragAndDrop.Source> sources = new Array<>();

    /** The hotkey panel must be built first: its slots are the drop targets of the powers. */
    public ActionBarPanel(HotkeyPanel hotkeys, GameStage stage) {
        super(4);
        root = new Table();
        root.setVisible(false);
        root.add(createTitleBar("Powers")).growX().height(GameConfig.rowHeight);
        root.row();
        ScrollPane scrollPane = new ScrollPane(list, skin, "default_v");
        scrollPane.setScrollingDisabled(true, false);
        root.add(scrollPane).expand().fill().pad(GameConfig.smallPadding);
        root.row();
        root.add(createCloseBar()).growX().height(GameConfig.rowHeight);
        root.setBackground(skin.getDrawable("black_a40"));
        // x depends on GameConfig.menuRight: the panel starts after the icon column when the menu
        // is on the right, and at the mirrored panel x otherwise. y puts its top one margin below
        // the stage's top edge.
        root.setBounds(GameConfig.menuRight ? GameConfig.iconSize : GameConfig.mirroredPanelX,
                stage.bounds.height - GameConfig.margin - GameConfig.panelHeight,
                GameConfig.panelWidth, GameConfig.panelHeight);
        stage.addPanel(root);
    }

    @Override
    public void show() {
        // Refreshing before showing keeps the panel from showing a stale list of powers.
        refresh();
        super.show();
    }

    /** Rebuilds the list from the hero's powers, four to a row. Hidden powers are left out. */
    public void refresh() {
        // The old sources must leave dragDrop before the list is cleared, or the removed buttons
        // would stay registered as drag sources.
        for (DragAndDrop.Source source : sources) dragDrop.removeSource(source);
        sources.clear();
        list.clear();
        ImageTextButton.ImageTextButtonStyle style = skin.get("default", ImageTextButton.ImageTextButtonStyle.class);
        int count = 0;
        for (final int powerId : player.state.powers) {
            PowerInfo power = currentScreen.mapState.getPower(powerId);
            if (power.hidden) continue;
            final PowerButton button = new PowerButton(skin, style, panelBit);
            button.setIconDrawable(skin.getDrawable(power.icon));
            button.tooltip.setMessage(localizer.translate(power.name) + "\n" + localizer.translate(power.description));
            DragAndDrop.Source source = new DragAndDrop.Source(button) {
                @Override
                public DragAndDrop.Payload dragStart(InputEvent event, float x, float y, int pointer) {
                    DragAndDrop.Payload payload = new DragAndDrop.Payload();
                    // The payload carries the power id captured by this button's loop iteration,
                    // not the button itself.
                    payload.setObject(powerId);
                    Image image = new Image(button.icon.getDrawable());
                    image.setSize(GameConfig.iconSize, GameConfig.iconSize);
                    payload.setDragActor(image);
                    // inputFlags stays 4 until dragStop sets it back to 0, whether or not the drop
                    // landed on a target.
                    inputFlags = 4;
                    return payload;
                }

                @Override
                public void dragStop(InputEvent event, float x, float y, int pointer, DragAndDrop.Payload payload, DragAndDrop.Target target) {
                    inputFlags = 0;
                }
            };
            dragDrop.addSource(source);
            sources.add(source);
            list.add(button).pad(GameConfig.smallPadding);
            // The pre-increment counts the button just added, so a new row starts after the 4th,
            // the 8th and so on.
            if (++count % 4 == 0) list.row();
        }
    }
}
