package main;

import static main.Game.waitScriptEnd;
import static main.Game.walk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.battle.GameMenuScreen;
import sprite.GameData;
import sprite.Hero;
import sprite.Monster;
import ui.Dialog;
import ui.UiComponent;
import util.Dice;

/**
 * J6/J7 map scripts on the shipped maps, one game walked from the start in name order: talk and
 * choice with a flag read by a later talk, a chest, a party member joining and followers, the exit
 * to map 2 and back (with map 1's saved object state), a touch object; a choice with a long first option and an
 * end command (24) in a group, as script bytes.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapScriptTest {

	/**
	 * One game for the class; each test relies on the position, flags and party left by the ones
	 * before it.
	 */
	@BeforeClass
	public static void startNewGame() {
		Game.newGame();
	}

	/** The Elder's bubble leads to a choice; "No" leaves flag 1 at 0, "Yes" sets it and pays 500, then a talk reads it. */
	@Test
	public void a_elderChoiceSetsFlagThatLaterTalkReads() {
		walk(Game.UP, 2); // 29,10 facing the Elder at 29,9
		talk();
		assertNull(Game.top().getTitle()); // a bubble, not a menu
		// '5' with all its lines shown closes the bubble the way it opened: it is seen on its way out
		Game.waitFor("the bubble to open", () -> (Integer) Game.get(Game.top(), "state") == 2);
		UiComponent bubble = Game.top();
		GameCanvas.instance.keyPressed(Game.FIRE);
		// State 3 with size or position still off their targets shows the bubble mid-exit, not at
		// rest.
		Game.waitFor("the bubble on its way out", () -> (Integer) Game.get(bubble, "state") == 3
				&& (bubble.width != (Integer) Game.get(bubble, "targetWidth") || bubble.getPosX() != (Integer) Game.get(bubble, "targetX")), 3000);
		GameCanvas.instance.keyReleased(Game.FIRE);
		Game.waitFor("the choice menu", () -> Game.top() instanceof Dialog && Game.top().getTitle() != null);
		UiComponent menu = Game.top();
		String yes = menu.getTitle();
		// A choice menu's title is its selected option, so a change of title means the cursor
		// moved to "No".
		Game.pressUntil(Game.DOWN, "the second option", () -> !yes.equals(menu.getTitle()));
		Game.pressUntil(Game.FIRE, "the menu to close", () -> Game.top() != menu);
		dismiss(); // "come back" bubble
		waitScriptEnd();
		// Slot 1 holds flag 1.
		assertEquals(0, GameData.getSlotValue((byte) 1));
		assertEquals(0, GameData.gold);

		talk();
		dismiss();
		Game.waitFor("the choice menu again", () -> Game.top() instanceof Dialog && Game.top().getTitle() != null);
		UiComponent menu2 = Game.top();
		// The reopened menu starts again on the first option.
		assertEquals(yes, menu2.getTitle());
		Game.pressUntil(Game.FIRE, "the menu to close", () -> Game.top() != menu2);
		dismiss(); // "thank you" bubble
		waitScriptEnd();
		assertEquals(1, GameData.getSlotValue((byte) 1));
		assertEquals(500, GameData.gold);

		talk(); // flag 1 == 1: one bubble, no menu
		dismiss();
		waitScriptEnd();
		// The map itself on top means no dialog is left open.
		assertSame(GameData.tileMap, Game.top());
		assertEquals(500, GameData.gold);
	}

	/** Chest 3 opens, gives 1001 x3 with a 4-s alert, turns inactive and gives nothing the second time. */
	@Test
	public void b_chestGivesItsItemOnce() {
		walk(Game.DOWN, 2);
		walk(Game.LEFT, 6); // 23,12 facing the chest at 22,12
		Monster chest = GameData.tileMap.getObjectById((short) 3);
		Game.press(Game.FIRE);
		Game.waitFor("the chest to open", () -> chest.currentAnimation == 2);
		Game.waitFor("the alert", () -> Game.top() instanceof Dialog);
		// Timed from the alert's appearance; 3500 ms leaves room under the 4-s alert for polling
		// delay.
		long shown = System.currentTimeMillis();
		waitScriptEnd();
		assertTrue(System.currentTimeMillis() - shown > 3500);
		assertEquals(3, GameData.countItem(GameData.getItem(1001)));
		assertFalse(chest.isActive());
		// 2 was seen while opening; the chest rests at 1.
		assertEquals(1, chest.currentAnimation); // open

		Game.press(Game.FIRE);
		// An inactive chest starts no script.
		assertNull(GameData.currentScript);
		assertSame(GameData.tileMap, Game.top());
		assertEquals(3, GameData.countItem(GameData.getItem(1001)));
	}

	/** Hero 1 joins (35), followers go on (42), his map object goes away (14); walking, he trails one tile behind. */
	@Test
	public void c_heroJoinsAndFollows() {
		walk(Game.RIGHT, 2);
		walk(Game.UP, 2); // 25,10 facing hero 1's object at 25,9
		talk();
		dismiss();
		waitScriptEnd();
		assertEquals(2, GameData.activeEntries.length);
		Hero follower = GameData.activeEntries[1];
		assertEquals(1, follower.spriteId);
		// The join also sets flag 2.
		assertEquals(1, GameData.getSlotValue((byte) 2));
		Monster ally = GameData.tileMap.getObjectById((short) 4);
		assertFalse(ally.isVisible() || ally.isActive());

		walk(Game.DOWN, 2);
		Hero hero = GameData.activeEntries[0];
		assertEquals(25, hero.getTileX());
		assertEquals(12, hero.getTileY());
		// Tiles are read only once the follower is on the 16-pixel grid; mid-step it lies between
		// tiles.
		Game.waitFor("the follower to settle", () -> follower.getPosY() % 16 == 0);
		assertEquals(25, follower.getTileX());
		assertEquals(11, follower.getTileY());
	}

	/** The exit mat loads map 2 at 4,12 (its entry bubble), and map 2's exit brings the party back with map 1 as left. */
	@Test
	public void d_exitToMapTwoAndBack() {
		walk(Game.RIGHT, 12); // onto the exit mat at 37,12
		Game.waitFor("map 2", () -> Game.scene() instanceof GameMenuScreen && GameData.tileMap.mapId == 2
				&& Game.top() instanceof Dialog);
		assertEquals(2, GameData.midiId);
		// Map 1's object state is saved under key 1 on leaving; the checks on return rely on it.
		assertNotNull(GameData.savedBlobs.get(new Integer(1)));
		// Every party member lands on the entry tile, none trailing.
		for (int i = 0; i < GameData.activeEntries.length; i++) {
			assertEquals(4, GameData.activeEntries[i].getTileX());
			assertEquals(12, GameData.activeEntries[i].getTileY());
		}
		dismiss();
		waitScriptEnd();

		walk(Game.LEFT, 2); // onto map 2's exit at 2,12
		Game.waitFor("map 1", () -> Game.scene() instanceof GameMenuScreen && GameData.tileMap.mapId == 1
				&& Game.top() == GameData.tileMap);
		Hero hero = GameData.activeEntries[0];
		// One tile west of the exit mat at 37,12.
		assertEquals(36, hero.getTileX());
		assertEquals(12, hero.getTileY());
		// Near the east edge, the camera is clamped to map width minus screen width.
		assertEquals(GameData.tileMap.getPixelWidth() - GameCanvas.screenWidth, GameData.tileMap.cameraX);
		Monster chest = GameData.tileMap.getObjectById((short) 3);
		assertFalse(chest.isActive());
		assertEquals(1, chest.currentAnimation);
		assertFalse(GameData.tileMap.getObjectById((short) 4).isVisible());
	}

	/** A touch object (ai mode 3, as command 14 can set) runs its script when the hero stops next to it. */
	@Test
	public void e_touchObjectRunsScriptWhenHeroIsNextToIt() {
		// Set directly here, as command 14 would.
		GameData.tileMap.getObjectById((short) 1).setAiMode((byte) 3); // the Elder
		walk(Game.LEFT, 7);
		walk(Game.UP, 1); // 29,11: two tiles away, nothing
		assertNull(GameData.currentScript);
		walk(Game.UP, 1); // 29,10: next to the Elder
		Game.waitFor("the Elder's bubble", () -> Game.top() instanceof Dialog);
		dismiss();
		waitScriptEnd();
	}

	/** A choice whose first option wraps into more than half the menu's lines: going back up to it keeps the view. */
	@Test
	public void f_longFirstOptionKeepsTheMenuInPlace() throws IOException {
		// Read by reflection so the option's length follows the menu's real line count.
		int max = (Integer) Game.get(Dialog.class, "MAX_VISIBLE_LINES");
		StringBuffer option = new StringBuffer();
		// Grows the option until it wraps to max - 1 lines.
		while (Dice.wrapText(option.toString(), Dice.font, GameCanvas.screenWidth - 36).length < max - 1) {
			option.append("a long choice ");
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream script = new DataOutputStream(bytes);
		script.writeByte(2); // a choice of two options (3), each with no commands
		script.writeByte(2);
		script.writeByte(3);
		script.writeUTF(option.toString());
		script.writeShort(0);
		script.writeByte(3);
		script.writeUTF("b");
		script.writeShort(0);
		// Setting currentScript makes the map run it, as it would a loaded map's script.
		GameData.currentScript = ScriptCommand.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), null);
		Game.waitFor("the choice menu", () -> Game.top() instanceof Dialog && Game.top().getTitle() != null);
		UiComponent menu = Game.top();
		Game.pressUntil(Game.DOWN, "the second option", () -> "b".equals(menu.getTitle()));
		Game.pressUntil(Game.UP, "the first option", () -> !"b".equals(menu.getTitle()));
		// Both scroll offsets back at 0: the view returns to the top of the long option.
		assertEquals(0, Game.get(menu, "scrollRow"));
		assertEquals(0, Game.get(menu, "scrollCol"));
		Game.pressUntil(Game.FIRE, "the menu to close", () -> Game.top() != menu);
		waitScriptEnd();
	}

	/** An end command (24) finishes, so its group ends when run to its end as LevelScreen runs a map's script -2. */
	@Test
	public void g_endCommandLetsItsGroupEnd() {
		ScriptCommand group = ScriptCommand.read(new DataInputStream(new ByteArrayInputStream(new byte[] { 27, 0, 1, 24 })), null);
		// At most ten updates, so a group that never finishes fails the assertion instead of
		// hanging.
		for (int i = 0; i < 10 && !group.isDone(); i++) {
			group.update();
		}
		assertTrue(group.isDone());
	}

	/** Presses '5' until the talk's first dialog shows. */
	private static void talk() {
		Game.press(Game.FIRE);
		Game.waitFor("a bubble", () -> Game.top() instanceof Dialog);
	}

	/** Waits for a dialog on top and closes it with '5' (it ignores keys while it slides in). */
	private static void dismiss() {
		Game.waitFor("a dialog", () -> Game.top() instanceof Dialog);
		UiComponent d = Game.top();
		Game.pressUntil(Game.FIRE, "the dialog to close", () -> Game.top() != d);
	}
}
