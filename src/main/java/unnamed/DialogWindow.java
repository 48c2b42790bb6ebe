/*
 * Shows a conversation one line at a time in a bottom-anchored panel that holds an NPC portrait, a
 * player portrait and a wrapped, vertically scrolling text label. setPlayerInfo supplies the name,
 * class and fallback portrait used when a line is shown, and setConversation opens or closes the
 * panel. Each click on the text passes the current line to runAt, moves down one row, and then
 * either displays the next line with showLine or, when findNextLine reports none, hands the
 * conversation to the trade window and closes.
 */
package unnamed;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.soldevia.game.flare.Event_Component;

public final class DialogWindow extends MenuPanel {

    /**
     * Filled by setPlayerInfo and substituted for %N and %C in every line, so setPlayerInfo must
     * run before the first showLine.
     */
    private String playerName;
    private String playerClass;
    private TextureRegionDrawable playerPortrait;
    /**
     * The conversation being shown, or null while the panel is closed; setConversation keeps it
     * and the panel's visibility in step.
     */
    public PowerDef conversation;

    /**
     * x selects a list in conversation.components and y a line within that list; the click handler
     * moves y on by one after each line.
     */
    IntPoint dialogPosition = new IntPoint();

    private Label dialogText;
    private Image npcImage;
    private Image playerImage;

    public DialogWindow(GameStage stage, final TradeWindow tradeWindow) {
        super(0);

        root = new Table();

        dialogText = new Label("", skin, "log");
        dialogText.setAlignment(Align.topLeft);
        dialogText.setWrap(true);
        ScrollPane dialogScroll = new ScrollPane(dialogText, skin, "default_v");
        // Horizontal scrolling is switched off so that the wrapped text only scrolls vertically.
        dialogScroll.setScrollingDisabled(true, false);
        dialogScroll.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // runAt receives the line that is on screen before y is advanced;
                        // findNextLine is then given dialogPosition itself, so showLine reads
                        // whatever position it leaves there.
                        conversation.runAt(dialogPosition.x, dialogPosition.y);
                        dialogPosition.y++;
                        if (conversation.findNextLine(dialogPosition)) {
                            showLine(dialogPosition);
                        } else {
                            // With no line left, the trade window receives the conversation; if
                            // its tradeReady flag is already set, the event is withdrawn again
                            // instead of the window being shown, and in both cases
                            // setConversation(null) hides this panel.
                            tradeWindow.setEvent(conversation);
                            if (!tradeWindow.tradeReady) {
                                tradeWindow.show();
                            } else {
                                tradeWindow.setEvent(null);
                            }
                            setConversation(null);
                        }
                        super.clicked(event, x, y);
                    }
                });

        // For dialog images
        npcImage = new Image();
        playerImage = new Image();

        // NPC and player images go in the top row
        root.add(npcImage).expandX().left();
        root.add(playerImage);
        root.row();
        root.add(dialogScroll).height(GameConfig.rowHeight * 8).fill().expandX().colspan(2);
        root.setFillParent(true);
        root.bottom();
        root.pack();
        // Starts hidden; setConversation with a non-null conversation shows it.
        root.setVisible(false);
        stage.addPanel(root);
    }

    public static void reset() {}

    /**
     * Only the two dialog component types change the panel; any other type, or a position outside
     * the component lists, leaves the text and portraits as they were. For example, with player
     * name Hero and class Warrior, a THEM line "Hi %N the %C" becomes the yellow conversation
     * name, " : " and "Hi Hero the Warrior".
     */
    void showLine(IntPoint position) {

        // Parse dialog
        if (position.x < conversation.components.size()
                && position.y < conversation.components.get(position.x).size()) {

            // Speaker
            Event_Component.EVENT_COMPONENT_TYPE type =
                    conversation.components.get(dialogPosition.x).get(dialogPosition.y).type;
            if (type == Event_Component.EVENT_COMPONENT_TYPE.EC_NPC_DIALOG_THEM) {
                dialogText.setText(
                        "[YELLOW]"
                                + conversation.name
                                + " : []"
                                + conversation
                                        .components
                                        .get(dialogPosition.x)
                                        .get(dialogPosition.y)
                                        .text
                                        .replace("%N", playerName)
                                        .replace("%C", playerClass));

                // Image
                if (conversation.npcPortrait != null) {
                    npcImage.setDrawable(conversation.npcPortrait);
                }
                npcImage.setVisible(true);
                playerImage.setVisible(false);
            } else if (type == Event_Component.EVENT_COMPONENT_TYPE.EC_NPC_DIALOG_YOU) {
                dialogText.setText(
                        "[GREEN]"
                                + playerName
                                + " : []"
                                + conversation
                                        .components
                                        .get(dialogPosition.x)
                                        .get(dialogPosition.y)
                                        .text
                                        .replace("%N", playerName)
                                        .replace("%C", playerClass));

                // Image
                if (conversation.playerPortrait != null) {
                    playerImage.setDrawable(conversation.playerPortrait);
                } else if (playerPortrait != null) {
                    playerImage.setDrawable(playerPortrait);
                }
                npcImage.setVisible(false);
                playerImage.setVisible(true);
            }
        }
    }

    /** Set player info for the dialog window */
    public void setPlayerInfo(HeroStats hero) {
        this.playerName = hero.name;
        this.playerClass = hero.getClassName();

        // Load player portrait
        Geometry.hasNoExtension(hero.portrait);
        // The hero portrait is loaded through the current screen's asset loader and kept as the
        // fallback for player lines.
        playerPortrait = new TextureRegionDrawable(currentScreen.assets.loadTexture(hero.portrait));
    }

    /**
     * Does not reset dialogPosition or call showLine, so the caller sets the position and shows
     * the first line; show runs only if the panel is not already shown.
     */
    public void setConversation(PowerDef conversation) {
        this.conversation = conversation;
        if (conversation == null) {
            hide();
        } else if (!isShown()) {
            show();
        }
    }
}
