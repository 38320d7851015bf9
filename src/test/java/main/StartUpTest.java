package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.battle.LoadingScreen;
import app.battle.MainMenuStage;
import app.battle.StorySscreen;
import sprite.GameData;

/** J1 start-up and J2 story: splash, loading with every data file, the music prompt, the story, the title. */
public class StartUpTest {

	@Test
	public void splashLoadingMusicPromptStoryThenTitle() {
		Game.start();
		Game.waitFor("the music prompt", () -> Game.scene() instanceof LoadingScreen && Game.top() != null);
		// The prompt's title is two names joined.
		assertEquals(GameData.names[70] + GameData.names[57], Game.top().getTitle());
		// Loading has filled the tables before the prompt shows.
		assertTrue(GameData.expTable != null && GameData.names.length > 80);

		Game.pressUntil(Game.FIRE, "the story", () -> Game.scene() instanceof StorySscreen);
		// '5' on the prompt turns music on before the story starts.
		assertTrue(GameData.musicEnabled[0]);
		Game.pressUntil(Game.FIRE, "the title", () -> Game.scene() instanceof MainMenuStage);
	}
}
