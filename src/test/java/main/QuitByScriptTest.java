package main;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

import sprite.GameData;

/**
 * J15 quit by script 47 (no shipped map holds one): the command is read with ScriptCommand.read as the map loader
 * reads it and handed to the map as its running script; the map runs it, the loop ends and the MIDlet is destroyed.
 */
public class QuitByScriptTest {

	@Test
	public void script47EndsTheGame() throws InterruptedException {
		Game.newGame();
		// A script of the single byte 47, set as the map's running script as a loaded map's would
		// be.
		GameData.currentScript = ScriptCommand.read(new DataInputStream(new ByteArrayInputStream(new byte[] { 47 })), null);
		Game.assertEnded();
	}
}
