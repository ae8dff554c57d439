/*
 * Checks that the in-game menu's exit entry clears running and that frame then stops advancing.
 */
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ExitTest extends Phone
{
	@Test
	public void inGameMenuExitEndsTheGameLoop()
	{
		newGame();
		press(LEFT_SOFT);
		press(LEFT);
		press(OK);
		assertFalse(game.running);
		waitFor("the loop to end", () -> {
			int frame = game.frame;
			sleep(200);
			return frame == game.frame;
		});
	}
}
