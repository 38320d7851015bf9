/*
 * Lists the hero's equipment slots as rows, each showing the slot label and either the equipped
 * item's name or the fallback label GameData.names[3], with the selected item's description as
 * detail text. Confirming a row pushes a three-option menu with this class as its listener, so the
 * chosen option arrives in onStart. There, the first option pushes a tabbed inventory panel for
 * the slot and the second clears the slot with equipAt(-1, slot). release, the second option and
 * onResume after the inventory panel all reload entries from the hero and refresh the text, so the
 * rows follow equipment changes.
 */
package ui;

import app.skill.StatusEffect;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import main.GameCanvas;
import main.SceneLifecycle;
import sprite.GameData;
import sprite.Hero;

public final class ItemMenu extends ScrollListPanel implements SceneLifecycle {

	/**
	 * Only the first two labels are matched in onStart, so choosing the third one just resets the
	 * menu.
	 */
	private static String[] menuLabels = {GameData.names[0], GameData.names[1], GameData.names[2]};
	private Hero hero = null;
	/**
	 * Indexed by row, parallel to Hero.slotLabels, and refilled from the hero by loadEntries; a
	 * null array or null element means nothing is shown as equipped.
	 */
	private StatusEffect[] entries = null;
	private TabbedPanel inventoryPanel = null;

	public ItemMenu(Hero hero) {
		this.hero = hero;
	}

	protected final void drawName(Graphics g, int itemIndex, int rowX, int rowY) {
		// Rows outside the slot label table are left blank.
		if (itemIndex < 0 || itemIndex >= Hero.slotLabels.length) {
			return;
		}
		g.drawString(Hero.slotLabels[itemIndex], rowX, rowY, Graphics.TOP | Graphics.LEFT);
	}

	protected final void drawValue(Graphics g, int itemIndex, int rowX, int rowY) {
		if (itemIndex < 0 || itemIndex >= Hero.slotLabels.length) {
			return;
		}
		// The fallback covers both cases: entries not loaded yet, or an empty slot.
		if (this.entries == null || this.entries[itemIndex] == null) {
			g.drawString(GameData.names[3], rowX, rowY, Graphics.TOP | Graphics.RIGHT);
		} else {
			g.drawString(this.entries[itemIndex].name, rowX, rowY, Graphics.TOP | Graphics.RIGHT);
		}
	}

	protected final String getDetailText() {
		if (this.entries == null || this.selectedIndex < 0 || this.selectedIndex >= this.entries.length || this.entries[this.selectedIndex] == null) {
			return null;
		}
		return this.entries[this.selectedIndex].description;
	}

	protected final void confirm() {
		Dialog menu = Dialog.createMenu(menuLabels, null, (byte)0, (byte)2);
		menu.setListener(this);
		GameCanvas.instance.currentScene.pushJob(menu);
	}

	protected final void cancel() {
		owner.reset();
	}

	/**
	 * The row count is fixed to the number of slot labels, not to the length of the loaded
	 * entries.
	 */
	public final void release() {
		loadEntries();
		updateText();
		setRowCount(Hero.slotLabels.length);
	}

	public final void onStart(UiComponent command) {
		String label;
		if ((label = command.getTitle()).equals(GameData.names[0])) {
			Image[] tabIcons = new Image[1];
			tabIcons[0] = GameData.categoryIcons[4];
			// The row index is mapped through Hero.equipSlotOrder, so row order and equip slot
			// index can differ.
			byte equipIndex = currentSlot();
			InventoryPanel[] panels = new InventoryPanel[1];
			panels[0] = new InventoryPanel(hero, equipIndex);
			// A single-tab, full-screen panel; its listener is this menu, and onResume compares
			// the returning command against inventoryPanel to decide whether to reload.
			inventoryPanel = new TabbedPanel(tabIcons, panels, GameCanvas.screenWidth, GameCanvas.screenHeight, null);
			inventoryPanel.setListener(this);
			inventoryPanel.setBackground(owner.background);
			GameCanvas.instance.currentScene.pushJob(inventoryPanel);
		} else if (label.equals(GameData.names[1])) {
			byte equipIndex = currentSlot();
			// Passes -1 as the item for the slot, then reloads so the row shows the change at
			// once.
			hero.equipAt(-1, equipIndex);
			loadEntries();
			updateText();
		}
		// Every option, matched or not, ends by resetting the menu command.
		command.reset();
	}

	private byte currentSlot() {
		// selectedIndex is used unchecked, so it must lie within equipSlotOrder.
		return Hero.equipSlotOrder[this.selectedIndex];
	}

	public final void onResume(UiComponent command) {
		if (command == this.inventoryPanel) {
			loadEntries();
			updateText();
		}
		// The finished command is removed from the scene in every case, after any reload.
		GameCanvas.instance.currentScene.removeJob(command);
	}

	public final void onStop(UiComponent command) {
	}

	public final void onPause(UiComponent command) {
		command.reset();
	}

	private void loadEntries() {
		this.entries = this.hero.getEquippedItems();
	}
}
