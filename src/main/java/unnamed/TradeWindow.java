/*
 * Shows a clickable list of conversation options for an event and records which one the player
 * took. setEvent resets the state and keeps the event's components whose requirement lines pass
 * against the player's statuses, currency, items, level and class, with one component per dialog
 * group. It fills the list with gold option texts, a gold Trade entry for final events, and a
 * white Cancel entry. When only one outcome is possible, setEvent sets the result at once instead
 * of laying out the list. A click sets tradeRequested, or hasNpcOption with pendingIndex, then
 * sets tradeReady and hides the list.
 */
package unnamed;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.soldevia.game.flare.Event_Component;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public final class TradeWindow extends MenuPanel {
    List<String> optionList;
    /**
     * Maps each option text to the component index it came from, and the click handler looks the
     * chosen text up here. Two options with the same text share one entry, and the later put wins.
     */
    Hashtable<String, Integer> optionIndexes;
    /**
     * Component index of the chosen option. It is set to -1 in the constructor, and setEvent does
     * not reset it.
     */
    int pendingIndex;
    /**
     * Set once a choice is made, either by a click or directly by setEvent when there is nothing
     * to choose. setEvent clears it.
     */
    boolean tradeReady;
    boolean tradeRequested;
    boolean hasNpcOption;
    boolean firstRun;
    /**
     * The first index visited while options are built. It is the choice used when only one exit
     * exists.
     */
    private int selectedIndex;
    private String tradeLabel;
    private String cancelLabel;

    public TradeWindow(final GameStage stage) {
        super(0);
        this.optionIndexes = new Hashtable<String, Integer>();
        this.optionList = new List<String>(super.skin);
        this.optionList.setAlignment(Align.center);
        this.optionList.invalidate();
        this.optionList.addListener(new ClickListener() {
            @Override
            public void clicked(final InputEvent event, final float x, final float y) {
                // A click on the Cancel entry, or with nothing selected, only closes the list. Any
                // other text is matched after its colour tag is removed.
                if (TradeWindow.this.optionList.getSelection().first() != null && !TradeWindow.this.optionList.getSelection().first().contains(TradeWindow.this.cancelLabel)) {
                    // substring(6) strips the "[GOLD]" prefix that addOption puts on every entry
                    // except Cancel.
                    final String eventLabel = TradeWindow.this.optionList.getSelection().first().substring(6);
                    if (eventLabel.equals(TradeWindow.this.tradeLabel)) {
                        TradeWindow.this.tradeRequested = true;
                    } else if (TradeWindow.this.optionIndexes.containsKey(eventLabel)) {
                        TradeWindow.this.hasNpcOption = true;
                        TradeWindow.this.pendingIndex = TradeWindow.this.optionIndexes.get(eventLabel);
                    }
                }
                // Every click, Cancel included, ends the choice: the list hides and tradeReady is
                // set.
                TradeWindow.this.optionList.setVisible(false);
                TradeWindow.this.tradeReady = true;
                TradeWindow.this.hide();
            }
        });
        stage.addPanel(this.optionList);
        this.firstRun = true;
        this.selectedIndex = -1;
        this.tradeLabel = localizer.translate("Trade");
        this.cancelLabel = localizer.translate("Cancel");
        this.pendingIndex = -1;
    }

    public final void setEvent(final PowerDef event) {
        this.optionIndexes.clear();
        this.firstRun = true;
        this.tradeReady = false;
        this.selectedIndex = -1;
        // A null event only hides the list. The old items, tradeRequested and hasNpcOption stay as
        // they are until the next non-null event.
        if (event == null) {
            this.optionList.setVisible(false);
        } else {
            if (this.optionList.getItems().size != 0) {
                this.optionList.getItems().clear();
                this.optionList.getSelection().clear();
                this.optionList.invalidateHierarchy();
            }
            this.tradeRequested = false;
            this.hasNpcOption = false;
            final ArrayList<Integer> groupIndexes = new ArrayList<Integer>();
            String lastTag = "";
            ObjectMap<String, Array<Integer>> eventGroups = null;
            int[] indexes = null;
            if (event.isConditional) {
                eventGroups = new ObjectMap<String, Array<Integer>>();
                final PlayerStatus playerStatus = currentScreen.playerStatus;
                // Components are checked from last to first, so each group's list below holds its
                // indexes in descending order.
                for (int i = event.components.size() - 1; i >= 0; --i) {
                    boolean passed = true;
                    boolean groupOption = false;
                    // The first failing requirement line stops the check. A dialog-group line
                    // reached before that marks the component as grouped under its text.
                    for (int j = 0; j < event.components.get(i).size(); ++j) {
                        final Event_Component line = event.components.get(i).get(j);
                        if (line.type == Event_Component.EVENT_COMPONENT_TYPE.EC_REQUIRES_STATUS) {
                            if (!playerStatus.hasStatus(line.text)) {
                                passed = false;
                                break;
                            }
                        } else if (line.type == Event_Component.EVENT_COMPONENT_TYPE.EC_REQUIRES_NOT_STATUS) {
                            if (playerStatus.hasStatus(line.text)) {
                                passed = false;
                                break;
                            }
                        } else if (line.type == Event_Component.EVENT_COMPONENT_TYPE.EC_REQUIRES_CURRENCY) {
                            if (!PlayerStatus.hasCurrency(line.value)) {
                                passed = false;
                                break;
                            }
                        } else if (line.type == Event_Component.EVENT_COMPONENT_TYPE.EC_REQUIRES_NOT_CURRENCY) {
                            if (PlayerStatus.hasCurrency(line.value)) {
                                passed = false;
                                break;
                            }
                        } else if (line.type == Event_Component.EVENT_COMPONENT_TYPE.EC_REQUIRES_ITEM) {
                            if (!PlayerStatus.hasItem(line.value)) {
                                passed = false;
                                break;
                            }
                        } else if (line.type == Event_Component.EVENT_COMPONENT_TYPE.EC_REQUIRES_NOT_ITEM) {
                            if (PlayerStatus.hasItem(line.value)) {
                                passed = false;
                                break;
                            }
                        } else if (line.type == Event_Component.EVENT_COMPONENT_TYPE.EC_REQUIRES_LEVEL) {
                            if (currentScreen.player.state.level < line.value) {
                                passed = false;
                                break;
                            }
                        } else if (line.type == Event_Component.EVENT_COMPONENT_TYPE.EC_REQUIRES_NOT_LEVEL) {
                            if (currentScreen.player.state.level >= line.value) {
                                passed = false;
                                break;
                            }
                        } else if (line.type == Event_Component.EVENT_COMPONENT_TYPE.EC_REQUIRES_CLASS) {
                            if (!currentScreen.player.state.characterClass.equals(line.text)) {
                                passed = false;
                                break;
                            }
                        } else if (line.type == Event_Component.EVENT_COMPONENT_TYPE.EC_REQUIRES_NOT_CLASS) {
                            if (currentScreen.player.state.characterClass.equals(line.text)) {
                                passed = false;
                                break;
                            }
                        } else if (line.type == Event_Component.EVENT_COMPONENT_TYPE.EC_NPC_DIALOG_GROUP) {
                            groupOption = true;
                            lastTag = line.text;
                        }
                    }
                    if (passed) {
                        // For example, if components 2 and 5 both pass with group tag a,
                        // eventGroups holds a -> [5, 2], and only 5 becomes an option. Each
                        // passing component without a tag is kept.
                        if (!groupOption) {
                            groupIndexes.add(i);
                        } else {
                            if (!eventGroups.containsKey(lastTag)) {
                                eventGroups.put(lastTag, new Array<Integer>());
                            }
                            eventGroups.get(lastTag).add(i);
                        }
                    }
                }
                // one option per dialog group: the first collected index
                final Iterator<Array<Integer>> groupLists = eventGroups.values();
                while (groupLists.hasNext()) {
                    groupIndexes.add(groupLists.next().first());
                }
                // Ungrouped indexes come first, in descending order, then one index per group. A
                // non-conditional event leaves indexes null and gets no text options.
                indexes = new int[groupIndexes.size()];
                for (int k = 0; k < indexes.length; ++k) {
                    indexes[k] = groupIndexes.get(k);
                }
                groupIndexes.clear();
            }
            int exitCount = 0;
            if (indexes != null) {
                // Walking from the end, selectedIndex takes the first index visited, the last
                // entry of indexes, whether or not its text is empty. An entry with empty text
                // gets no option and is not counted.
                for (int l = indexes.length - 1; l >= 0; --l) {
                    if (this.selectedIndex == -1 && exitCount == 0) {
                        this.selectedIndex = indexes[l];
                    }
                    final String text = event.getLine(indexes[l]);
                    if (text.length() != 0) {
                        this.optionIndexes.put(text, indexes[l]);
                        this.addOption(text, false);
                        ++exitCount;
                        this.firstRun = false;
                    }
                }
            }
            // Indexes existed but every text was empty, so this counts as one exit and the branch
            // below picks selectedIndex.
            if (this.selectedIndex != -1 && exitCount == 0) {
                exitCount = 1;
            }
            final boolean isFinal = event.isFinal();
            // Trade is offered on a final event only beside at least one text option, and Cancel
            // is always added last.
            if (isFinal) {
                if (exitCount != 0) {
                    this.addOption(this.tradeLabel, false);
                }
                this.firstRun = false;
            }
            this.addOption(this.cancelLabel, true);
            // A non-final event with one exit chooses it without showing the list, and a final
            // event with no text options goes straight to trade. Otherwise the list is laid out;
            // for example, a non-final event with no indexes shows Cancel alone.
            if (!isFinal && exitCount == 1) {
                this.hasNpcOption = true;
                this.pendingIndex = this.selectedIndex;
                this.tradeReady = true;
            } else if (isFinal && exitCount == 0) {
                this.tradeRequested = true;
                this.tradeReady = true;
            } else {
                this.optionList.setSelectedIndex(-1);
                this.optionList.invalidateHierarchy();
                this.optionList.setSize(this.optionList.getPrefWidth(), this.optionList.getPrefHeight());
                // Alignment 5 is Align.center (1) plus Align.bottom (4), so the list's bottom
                // centre sits one iconSize above the dialog position.
                this.optionList.setPosition(GameConfig.dialogX, GameConfig.dialogY + GameConfig.iconSize, 5);
            }
        }
    }

    /**
     * Prefixes colour markup: white for Cancel and gold for the rest. The click handler depends on
     * the gold prefix being six characters.
     */
    private void addOption(final String label, final boolean mark) {
        if (mark) {
            this.optionList.getItems().add("[WHITE]" + label);
        } else {
            this.optionList.getItems().add("[GOLD]" + label);
        }
    }

    /**
     * The window's visibility is the option list's. setEvent never makes it visible, so show must
     * be called for the list to appear.
     */
    @Override
    public final boolean isShown() {
        return this.optionList.isVisible();
    }

    @Override
    public final void show() {
        this.optionList.setVisible(true);
    }

    @Override
    public final void hide() {
        this.optionList.setVisible(false);
    }

    @Override
    public void update() {
    }
}
