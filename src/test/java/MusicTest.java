/*
 * Checks that music plays once the title shows, that hiding the canvas closes that player, and
 * that showing it again puts a new started one in game.music.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.Test;

public class MusicTest extends Phone
{
	@Test
	public void musicStartsAfterTheSplashStopsWhenHiddenAndStartsWhenShown()
	{
		Player tune = game.music;
		assertEquals(Player.STARTED, tune.getState());

		Display display = Display.getDisplay(ElfForever.instance);
		display.setCurrent(new Form(""));
		waitFor("the music to stop", () -> tune.getState() == Player.CLOSED);
		display.setCurrent(game);
		waitFor("the music to start", () -> game.music != null && game.music.getState() == Player.STARTED);
	}
}
