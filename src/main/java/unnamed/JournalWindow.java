/*
 * Builds a hidden log window with a title bar, two tab buttons for quests and notes, a bordered
 * holder that shows one text pane at a time, and a close bar, then adds it to the stage. Each tab
 * owns a WrappedTextPane. appendLog adds a message to one pane's line list and rebuilds that
 * pane's label text from the whole list.
 */
package unnamed;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public final class JournalWindow extends MenuPanel{
	
	//tab references
	public static int TAB_QUESTS = 0;
	public static int TAB_NOTES = 1;
	
	public static int NUM_TABS = 2;
	WrappedTextPane[] tabs = new WrappedTextPane[NUM_TABS];
	
	public JournalWindow (final GameStage stage) {
		super(32);
		root = new Table();
		
		final Table tabHolder = new Table();
		tabHolder.defaults().fill().expand();
		
		root.setVisible(false);
		
		//tab buttons
		ButtonGroup buttons = new ButtonGroup();
		Button questsTab = new TextButton(localizer.translate("Quests"), skin, "tab2");
		questsTab.addListener(new ClickListener() {
			@Override public void clicked(InputEvent event, float x, float y) {
				// Clearing first keeps one pane in the holder. Without it, the second pane would
				// be added beside the first.
				tabHolder.clear();
				tabHolder.add(tabs[TAB_QUESTS]);
				super.clicked(event, x, y);
			}
		});
		Button notesTab = new TextButton(localizer.translate("Notes"), skin, "tab2");
		notesTab.addListener(new ClickListener() {
			@Override public void clicked(InputEvent event, float x, float y) {
				tabHolder.clear();
				tabHolder.add(tabs[TAB_NOTES]);
				super.clicked(event, x, y);
			}
		});
		buttons.add(questsTab);
		buttons.add(notesTab);
		buttons.setMaxCheckCount(1);
		
		//layout tab header
		root.add(createTitleBar("Log")).colspan(2).growX().height(GameConfig.rowHeight);
		root.row();
		root.add(questsTab).growX().padRight(GameConfig.smallPadding).uniformX();
		root.add(notesTab).growX().padRight(GameConfig.smallPadding).uniformX();
		root.row();
		
		//create tabs
		for (int i=0; i<NUM_TABS; i++){
			tabs[i] = new WrappedTextPane(skin);
			// A limit of -1 keeps every quests line, because appendLog trims only when limit is
			// above zero. The notes pane keeps the limit it was built with.
			if (i == TAB_QUESTS)
				tabs[i].limit = -1;
		}
		tabHolder.add(tabs[TAB_QUESTS]);
		
		root.row();
		root.add(tabHolder).expand().fill().colspan(2);
		tabHolder.setBackground(skin.getDrawable("tab_border"));
		root.row();
		root.add(createCloseBar()).colspan(2).growX().height(GameConfig.rowHeight);
		root.setBackground(skin.getDrawable("black_a40"));
		root.pack();
		root.setBounds(GameConfig.menuRight?GameConfig.mirroredPanelX:GameConfig.iconSize, stage.bounds.height-GameConfig.margin-GameConfig.panelHeight, GameConfig.panelWidth, GameConfig.panelHeight);
		stage.addPanel(root);
	}

	public void appendLog(String msg, int tab, boolean unique) {
		WrappedTextPane log = tabs[tab];
		// A message equal to the line returned by peek is dropped only when unique is set.
		// Otherwise it is stored again.
		if (!log.lines.isEmpty() && log.lines.peek().equals(msg))
			if (unique) return;
		// Trimming before the push keeps the size at or below limit. With limit 3 and three lines,
		// removeLast leaves 2, and the push brings it back to 3.
		if (log.limit > 0) while(log.lines.size() >= log.limit) log.lines.removeLast();
		log.lines.push(msg);
		StringBuilder text = new StringBuilder();
		// Every line is rewritten in list order, each after a newline, a rule of underscores and
		// another newline, so the label text begins with a blank line.
		for (int i=0; i<log.lines.size(); i++) {
			String message = log.lines.get(i);
			text.append("\n______________________\n- ").append(message);
		}
		log.label.setText(text.toString());
	}

	@Override
	public void update() {}

}
