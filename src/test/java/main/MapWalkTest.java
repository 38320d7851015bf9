package main;

import static main.Game.walk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.battle.GameMenuScreen;
import sprite.GameData;
import sprite.Hero;
import sprite.Monster;
import ui.TileMap;

/** J4 entering map 1 from a new game and J5 walking on it (one game, tests in name order). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapWalkTest {

	/**
	 * One game for the class; each test starts where the previous one left the hero.
	 */
	@BeforeClass
	public static void startNewGame() {
		Game.newGame();
	}

	/** The loader picked a tip, loaded map 1, ran its section -2 and placed the party at the spawn tile. */
	@Test
	public void a_newGameEntersMapOneAtSpawn() {
		assertTrue(Game.scene() instanceof GameMenuScreen);
		TileMap map = GameData.tileMap;
		assertEquals(1, map.mapId);
		assertNotNull(GameData.currentPhrase);
		assertEquals(1, GameData.midiId); // section -2: music 1
		// Map 1 holds eight objects.
		assertEquals(8, map.getObjects().length);
		Hero hero = GameData.activeEntries[0];
		assertEquals(29, hero.getTileX());
		assertEquals(12, hero.getTileY());
		assertEquals(GameData.cameraTargetId, hero.spriteId);
		// camera centred on the hero, kept inside the 40x24 map
		assertEquals(29 * 16 + 8 - GameCanvas.halfWidth, map.cameraX);
		// x uses the tile's centre, 29 * 16 + 8 = 472; y uses 12 * 16 - 8 = 184; each minus half
		// the screen.
		assertEquals(12 * 16 - 8 - GameCanvas.halfHeight, map.cameraY);
	}

	/** Holding '8' walks down the road until the wall on row 15 stops the hero; the camera follows. */
	@Test
	public void b_wallStopsHeroAndCameraFollows() {
		Hero hero = GameData.activeEntries[0];
		// The stop is proved by idle == 1 below, not by the hold time.
		Game.hold(Game.DOWN, 1500);
		Game.waitFor("the hero to stop", () -> hero.idle == 1);
		assertEquals(29, hero.getTileX());
		// Row 14 is the last open row above the wall on row 15.
		assertEquals(14, hero.getTileY());
		assertEquals(14 * 16 - 8 - GameCanvas.halfHeight, GameData.tileMap.cameraY);
	}

	/** Walking west brings the farmer (state 1, range 2) on screen, and he wanders near his home tile. */
	@Test
	public void c_farmerWandersWhenOnScreen() {
		Hero hero = GameData.activeEntries[0];
		walk(Game.UP, 1);
		walk(Game.LEFT, 13);
		assertEquals(16, hero.getTileX());
		assertEquals(13, hero.getTileY());
		// 16 * 16 + 8 = 264 minus half the width: the camera follows the hero west.
		assertEquals(16 * 16 + 8 - GameCanvas.halfWidth, GameData.tileMap.cameraX);
		Monster farmer = GameData.tileMap.getObjectById((short) 8);
		// Up to 20 s, as the farmer's wandering may pause before a move.
		Game.waitFor("the farmer to move", () -> farmer.getTileX() != 10 || farmer.getTileY() != 16, 20000);
		// Stays within range 2 of home 10,16 on both axes.
		assertTrue(Math.abs(farmer.getTileX() - 10) <= 2 && Math.abs(farmer.getTileY() - 16) <= 2);
	}
}
