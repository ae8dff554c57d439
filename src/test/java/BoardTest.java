import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BoardTest extends Phone
{
	private int plots()
	{
		int n = 0;
		for (int i = 0; i < game.houses.length; i++)
		{
			n += game.houses[i].houseStatus == 10 ? 1 : 0;
		}
		return n;
	}

	@Test
	public void startGameBuildsTheBoardFromTheMap()
	{
		newGame();
		assertEquals(20, game.map.width);
		assertEquals(16, game.map.height);
		assertEquals(16, plots());
		// street 1 above the top road faces down, street 8 left of the road faces right
		assertEquals(1, houseAt(5, 3).typeId);
		assertEquals(0, houseAt(5, 3).direction);
		assertEquals(8, houseAt(3, 5).typeId);
		assertEquals(2, houseAt(3, 5).direction);
		assertEquals(10, houseAt(10, 10).typeId);
		for (int i = 0; i < 4; i++)
		{
			assertEquals(4 * 16, game.walkers[i].posX);
			assertEquals(7 * 16, game.walkers[i].posY);
		}
		Player p = game.walkers[0];
		// the camera eases toward one tile ahead of player 0
		assertTrue(Math.abs(p.posX + game.map.offsetX - 64) <= 16);
		assertTrue(Math.abs(p.posY + game.map.offsetY - 64) <= 16);
	}

	private void assertBoardDrawn()
	{
		waitFor("the board", () -> game.state == 4);
		Player p = game.walkers[0];
		// the bottom of the start tile, below the players standing on it
		assertEquals(0xE8E8E8, pixel(p.posX + game.map.offsetX + 8, p.posY + game.map.offsetY + 13));
	}

	@Test
	public void inGameMenuResumeAndNewGameBringTheBoardBack()
	{
		newGame();
		press(LEFT_SOFT);
		assertEquals(0, game.state);
		assertTrue(game.altMenu);
		pixel(0, 0);
		assertEquals(0, game.menuIndex);
		press(OK);
		assertBoardDrawn();

		press(LEFT_SOFT);
		press(RIGHT);
		assertEquals(1, game.menuIndex);
		press(OK);
		assertBoardDrawn();
	}
}
