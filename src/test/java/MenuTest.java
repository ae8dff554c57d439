/*
 * Tests the title menu on a fresh MIDlet: its first screen, how left and right step menuIndex, and
 * how OK opens the help and about screens that right soft closes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest extends Phone
{
	@Test
	public void startShowsTheTitleMenu()
	{
		assertEquals(0, game.state);
		assertFalse(game.altMenu);
		// title0.png, drawn from the top-left corner
		assertEquals(0x2A6FAF, pixel(5, 5));
	}

	@Test
	public void arrowsCycleTheMainMenuAndOkOpensHelpAndAbout()
	{
		// right steps over 3 and 4, left comes back the same way
		int[] right = {1, 2, 5, 0};
		for (int i = 0; i < right.length; i++)
		{
			press(RIGHT);
			assertEquals(right[i], game.menuIndex);
		}
		int[] left = {5, 2, 1};
		for (int i = 0; i < left.length; i++)
		{
			press(LEFT);
			assertEquals(left[i], game.menuIndex);
		}
		press(OK);
		assertEquals(2, game.state);
		// Entry 5 opens state 2, where left soft flips showRules between its two pages.
		boolean page = game.showRules;
		press(LEFT_SOFT);
		assertTrue(page != game.showRules);
		press(RIGHT_SOFT);
		assertEquals(0, game.state);

		press(RIGHT);
		press(OK);
		assertEquals(3, game.state);
		press(RIGHT_SOFT);
		assertEquals(0, game.state);
	}
}
