/*
 * Tests for the event tiles, the bots' turns, the map view and pause, each starting from newGame
 * and placing players by hand. humanRolls seeds game.random so the rolls and the chance draws
 * after them are fixed in order. playUntil and heldDays then keep pressing OK through the dialogs
 * and prompts of the turns that follow, and the assertions read money, positions, states and
 * dialogOptions.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/** Chance, hospital, jail and station tiles, the bots, the minimap and pause. */
public class EventTest extends Phone
{
	/** Presses OK whenever the game waits for it (a dialog, a roll, a prompt) until the condition holds. */
	private void playUntil(String what, BooleanSupplier condition)
	{
		// waitFor polls this every 10 ms, so OK is pressed at most once a poll and only while the
		// game waits for it.
		waitFor(what, () -> {
			if (condition.getAsBoolean())
			{
				return true;
			}
			Player current = game.walkers[game.currentPlayer];
			int state = current.state;
			// OK closes any pending dialog; for player 0 it also rolls in state 0, answers a
			// prompt in state 5 and takes the station offer in state 13.
			if (current.messagePending || (game.currentPlayer == 0 && (state == 0 || (state == 5 && current.housePrompt != 0) || state == 13)))
			{
				press(OK);
			}
			return false;
		});
	}

	/**
	 * Plays on until the release dialog shows, which holds the player on its release tile, and
	 * returns the dialogs the player showed while held: each ends with the days left.
	 */
	private String heldDays(Player held, int state, String release)
	{
		Vector<String> days = new Vector<String>();
		playUntil("the release", () -> {
			// The same dialog stays up for many polls, so indexOf keeps each text once, in the
			// order first seen.
			if (held.state == state && held.messagePending && days.indexOf(game.dialogOptions[2]) < 0)
			{
				days.addElement(game.dialogOptions[2]);
			}
			return release.equals(game.dialogOptions[0]);
		});
		// Vector.toString joins the texts as "[a, b, ...]", the form the assertions compare
		// against.
		return days.toString();
	}

	@Test
	public void chanceTileDrawsAnOutcomeAndShowsIt()
	{
		newGame();
		Player p = game.walkers[0];
		place(p, 7, 4, 2);
		// The one-step roll from (7,4) heading 2 lands on (8,4), and the next draw picks chance
		// outcome 2, worth +2000.
		humanRolls(1, chance(2));
		assertEquals(50000 + 2000, p.money);
		assertTrue(p.messagePending);
		assertTrue(game.dialogOptions[2].endsWith("金钱+2000"));
		press(OK);
		assertFalse(p.messagePending);
		waitFor("the turn to pass", () -> game.currentPlayer == 1);
	}

	@Test
	public void hospitalHoldsPlayer0ForItsDaysThenReleasesItOnTile43()
	{
		newGame();
		Player p = game.walkers[0];
		place(p, 7, 4, 2);
		humanRolls(1, chance(0));
		assertEquals(9, p.state);
		assertEquals(8 * 16, p.posX);
		assertEquals(7 * 16, p.posY);
		// The first dialog names the stay, then one dialog for each day counts down 2, 1, 0 before
		// release.
		assertEquals("[金莉莉 住院2天, 2 天, 1 天, 0 天]", heldDays(p, 9, "出院拉！"));
		assertEquals(4 * 16, p.posX);
		assertEquals(9 * 16, p.posY);
	}

	@Test
	public void jailHoldsABotForItsDaysThenReleasesItOnTile52()
	{
		newGame();
		Player bot = game.walkers[1];
		place(game.walkers[0], 4, 8, 0);
		place(bot, 7, 4, 2);
		// Player 0's step goes down the left road, away from the event; the bot then rolls one
		// onto (8,4) and chance outcome 1 holds it in state 10.
		humanRolls(1, ANY, roll(1), chance(1));
		assertEquals("[柳飘飘 坐牢4天, 4 天, 3 天, 2 天, 1 天]", heldDays(bot, 10, "出狱拉！"));
		assertEquals(15 * 16, bot.posX);
		assertEquals(9 * 16, bot.posY);
	}

	@Test
	public void stationAsksPlayer0AndABotFlipsACoin()
	{
		newGame();
		Player p = game.walkers[0];
		Player bot = game.walkers[1];
		place(p, 11, 4, 2);
		place(bot, 11, 4, 2);
		// After the bot's one-step roll, an even draw makes the bot take the jump that the later
		// wait expects.
		humanRolls(1, ANY, roll(1), n -> n % 2 == 0);
		assertEquals(13, p.state);
		assertEquals(0xFFFFF0, pixel(10, 90));
		press(LEFT);
		assertFalse(p.yesSelected);
		press(RIGHT);
		// Right sets yes again; OK pays 400 and moves the player across.
		press(OK);
		// from 47 to 54, heading reversed
		assertEquals(50000 - 400, p.money);
		assertEquals(6 * 16, p.posX);
		assertEquals(11 * 16, p.posY);
		assertEquals(3, p.direction);
		// The bot jumps on its own turn, so the test waits for its new row.
		waitFor("the bot's jump", () -> bot.posY == 11 * 16);
		assertEquals(6 * 16, bot.posX);
		assertEquals(50000 - 400, bot.money);
		assertEquals(3, bot.direction);
	}

