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

	/** Holds the key for a few 25 ms frames, then lets it go. */
	protected static void press(int key)
	{
		game.keyPressed(key);
		sleep(150);
		game.keyReleased(key);
		sleep(30);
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
		long end = System.currentTimeMillis() + 15000;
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
