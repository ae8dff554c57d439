import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts. It shows the single MainCanvas, whose game loop calls
 * notifyDestroyed on instance once it ends.
 */
public class ElfForever extends MIDlet
{
	public static ElfForever instance;

	protected void startApp()
	{
		instance = this;
		Display.getDisplay(this).setCurrent(MainCanvas.getInstance());
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
	}
}
