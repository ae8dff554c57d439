/*
 * Each test drives player 0 through one card on a fresh board: arrange puts it on a tile and
 * raises the given cardCounts indexes, use opens the picker and confirms, and the test reads the
 * player's state, the cards left and what the card changed on the board. A card is used up only
 * when it takes effect.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Cards: the card tile hands them out, up opens the picker, OK uses the chosen one. */
public class CardTest extends Phone
{
	private Player p;

	/** A new game with player 0 on tile (x, y), the camera settled on it, holding the given cards. */
	private void arrange(int x, int y, int dir, int... cards)
	{
		newGame();
		p = game.walkers[0];
		place(p, x, y, dir);
		for (int i = 0; i < cards.length; i++)
		{
			// cards holds indexes into cardCounts, so a repeated index gives two of that card.
			p.cardCounts[cards[i]]++;
		}
		sleep(300);
	}

	/** Up opens the picker on the held card; OK uses it. */
	private void use()
	{
		press(UP);
		assertEquals(8, p.state);
		press(OK);
	}

	@Test
	public void cardTileGivesACardAndShowsIt()
	{
		arrange(15, 6, 0);
		// The draw after the one-step roll is seeded so that it is 1 or -1 mod 4; on the card tile
		// that draw gives card index 2, as the next line checks.
		humanRolls(1, n -> Math.abs(n % 4) == 1);
		assertEquals(1, p.cardCounts[2]);
		assertTrue(p.messagePending);
		assertEquals("遥控色子", game.dialogOptions[1]);
		press(OK);
		waitFor("the turn to pass", () -> game.currentPlayer == 1);
	}

	@Test
	public void upOpensThePickerArrowsCycleTheHeldCardsAndStarCancels()
	{
		arrange(4, 7, 1);
		press(UP);
		// With no cards held, up leaves state 0 and the picker stays shut.
		assertEquals(0, p.state);

		arrange(4, 7, 1, 0, 7);
		press(UP);
		assertEquals(8, p.state);
		assertEquals(0xB080E0, pixel(64, 20));
		int first = p.selectedCard;
		press(RIGHT);
		// Only cards 0 and 7 are held, so right moves to the other one, which is 7 - first
		// whichever card the picker opened on.
		assertEquals(7 - first, p.selectedCard);
		press(LEFT);
		assertEquals(first, p.selectedCard);
		press(STAR);
		assertEquals(0, p.state);
	}

	@Test
	public void missileLowersAChosenBuiltPlotOfAnotherOwner()
	{
		arrange(6, 4, 2, 0);
		houseAt(5, 3).ownerId = 2;
		houseAt(5, 3).level = 2;
		houseAt(6, 3).ownerId = 1;
		houseAt(6, 3).level = 1;
		houseAt(9, 3).ownerId = 3;
		houseAt(9, 3).level = 1;
		// Of these four plots, only (5,3) and (9,3) are both built and owned by someone other than
		// player 0 (ownerId 1), so exactly two targets are expected.
		houseAt(10, 3).ownerId = 2;
		use();
		assertEquals(11, p.state);
		assertEquals(2, p.targetCount);
		press(RIGHT);
		assertEquals(9 * 16, p.targetXs[p.targetCursor]);
		press(LEFT);
		assertEquals(5 * 16, p.targetXs[p.targetCursor]);
		press(OK);
		assertEquals(12, p.state);
		waitFor("the missile", () -> p.state == 0);
		// The missile fired at (5,3) drops its level from 2 to 1 and uses up the card.
		assertEquals(1, houseAt(5, 3).level);
		assertEquals(0, p.cardCounts[0]);
	}

	@Test
	public void missileWithNoTargetSaysSoAndKeepsTheCard()
	{
		arrange(6, 4, 2, 0);
		use();
		assertEquals(0, p.state);
		assertEquals("暂无可使用的目标", game.dialogOptions[2]);
		assertEquals(1, p.cardCounts[0]);
	}

	@Test
	public void remoteDiceWalksTheChosenSteps()
	{
		arrange(4, 7, 1, 2);
		use();
		assertEquals(11, p.state);
		assertEquals(0xFFF0C0, pixel(64, 50));
		press(RIGHT);
		press(RIGHT);
		// Two rights, then OK, choose a walk that ends three tiles up the road, at (4,4).
		press(OK);
		assertEquals(0, p.cardCounts[2]);
		waitFor("the walk", () -> p.state == 6);
		assertEquals(4 * 16, p.posX);
		assertEquals(4 * 16, p.posY);
	}

	@Test
	public void turnCardReversesTheHeading()
	{
		arrange(4, 7, 1, 7);
		use();
		assertEquals(0, p.state);
		// Heading 1 flips to 0, so the next one-step roll goes down to (4,8) instead of up.
		assertEquals(0, p.direction);
		assertEquals(0, p.cardCounts[7]);
		humanRolls(1);
		assertEquals(8 * 16, p.posY);
	}

	@Test
	public void stayCardResolvesTheCurrentTileAgain()
	{
		arrange(6, 4, 2, 8);
		use();
		// The player stays on (6,4), and the unowned plot it faces brings back the buy prompt,
		// housePrompt 2.
		waitFor("the tile", () -> p.state == 5 && p.housePrompt == 2);
		assertEquals(6 * 16, p.posX);
		assertEquals(0, p.cardCounts[8]);
	}

	@Test
	public void missileAfterTheRemoteDiceMarksOnlyPlots()
	{
		arrange(4, 8, 0, 0, 2);
		houseAt(7, 12).ownerId = 3;
		houseAt(7, 12).level = 1;
		press(UP);
		while (p.selectedCard != 2)
		{
			press(RIGHT);
		}
		press(OK);
		// The first OK picks the remote dice, the second walks the count the dice picker opened
		// on.
		press(OK);
		waitForHumanTurn();
		sleep(300);
		use();
		assertTrue(p.targetCount > 0);
		for (int i = 0; i < p.targetCount; i++)
		{
			// Each marked target must be a plot that findPropertyAt finds, and (7,12) is built and
			// owned by a bot, so there is at least one.
			assertTrue(p.findPropertyAt(p.targetXs[i], p.targetYs[i]) != null);
		}
	}
}