	@Test
	public void botsRollWalkBuyUpgradeAndPayRentByThemselves()
	{
		newGame();
		place(game.walkers[0], 4, 8, 0);
		place(game.walkers[1], 5, 4, 2);
		place(game.walkers[2], 8, 4, 2);
		place(game.walkers[3], 12, 4, 2);
		houseAt(9, 3).ownerId = 1;
		houseAt(13, 3).ownerId = 4;
		// Read before the turn so the sums below use the prices of streets 1, 2 and 3.
		int[] d = {game.landPrices[1], game.landPrices[2], game.landPrices[3]};
		humanRolls(1, ANY, roll(1), ANY, roll(1), ANY, roll(1));
		waitForHumanTurn();
		assertEquals(2, houseAt(6, 3).ownerId);
		// Bot 1 steps onto (6,4) and buys the unowned (6,3): 500 + d[0], owner 2.
		assertEquals(50000 - 500 - d[0], game.walkers[1].money);
		assertEquals(50000 - 250 - d[1], game.walkers[2].money);
		// Bot 2 steps onto (9,4), where player 0 owns the unbuilt (9,3), and pays it 250 + d[1].
		assertEquals(50000 + 250 + d[1], game.walkers[0].money);
		assertEquals(1, houseAt(13, 3).level);
		// Bot 3 steps onto its own plot's road tile and raises (13,3) to level 1 for 500 + d[2].
		assertEquals(50000 - 500 - d[2], game.walkers[3].money);
	}

	@Test
	public void botKeepsItsTopLevelPlotForFreeAndABotBelowZeroLosesItsPlots()
	{
		newGame();
		place(game.walkers[0], 4, 8, 0);
		place(game.walkers[1], 12, 4, 2);
		place(game.walkers[2], 4, 8, 0);
		place(game.walkers[3], 7, 4, 2);
		houseAt(13, 3).ownerId = 2;
		houseAt(13, 3).level = 4;
		houseAt(9, 3).ownerId = 4;
		game.walkers[3].money = 100;
		humanRolls(1, ANY, roll(1), ANY, roll(1), ANY, roll(1), chance(7));
		waitForHumanTurn();
		assertEquals(4, houseAt(13, 3).level);
		// Level 4 is the top, so bot 1 passes its own plot without paying.
		assertEquals(50000, game.walkers[1].money);
		assertEquals(3, game.walkers[3].state);
		// Bot 3 starts with only 100, chance outcome 7 takes it below zero, and it ends in state 3
		// with (9,3) back to ownerId 0.
		assertEquals(0, houseAt(9, 3).ownerId);
	}

	@Test
	public void hashCyclesTheMinimapAndTheFullMapFreezesPlay()
	{
		newGame();
		press(HASH);
		assertEquals(1, game.mapMode);
		assertEquals(0xFFFFFF, pixel(100, 128 - 16 * 3));
		press(HASH);
		assertEquals(2, game.mapMode);
		assertEquals(0xFFFFFF, pixel(64, 5));
		press(OK);
		// While the full map shows (mapMode 2), OK does not roll.
		assertEquals(0, game.walkers[0].state);
		press(HASH);
		assertEquals(0, game.mapMode);
		press(OK);
		// Back on mapMode 0, the same OK rolls, so state leaves 0.
		assertTrue(game.walkers[0].state != 0);
	}

	@Test
	public void rightSoftPausesAndHidingPausesUntilResumed()
	{
		newGame();
		press(RIGHT_SOFT);
		assertTrue(game.paused);
		press(OK);
		// While paused, OK does not roll.
		assertEquals(0, game.walkers[0].state);
		press(RIGHT_SOFT);
		assertFalse(game.paused);

		Display display = Display.getDisplay(ElfForever.instance);
		display.setCurrent(new Form(""));
		waitFor("the pause", () -> game.paused);
		display.setCurrent(game);
		waitFor("the canvas", () -> game.isShown());
		// The 200 ms give the game loop time to resume on its own if it would; it must stay paused
		// until right soft.
		sleep(200);
		assertTrue(game.paused);
		press(RIGHT_SOFT);
		assertFalse(game.paused);
	}
}
