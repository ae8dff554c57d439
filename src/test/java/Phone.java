import static org.junit.Assert.fail;

import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.function.IntPredicate;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;

/**
 * Starts the MIDlet in MicroEmulator's Headless launcher, once for each test class (Surefire gives
 * every class a JVM of its own), and drives MainCanvas.instance as the phone does.
 */
public abstract class Phone
{
	public static final int LEFT_SOFT = -6;
	public static final int RIGHT_SOFT = -7;
	public static final int UP = -1;
	public static final int LEFT = -3;
	public static final int RIGHT = -4;
	public static final int OK = -5;
	public static final int STAR = 42;
	public static final int HASH = 35;

	protected static MainCanvas game;

	@BeforeClass
	public static void startMidlet()
	{
		org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "ElfForever"});
		waitFor("the title screen", () -> MainCanvas.instance != null && MainCanvas.instance.state == 0);
		game = MainCanvas.instance;
	}

	/** Holds the key until the game has taken it, six 25 ms frames at most, then lets it go. */
	protected static void press(int key)
	{
		game.keyPressed(key);
		for (int i = 0; i < 30 && held(key); i++)
		{
			sleep(5);
		}
		game.keyReleased(key);
		sleep(30);
	}

	private static boolean held(int key)
	{
		switch (key)
		{
		case LEFT_SOFT:
			return game.leftSoftPressed;
		case RIGHT_SOFT:
			return game.rightSoftPressed;
		case UP:
			return game.upPressed;
		case LEFT:
			return game.leftPressed;
		case RIGHT:
			return game.rightPressed;
		case OK:
			return game.okPressed;
		case STAR:
			return game.starPressed;
		default:
			return game.hashPressed;
		}
	}

	protected static void sleep(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
			throw new RuntimeException(e);
		}
	}

	protected static void waitFor(String what, BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
			{
				fail("timed out waiting for " + what);
			}
			sleep(10);
		}
	}

	/** From the title or the board, the menu's start or new-game entry, up to the live board. */
	protected static void newGame()
	{
		if (game.state == 4)
		{
			press(LEFT_SOFT);
		}
		waitFor("the menu", () -> game.state == 0);
		int entry = game.altMenu ? 1 : 0;
		while (game.menuIndex != entry)
		{
			press(RIGHT);
		}
		press(OK);
		waitFor("the board", () -> game.state == 4 && !game.paused);
	}

	/** Puts the player still on tile (x, y), heading dir. */
	protected static void place(Player p, int x, int y, int dir)
	{
		p.posX = p.targetX = x * 16;
		p.posY = p.targetY = y * 16;
		p.direction = dir;
		p.moveState = 0;
	}

	/** A Random whose next nextInt() values pass the given checks, one each, in turn. */
	protected static Random seeded(IntPredicate... draws)
	{
		for (long seed = 0; ; seed++)
		{
			Random r = new Random(seed);
			int i = 0;
			while (i < draws.length && draws[i].test(r.nextInt()))
			{
				i++;
			}
			if (i == draws.length)
			{
				return new Random(seed);
			}
		}
	}

	/** The draw of a roll of so many steps. */
	protected static IntPredicate roll(int steps)
	{
		return n -> Math.abs(n % 6) + 1 == steps;
	}

	/** The draw of chance outcome k. */
	protected static IntPredicate chance(int k)
	{
		return n -> Math.abs(n) % 12 == k;
	}

	protected static final IntPredicate ANY = n -> true;

	/** Player 0 rolls with OK, the draws after the roll seeded too; returns once the tile is reached. */
	protected static Player humanRolls(int steps, IntPredicate... after)
	{
		IntPredicate[] draws = new IntPredicate[after.length + 1];
		draws[0] = roll(steps);
		System.arraycopy(after, 0, draws, 1, after.length);
		game.random = seeded(draws);
		Player p = game.walkers[0];
		press(OK);
		// state 5 stays only while a prompt (housePrompt) waits for the player
		waitFor("the walk", () -> p.state != 0 && p.state != 7 && p.state != 4 && (p.state != 5 || p.housePrompt != 0));
		return p;
	}

	/** Closes the bots' dialogs until the turn is back with player 0, ready to roll. */
	protected static void waitForHumanTurn()
	{
		waitFor("player 0's turn", () -> {
			Player current = game.walkers[game.currentPlayer];
			if (game.currentPlayer != 0 && current.messagePending)
			{
				press(OK);
			}
			return game.currentPlayer == 0 && game.walkers[0].state == 0 && !game.walkers[0].messagePending;
		});
	}

	protected static House houseAt(int x, int y)
	{
		for (int i = 0; i < game.houses.length; i++)
		{
			if (game.houses[i].houseStatus == 10 && game.houses[i].posX == x * 16 && game.houses[i].posY == y * 16)
			{
				return game.houses[i];
			}
		}
		return null;
	}

	/** The RGB the board shows at a map pixel, painted while the camera stands still. */
	protected static int boardPixel(int x, int y)
	{
		while (true)
		{
			int offsetX = game.map.offsetX;
			int offsetY = game.map.offsetY;
			int rgb = pixel(x + offsetX, y + offsetY);
			if (offsetX == game.map.offsetX && offsetY == game.map.offsetY)
			{
				return rgb;
			}
		}
	}

	/** The RGB of one screen pixel, painted by the game's own paint. */
	protected static int pixel(int x, int y)
	{
		Image screen = Image.createImage(128, 128);
		game.paint(screen.getGraphics());
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}
}
