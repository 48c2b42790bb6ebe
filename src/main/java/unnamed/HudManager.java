package unnamed;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;

public final class HudManager extends BaseStage{
	
	public StatusPanel character;
	public HotkeyPanel hotkeys;
	public ActionBarPanel powers;
	public InventoryPanel inventory;
	public JournalWindow journal;
	public StashWindow stash;
	public TradeWindow trade;
	public ShopWindow shop;
	public DialogWindow dialog;
	
	public HealthBarPanel healthBar;
	MinimapOverlay minimap;
	
	MessageLog messageLog;
	public PlaceholderPanel placeholder;
	TextButton noteButton;
	
	public boolean paused;
	Array<ItemStack> drops = new Array<>();
	
	public HudManager(final GameStage stage, Skin skin) {
		super();
		// Set up on the shared static DragDrop before the panels below register their drag sources
		// and targets on it.
		MenuPanel.dragDrop.setButton(0);
		MenuPanel.dragDrop.setDragActorPosition(GameConfig.margin, -GameConfig.margin);
		currentScreen.slideController = new SlideController(stage);
		
		//create message log
		messageLog = new MessageLog(skin.getFont("tooltip"));
		// The message log spans the stage height less seven margins and is pinned to the top edge. For
		// example, height 720 and margin 10 give 650 tall at y 70.
		messageLog.setSize(GameConfig.panelWidth, stage.bounds.height - (7.0F * GameConfig.margin));
		messageLog.setPosition(GameConfig.menuRight?GameConfig.mirroredTooltipX:stage.bounds.width-messageLog.getWidth(), stage.bounds.height - messageLog.getHeight());
		stage.addPanel(messageLog);
		
		//create panels
		character = new StatusPanel(stage, "Character");
		hotkeys = new HotkeyPanel(this, stage);
		healthBar = new HealthBarPanel(stage);
		shop = new ShopWindow(stage, this);
		minimap = new MinimapOverlay();
		inventory = new InventoryPanel(stage);
		powers = new ActionBarPanel(hotkeys, stage);
		journal = new JournalWindow(stage);
		// These panels take earlier ones as arguments: stash needs inventory, powers needs hotkeys, and
		// dialog needs trade. The creation order must keep that.
		stash = new StashWindow(inventory, stage);
		trade = new TradeWindow(stage);
		dialog = new DialogWindow(stage, trade);
		placeholder = new PlaceholderPanel();
		
		//note button, shows the first window flagged in the open mask
		noteButton = new TextButton("!1", skin, "note");
		noteButton.setColor(Color.YELLOW);
		noteButton.addListener(new ClickListener() {
			@Override public void clicked(InputEvent event, float x, float y) {
				// Mask bits are tested in fixed priority order: 1, then 0x20, then 4. Only the
				// first match is shown.
				int openMask = MenuPanel.openMask;
				if ((openMask & 1) != 0) character.show();
				else if ((openMask & 0x20) != 0) journal.show();
				else if ((openMask & 4) != 0) powers.show();
				super.clicked(event, x, y);
			}
		});
		noteButton.setBounds(GameConfig.smallPadding, GameConfig.margin * 4, GameConfig.margin*1.5f, GameConfig.margin*1.5f);
		stage.addPanel(noteButton);
		
		paused = false;
	}
	
	
	final void refreshAll(){ refreshPrimary(); refreshSecondary(); }
	final void refreshPrimary() {
		character.hide();
		journal.hide();
		stash.hide();
		placeholder.hide();
		// Passing null hides the trade option list and resets its state. Both refresh paths close
		// trade and dialog this way.
		trade.setEvent(null);
		dialog.setConversation(null);
		shop.hide();
	}
	final void refreshSecondary () {
		inventory.hide();
		powers.hide();
		placeholder.hide();
		trade.setEvent(null);
		dialog.setConversation(null);
	}
	
	
	@Override
	public void update() {
		// Every panel reference is dropped here. The refresh methods will fail on null fields if
		// called after this.
		minimap = null;
		inventory = null;
		powers = null;
		character = null;
		messageLog = null;
		journal = null;
		hotkeys = null;
		shop = null;
		dialog = null;
		healthBar = null;
		stash = null;
		trade = null;
		placeholder = null;
		noteButton = null;
	}
}
