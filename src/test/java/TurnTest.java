/*
 * Tests player 0's turn around the street 1 plot at (6,3). arrange places the bots on its road
 * tile and reads d, the street's land price; land rolls player 0 one step onto it and lets each
 * bot roll one step past. Tests then answer the prompt and check housePrompt, ownerId, level,
 * money and the board colour, with expected sums built from d.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Player 0's turn: the roll and walk, and the plot of street 1 at (6,3) that faces road tile (6,4). */
public class TurnTest extends Phone
{
	private Player p;
	private House plot;
	private House twin;
	private int d;

	/** A new game with player 0 one step before the plot and the three bots on its road tile. */
	private void arrange()
	{
		newGame();
		p = game.walkers[0];
		place(p, 5, 4, 2);
		for (int i = 1; i < 4; i++)
		{
			place(game.walkers[i], 6, 4, 2);
		}
		plot = houseAt(6, 3);
		twin = houseAt(5, 3);
		d = game.landPrices[1];
	}

	/** Player 0 steps onto the plot's road tile; after it each bot steps one tile past it. */
	private void land()
	{
		humanRolls(1, ANY, roll(1), ANY, roll(1), ANY, roll(1));
		assertEquals(6 * 16, p.posX);
	}

	@Test
	public void okRollsWalksTheRoadAndPassesTheTurn()
	{
		newGame();
		p = game.walkers[0];
		place(p, 4, 7, 0);
		game.random = seeded(roll(5));
		press(OK);
		int[] lag = new int[2];
		waitFor("the turn to pass", () -> {
			if (p.state == 4)
			{
				// While walking (state 4), record how far player 0 sits from the screen centre at
				// 64, 64.
				lag[0] = p.posX + game.map.offsetX - 64;
				lag[1] = p.posY + game.map.offsetY - 64;
			}
			return game.currentPlayer == 1;
		});
		// down the left road and round the corner: (4,8) .. (4,11), (5,11)
		assertEquals(5 * 16, p.posX);
		assertEquals(11 * 16, p.posY);
		assertEquals(6, p.state);
		// The camera trails the walker by no more than two tiles, 32 pixels, on either axis.
		assertTrue(Math.abs(lag[0]) <= 32 && Math.abs(lag[1]) <= 32);
	}

	@Test
	public void unownedPlotIsBoughtOnYesAndDrawnInTheOwnersColour()
	{
		arrange();
		land();
		assertEquals(2, p.housePrompt);
		assertEquals(0xFFFFFF, pixel(20, 40));
		press(LEFT);
		assertFalse(p.yesSelected);
		press(RIGHT);
		assertTrue(p.yesSelected);
		press(OK);
		assertEquals(1, plot.ownerId);
		// Buying charges 500 + d, and ownerId 1 is player 0.
		assertEquals(50000 - 500 - d, p.money);
		waitForHumanTurn();
		assertEquals(0xFF7800, boardPixel(6 * 16 + 8, 3 * 16 + 2));
	}

	@Test
	public void noOrTooLittleMoneyLeavesThePlotUnowned()
	{
		arrange();
		land();
		press(LEFT);
		press(OK);
		assertEquals(6, p.state);
		assertEquals(0, plot.ownerId);
		assertEquals(50000, p.money);

		// the money must be more than the price
		arrange();
		p.money = 500 + d;
		land();
		press(OK);
		assertEquals(6, p.state);
		assertEquals(0, plot.ownerId);
		assertEquals(500 + d, p.money);
	}

	@Test
	public void okUpgradesAnOwnPlotAndStarEndsTheTurn()
	{
		arrange();
		plot.ownerId = 1;
		land();
		// An own plot brings housePrompt 1, where an unowned one brings 2.
		assertEquals(1, p.housePrompt);
		press(OK);
		assertEquals(1, plot.level);
		assertEquals(50000 - 500 - d, p.money);
		waitForHumanTurn();
		int house = boardPixel(6 * 16 + 8, 3 * 16 + 2);
		assertNotEquals(0xFF7800, house);
		// The upgraded house is drawn in another colour, but its red channel stays full.
		assertEquals(0xFF, house >> 16);

		arrange();
		plot.ownerId = 1;
		land();
		press(STAR);
		assertEquals(6, p.state);
		assertEquals(0, plot.level);
		assertEquals(50000, p.money);

		arrange();
		plot.ownerId = 1;
		land();
		press(LEFT);
		press(OK);
		assertEquals(6, p.state);
		assertEquals(0, plot.level);
		assertEquals(50000, p.money);
	}

	@Test
	public void upgradePriceGrowsWithTheLevelWhichStopsAtFour()
	{
		arrange();
		plot.ownerId = 1;
		plot.level = 4;
		land();
		press(OK);
		assertEquals(4, plot.level);
		assertEquals(50000, p.money);

		arrange();
		plot.ownerId = 1;
		plot.level = 2;
		// With exactly 500 + 3 * d the level 2 upgrade is refused and nothing is charged, which
		// matches a price of (level + 1) * d + 500 that the money must exceed.
		p.money = 500 + 3 * d;
		land();
		press(OK);
		assertEquals(2, plot.level);
		assertEquals(500 + 3 * d, p.money);
	}

	@Test
	public void visitorPaysTheOwnersBuiltPlotsOfTheStreet()
	{
		arrange();
		plot.ownerId = 2;
		plot.level = 1;
		twin.ownerId = 2;
		twin.level = 2;
		land();
		// Each of the owner's built plots on the street counts level * d + 500: level 1 gives d +
		// 500, level 2 gives 2d + 500.
		int rent = (d + 500) + (2 * d + 500);
		assertEquals(50000 - rent, p.money);
		// ownerId 2 is player 1, who is paid the full rent.
		assertEquals(50000 + rent, game.walkers[1].money);
		assertEquals(11, plot.status);
		assertEquals(11, twin.status);
		assertTrue(p.messagePending);
		assertEquals(rent + " 两", game.dialogOptions[2]);
		assertEquals(0xFFFFFF, pixel(100, 60));
		press(OK);
		assertFalse(p.messagePending);
		waitFor("the turn to pass", () -> game.currentPlayer == 1);
	}

	@Test
	public void rentCountsOnlyTheOwnersPlotsAndNothingWhileTheOwnerIsHeld()
	{
		arrange();
		plot.ownerId = 2;
		land();
		// An unbuilt plot charges d + 250.
		assertEquals(50000 - d - 250, p.money);

		arrange();
		plot.ownerId = 2;
		plot.level = 1;
		twin.ownerId = 3;
		twin.level = 3;
		land();
		// The twin belongs to ownerId 3, so only the level 1 plot counts, d + 500.
		assertEquals(50000 - d - 500, p.money);

		arrange();
		plot.ownerId = 2;
		plot.level = 1;
		// State 9 is the hospital stay, and while the owner is held no rent moves either way.
		game.walkers[1].state = 9;
		land();
		assertEquals(50000, p.money);
		assertEquals(50000, game.walkers[1].money);
	}
}
