/*
 * Runs a tile-map board game where four walkers move around, stop at plots to buy or upgrade them,
 * and use cards. It also provides the splash, intro, title menu, settings, help, about and ranking
 * screens. A thread started by the constructor ticks about every 25 ms: it increments frame,
 * repaints and waits for the paint, then calls updateState. Both paint and updateState branch on
 * the integer state. Key callbacks only raise boolean flags, which the update methods read and
 * clear on the game thread. Houses live in a fixed pool reused through allocateHouse, images are
 * loaded and released as screens change, and the five best scores persist in a record store.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.rms.RecordStore;

/**
 * Serves as its own thread body: run alternates painting and logic until running is cleared.
 */
public class MainCanvas extends FullCanvas implements Runnable
{

	/**
	 * Top five scores, highest first as kept by insertScore; stored as record 1 of the record
	 * store.
	 */
	private int scores[]=new int[5];
	/**
	 * Set lazily by getInstance; the constructor itself does not assign it.
	 */
	public static MainCanvas instance;
	public ElfForever midlet;

	private Thread gameThread;

	public GameMap map;
	public House[] houses;
	public Player[] walkers;
	public Random random;

	
	
	/**
	 * Input flags set by keyPressed and cleared by keyReleased, hideNotify, or the update method
	 * that consumes the press, so one press acts once.
	 */
	public boolean leftSoftPressed;
	public boolean rightSoftPressed;
	public boolean upPressed;
	public boolean downPressed;
	public boolean leftPressed;
	public boolean rightPressed;
	public boolean okPressed;

	public boolean starPressed;
	public boolean hashPressed;

	/**
	 * Fixed 128 by 128 layout size used by most drawing and by the camera; a few screens centre
	 * with getWidth and getHeight instead.
	 */
	public int screenWidth = 128;
	public int screenHeight = 128;

	/**
	 * Starts true; while set, drawGame shows the pause banner and updateGame skips movement.
	 */
	public boolean paused;
	public boolean musicOn;
	/**
	 * Makes showNotify ignore its first call, the one made when the canvas first appears.
	 */
	public boolean ignoreNextShow;
	/**
	 * Clearing it ends run's loop, which then destroys the midlet.
	 */
	public boolean running;
	/**
	 * Selects the seven-entry in-game menu, whose index 0 resumes play, instead of the six-entry
	 * start menu.
	 */
	public boolean altMenu;
	public boolean playing;
	public boolean hasLoaded;
	public boolean dialogShown;
	public boolean showRules;

	/**
	 * 0 shows the map alone, 1 adds a small corner minimap, 2 shows only a large minimap and
	 * freezes movement; the pound key cycles it.
	 */
	public int mapMode;
	public int level;
	/**
	 * Incremented once per tick by run; drives the splash timing and, by modulo, every blink and
	 * the arrow bounce.
	 */
	public int frame = 0;
	/**
	 * Screen code read by both paint and updateState: -1 splash, 0 title, 1 settings, 2 help, 3
	 * about, 4 game, 5 level load, 6 blank, -2 timed intro with nothing painted, 200 scrolling
	 * scene, 201 rankings.
	 */
	public int state;
	
	public int menuIndex;
	/**
	 * Set to 100 after loadLevel's single pass, which makes the next tick enter the game.
	 */
	public int loadProgress;
	public int eventState;

	public int tileCount; 

	public int lives;
	public int timer;
	public int timeSlot;
	public int finalScore;
	public int roundCount;
	public int pendingActions;
	public int currentPlayer;
	
	private int animFrame;
	private int animDelay;
	private int animX;
	private int animY;

	
	/**
	 * introPhase runs 0 to 2 with introTimer counting ticks inside the phase; updateIntro advances
	 * both.
	 */
	public int introPhase;
	public int introTimer;

	
	/**
	 * One price per entry, rolled once in the constructor, starting at 500.
	 */
	public int[] landPrices;
	public int playerCount;

	
	public String[] menuItems;
	public String[] dialogOptions;

	
	private Image logoImage;
	private Image studioImage;
	private Image titleBackground;
	private Image loadingScreen;
	private Image[] titleImages;
	private Image menuImage;
	private Image arrowImage;
	private Image bubbleImage;
	/**
	 * Indexed by absolute tile id; 91 slots hold every id up to 90.
	 */
	private Image[] mapTiles;
	private Image[] playerImages;
	private Image tempHouseImage;
	private Image[] houseImages;
	private Image tempDjImage;
	private Image[] djImages;
	private Image[] cardImages;
	private Image[] iconImages;
	private Image[] digitImages;
	private Image[] cardIcons;
	private Image explosionImage;
	private Image shakeImage;

	private Image shopImage;
	






	/**
	 * Labels for the five ranking rows, drawn beside the scores in drawRankings.
	 */
	private String[] rankNames = {"第一名", "第二名", "第三名", "第四名", "第五名"};

	public Font defaultFont = Font.getDefaultFont();

	/**
	 * Intro scroll distance in pixels; drawIntro adds 5 per paint while scrolling is set.
	 */
	public int scrollY;
	private Image sceneImage;
	private Image sceneOverlay;

	private boolean scrolling;
	public boolean gameOver = false;
	public boolean restartSelected = false;

	private int previousState = -1;
	/**
	 * Reopened and closed around each read or write instead of being kept open.
	 */
	public RecordStore recordStore;
	/**
	 * Background music player; null whenever nothing is playing.
	 */
	public javax.microedition.media.Player music;

	/**
	 * Starts in splash state -1 with the game paused and loads the splash and title art. It then
	 * rolls land prices, starts the game thread, and finally loads saved scores.
	 */
	public MainCanvas()
	{
		super();
		this.frame = 0;
		this.menuIndex = 0;
		this.state = -1;
		this.level = 1;
		this.ignoreNextShow = true;
		this.paused = true;
		this.running = true;
		this.musicOn = false;
		this.altMenu = false;
		this.showRules = false;
		this.random = new Random(System.currentTimeMillis());
		// Builds the map from the resource named after the level, "1.map" for level 1.
		this.map = new GameMap(level + ".map");

		this.menuItems = new String[]{"开始游戏", "游戏设置", "游戏帮助", "关于游戏", "离开游戏", "返回游戏"
		};

		this.dialogOptions = new String[3];
		this.titleImages = new Image[2];

		this.introPhase = 0;
		this.introTimer = 0;

		try
		{
			// An IOException skips the remaining loads in this block, leaving those images null.
			this.logoImage = Image.createImage("/net.png");
			this.studioImage = Image.createImage("/sp.png");
			this.titleImages[0] = Image.createImage("/title0.png");
			this.titleImages[1] = Image.createImage("/title1.png");
			this.menuImage = Image.createImage("/menu.png");
			this.arrowImage = Image.createImage("/arrow.png");
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		this.landPrices = new int[28];
		for (int i = 0; i < landPrices.length; i++)
		{
			int r = Math.abs(this.random.nextInt());
			// For example, r = 1234 gives 1734 % 500 = 234, so the price is 734.
			this.landPrices[i] = 500 + (r + 500) % 500;
		}

		this.gameThread = new Thread(this);
		this.gameThread.start();

		loadScores();
	}

	
	/**
	 * Creates the single canvas on first use; synchronized so two concurrent callers cannot both
	 * construct one.
	 */
	public static synchronized MainCanvas getInstance()
	{
		if (instance == null)
		{
			instance = new MainCanvas();
		}
		return instance;
	}

	/**
	 * Each pass paints first and waits for that paint through serviceRepaints, then advances
	 * logic, so a frame always shows the state from before that pass's update.
	 */
	public void run()
	{
		while (this.running)
		{

			long startTime = System.currentTimeMillis();

			this.frame++;
			this.repaint(0, 0, this.screenWidth, this.screenHeight);
			this.serviceRepaints();

			updateState();

			long endTime = System.currentTimeMillis();

			// Sleeps only what is left of a 25 ms budget: a 10 ms pass sleeps 15 ms, while a pass
			// of 25 ms or more loops again at once.
			if (endTime - startTime < 25L)
			{
				try
				{
					Thread.sleep(25L - (endTime - startTime));
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}

		}
		// Reached once running is cleared, which the quit entries of updateTitle do.
		ElfForever.instance.notifyDestroyed();
	}

	/**
	 * Chooses the screen by state; a code with no branch draws nothing.
	 */
	protected void paint(Graphics g)
	{
		if (this.state == -2)
		{
			drawEmpty(g);
		}
		else if (this.state == 0)
		{
			drawTitle(g);
		}
		else if (this.state == 1)
		{
			drawSettings(g);
		}
		else if (this.state == 2)
		{
			drawHelp(g);
		}
		else if (this.state == 3)
		{
			drawAbout(g);
		}
		else if (this.state == 4)
		{
			drawGame(g);
		}
		else if (this.state == -1)
		{
			drawLoading(g);
		}
		else if (this.state == 5)
		{
			drawLevelReady(g);
		}
		else if (this.state == 6)
		{
			drawBlank(g);
		}
		else if (this.state == 200)
		{
			drawIntro(g);
		}
		else if (this.state == 201)
		{
			drawRankings(g);
		}
	}

	
	/**
	 * menuImage is a vertical strip of labels. Only a 13-pixel band at y 100 is left unclipped,
	 * and the strip is shifted so the chosen label lands in that band.
	 */
	private void drawTitle(Graphics g)
	{

		g.setColor(0x549CD5);
		g.fillRect(0, 0, this.screenWidth, this.screenHeight);

		g.drawImage(this.titleImages[0], 0, 0, 0);
		g.drawImage(this.titleImages[1], screenWidth / 2, screenHeight - this.titleImages[1].getHeight(), Graphics.TOP | Graphics.HCENTER);

		g.setClip(0, 100, this.screenWidth, 13);

		// In-game menu order: 0 resume, 1 new game, 2 help, 3 about, 4 settings, 5 rankings, 6
		// quit. Each entry has its own strip offset, and the settings label's offset depends on
		// musicOn.
		if (altMenu)
		{
			switch (menuIndex)
			{
			case 0:
				g.drawImage(this.menuImage, screenWidth / 2, 22, Graphics.TOP | Graphics.HCENTER);
				break;
			case 1:
				g.drawImage(this.menuImage, screenWidth / 2, 100, Graphics.TOP | Graphics.HCENTER);
				break;
			case 2:
				g.drawImage(this.menuImage, screenWidth / 2, 87, Graphics.TOP | Graphics.HCENTER);
				break;
			case 3:
				g.drawImage(this.menuImage, screenWidth / 2, 74, Graphics.TOP | Graphics.HCENTER);
				break;
			case 4:
				if (musicOn)
					g.drawImage(this.menuImage, screenWidth / 2, 61, Graphics.TOP | Graphics.HCENTER);
				else
					g.drawImage(this.menuImage, screenWidth / 2, 48, Graphics.TOP | Graphics.HCENTER);
				break;
			case 5:
				g.drawImage(this.menuImage, screenWidth / 2, 9, Graphics.TOP | Graphics.HCENTER);
				break;
			case 6:
				g.drawImage(this.menuImage, screenWidth / 2, 35, Graphics.TOP | Graphics.HCENTER);
				break;
			default:
				break;
			}
		}
		else if (menuIndex < 3)
		{
			// Start menu indices 0 to 2 raise the strip 13 pixels each; index 2 draws it at y 74.
			g.drawImage(this.menuImage, screenWidth / 2, 100 - menuIndex * 13, Graphics.TOP | Graphics.HCENTER);
		}
		else if (menuIndex == 3 && musicOn == true)
		{
			g.drawImage(this.menuImage, screenWidth / 2, 61, Graphics.TOP | Graphics.HCENTER);
		}
		else if (menuIndex == 3 && musicOn == false)
		{
			g.drawImage(this.menuImage, screenWidth / 2, 48, Graphics.TOP | Graphics.HCENTER);
		}
		else if (menuIndex == 4)
		{
			g.drawImage(this.menuImage, screenWidth / 2, 9, Graphics.TOP | Graphics.HCENTER);
		}
		else if (menuIndex == 5)
		{
			g.drawImage(this.menuImage, screenWidth / 2, 35, Graphics.TOP | Graphics.HCENTER);
		}
		// frame % 8 / 4 is 0 for four ticks and then 1 for four, so both arrows step 2 pixels
		// outward and back. The right arrow image is drawn 8 pixels left of its 8-wide clip, so
		// only its columns 8 to 15 show; the left arrow shows columns 0 to 7.
		g.setClip(95 + 2 * (frame % 8 / 4), 100, 8, 13);
		g.drawImage(this.arrowImage, 95 + 2 * (frame % 8 / 4) - 8, 100, 0);
		g.setClip(28 - 2 * (frame % 8 / 4), 100, 8, 13);
		g.drawImage(this.arrowImage, 28 - 2 * (frame % 8 / 4), 100, 0);

		// Restores the full clip; otherwise later drawing would stay cut to the last arrow box.
		g.setClip(0, 0, this.screenWidth, this.screenHeight);

	}

	/**
	 * Draws each string twice, in green and in yellow one pixel apart, for a shadow. Each score
	 * sits half a row below its label: with y 50 and spacing 30, row 2's label is at 110 and its
	 * score at 125.
	 */
	private void drawRankings(Graphics g)
	{
		g.setClip(0, 0, getWidth(), getHeight()); 


		int x = 10;
		int y = 20;
		int scoreX = x + 35;
		int spacing = 30;
		y += 30;
		g.setColor(120,241,43);
		g.drawString("排行榜", x + 5 + 15, y - 30, Graphics.TOP | Graphics.LEFT);
		g.setColor(0xF8E400);
		g.drawString("排行榜", x + 5 + 15 + 1, y - 30 + 1, Graphics.TOP | Graphics.LEFT);
		for (int i = 0; i < rankNames.length; i++)
		{
			g.setColor(120,241,43);
			g.drawString(rankNames[i], x, y + i * spacing, Graphics.TOP | Graphics.LEFT);
			g.drawString(Integer.toString(scores[i]), scoreX + 1, y + spacing / 2 + i * spacing + 1, Graphics.TOP | Graphics.LEFT);

			g.setColor(0xF8E400);
			g.drawString(rankNames[i], x + 1, y + i * spacing + 1, Graphics.TOP | Graphics.LEFT);
			g.drawString(Integer.toString(scores[i]), scoreX, y + spacing / 2 + i * spacing, Graphics.TOP | Graphics.LEFT);
		}

		g.setColor(0xFFFFFF);
		g.drawString("返回", screenWidth - 30, screenHeight - 20, Graphics.TOP | Graphics.LEFT);

	}

	private void drawEmpty(Graphics g)
	{
	}

	/**
	 * Shows whether music is on; updateSettings handles the toggle and back keys drawn at the
	 * bottom.
	 */
	private void drawSettings(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, this.screenWidth, this.screenHeight);

		g.setColor(0xFFFFFF);
		String musicStatus = "";
		g.drawString("游戏设置", screenWidth / 2, 20, Graphics.TOP | Graphics.HCENTER);
		if (musicOn)
		{
			musicStatus = "开";
		}
		else
		{
			musicStatus = "关";
		}
		g.drawString("音乐  " + musicStatus, screenWidth / 2, screenHeight / 2, Graphics.TOP | Graphics.HCENTER);

		g.drawString("开/关", 2, screenHeight - 20, Graphics.TOP | Graphics.LEFT);
		g.drawString("返回", screenWidth - 30, screenHeight - 20, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * showRules picks which of the two help pages is drawn; updateHelp flips it with the left soft
	 * key.
	 */
	private void drawHelp(Graphics g)
	{
		g.setColor(0x000000);
		g.fillRect(0, 0, this.screenWidth, this.screenHeight);
		g.setColor(0xFFFFFF);

		if (showRules == false)
		{
			g.drawString("帮助", screenWidth / 2, 4, Graphics.TOP | Graphics.HCENTER);
			g.drawString("在京城，展开了一场金", 4, 20, Graphics.TOP | Graphics.LEFT);
			g.drawString("钱与智慧的斗争...", 4, 36, Graphics.TOP | Graphics.LEFT);
			g.drawString("按数字5或者中键确认", 4, 52, Graphics.TOP | Graphics.LEFT);
			g.drawString("买地或是使用道具。", 4, 68, Graphics.TOP | Graphics.LEFT);
			g.drawString("使用道具时按左、右", 4, 84, Graphics.TOP | Graphics.LEFT);
			g.drawString("", 4, 100, Graphics.TOP | Graphics.LEFT);
			g.drawString("", 4, 116, Graphics.TOP | Graphics.LEFT);
			g.drawString("", 4, 132, Graphics.TOP | Graphics.LEFT);
			g.drawString("", 4, 148, Graphics.TOP | Graphics.LEFT);
			g.drawString("", 4, 164, Graphics.TOP | Graphics.LEFT);
			g.drawString("", 4, 180, Graphics.TOP | Graphics.LEFT);
			g.drawString("下一页", 4, screenHeight - 16, Graphics.TOP | Graphics.LEFT);
			g.drawString("返回", screenWidth - 30, screenHeight - 16, Graphics.TOP | Graphics.LEFT);
		}
		else
		{
			g.drawString("", 4, 4, Graphics.TOP | Graphics.HCENTER);
			g.drawString("或者数字4、6来切换", 4, 20, Graphics.TOP | Graphics.LEFT);
			g.drawString("所选择的对象。", 4, 36, Graphics.TOP | Graphics.LEFT);
			g.drawString("游戏中，按#键切换", 4, 52, Graphics.TOP | Graphics.LEFT);
			g.drawString("小地图的位置与大小", 4, 68, Graphics.TOP | Graphics.LEFT);
			g.drawString("", 4, 84, Graphics.TOP | Graphics.LEFT);
			g.drawString("", 4, 100, Graphics.TOP | Graphics.LEFT);
			g.drawString("", 4, 116, Graphics.TOP | Graphics.LEFT);
			g.drawString("", 4, 132, Graphics.TOP | Graphics.LEFT);
			g.drawString("", 4, 148, Graphics.TOP | Graphics.LEFT);
			g.drawString("", 4, 164, Graphics.TOP | Graphics.LEFT);
			g.drawString("", 4, 180, Graphics.TOP | Graphics.LEFT);
			g.drawString("上一页", 4, screenHeight - 16, Graphics.TOP | Graphics.LEFT);
			g.drawString("返回", screenWidth - 30, screenHeight - 16, Graphics.TOP | Graphics.LEFT);

		}

	}

	private void drawAbout(Graphics g)
	{
		g.setColor(0x000000);
		g.fillRect(0, 0, this.screenWidth, this.screenHeight);
		g.setColor(0xFFFFFF);

		g.drawString("关于", screenWidth / 2, 4, Graphics.TOP | Graphics.HCENTER);
		g.drawString("示例游戏", 4, 20, Graphics.TOP | Graphics.LEFT);
		g.drawString("工作室", 4, 36, Graphics.TOP | Graphics.LEFT);
		g.drawString("客服电话及邮箱", 4, 52, Graphics.TOP | Graphics.LEFT);
		g.drawString("000-00000000", 4, 68, Graphics.TOP | Graphics.LEFT);
		g.drawString("客户邮箱:", 4, 84, Graphics.TOP | Graphics.LEFT);
		g.drawString("support@studio.example", 4, 100, Graphics.TOP | Graphics.LEFT);
		g.drawString("", 4, 116, Graphics.TOP | Graphics.LEFT);
		g.drawString("", 4, 132, Graphics.TOP | Graphics.LEFT);

		g.drawString("返回", screenWidth - 30, screenHeight - 16, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Picks what to show from the frame count: the logo below frame 30, the studio image below 60,
	 * loading text below 81, and after that the splash images are released. updateLoading leaves
	 * this state once frame passes 79.
	 */
	private void drawLoading(Graphics g)
	{

		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, this.screenWidth, this.screenHeight);

		if (frame < 30)
		{
			// Centred with getWidth and getHeight rather than the fixed screen size.
			g.drawImage(logoImage, (getWidth() - logoImage.getWidth()) / 2, (getHeight() - logoImage.getHeight()) / 2, 0);
		}
		else if (frame < 60)
		{
			g.drawImage(studioImage, (getWidth() - studioImage.getWidth()) / 2, (getHeight() - studioImage.getHeight()) / 2, 0);
		}
		else if (frame < 81)
		{
			g.setColor(0xFF);
			g.drawString("载入中...", screenWidth / 2, screenHeight / 2 - 16, Graphics.TOP | Graphics.HCENTER);
			g.setColor(0x00FF00);
			g.setColor(0xFF0000);
		}
		else
		{
			logoImage = null;
			studioImage = null;
			titleBackground = null;
			loadingScreen = null;
			System.gc();
		}

	}

	/**
	 * Checks in priority order: pause banner, game-over choice, full-screen minimap, then the
	 * normal map view.
	 */
	public void drawGame(Graphics g)
	{
		if (this.paused)
		{
			g.setColor(0xFFFFFF);
			g.fillRect(0, this.screenHeight / 2 - 10, this.screenWidth, 20);
			g.setColor(0x000000);
			g.drawString("暂 停 游 戏", this.screenWidth / 2, this.screenHeight / 2 - 8, Graphics.TOP | Graphics.HCENTER);
		}
		else if (this.gameOver)
		{

			g.setColor(0xFFFFFF);
			g.fillRect(0, this.screenHeight / 2 - 20, this.screenWidth, 40);
			g.setColor(0x000000);
			g.drawString("", this.screenWidth / 2, this.screenHeight / 2 - 15, Graphics.TOP | Graphics.HCENTER);

			// The label drawn last in red is the highlighted one: menu when restartSelected is
			// set, restart otherwise.
			if (restartSelected)
			{

				g.drawString("重 来", this.screenWidth / 2 + 40, this.screenHeight / 2 - 4, Graphics.TOP | Graphics.HCENTER);
				g.setColor(0xFF0000);
				g.drawString("菜 单", this.screenWidth / 2 - 40, this.screenHeight / 2 - 4, Graphics.TOP | Graphics.HCENTER);

			}
			else
			{

				g.drawString("菜 单", this.screenWidth / 2 - 40, this.screenHeight / 2 - 4, Graphics.TOP | Graphics.HCENTER);
				g.setColor(0xFF0000);
				g.drawString("重 来", this.screenWidth / 2 + 40, this.screenHeight / 2 - 4, Graphics.TOP | Graphics.HCENTER);

			}
		}
		else if (this.mapMode == 2)
		{
			g.setColor(0x000000);
			g.fillRect(0, 0, this.screenWidth, this.screenHeight);
			// Uses 5 pixels per tile, centred horizontally; a 20-tile-wide map is 100 pixels wide
			// and starts at x 14.
			drawMinimap(g, (screenWidth - map.width * 5) / 2, 5, 5);
		}
		else
		{
			g.setColor(0x000000);
			g.fillRect(0, 0, this.screenWidth, this.screenHeight);
			// Drawn back to front so walkers cover houses and the HUD covers everything.
			drawMapTiles(g);
			drawHouses(g);
			drawPlayers(g);
			drawHud(g);
		}
	}

	private void drawLevelReady(Graphics g)
	{
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, this.screenWidth, this.screenHeight);

		g.setColor(0xFF0000);
		g.drawString("第 " + this.level + " 关", this.screenWidth / 2, this.screenHeight / 2 - 20, Graphics.TOP | Graphics.HCENTER);
		g.drawString("准 备", this.screenWidth / 2, this.screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
	}

	/**
	 * Scrolling advances inside paint, so it moves 5 pixels per repaint. sceneImage is drawn at
	 * scrollY minus the height and comes to rest at y 0 once scrollY is clamped to the height.
	 */
	private void drawIntro(Graphics g)
	{
		if (this.scrolling)
		{

			this.scrollY += 5;
			if (this.scrollY > getHeight())
			{
				this.scrollY = getHeight();
				this.scrolling = false;
			}
			g.drawImage(this.sceneImage, 0, -getHeight() + this.scrollY, 0);
		}
		else
		{
			g.drawImage(this.sceneImage, 0, -getHeight() + this.scrollY, 0);
			// Overlay is centred horizontally with its top at mid-screen, under the continue
			// prompt.
			g.drawImage(sceneOverlay, getWidth() / 2 - sceneOverlay.getWidth() / 2, getHeight() / 2, 0);

			g.setColor(0xFFFFFF);
			g.fillRect(0, screenHeight - 35, screenWidth, 20); 

			g.setColor(0xFF0000);
			g.drawString("按 5 键 继 续", this.screenWidth / 2, this.screenHeight - 35 + 3, Graphics.TOP | Graphics.HCENTER);
		}
	}

	private void drawBlank(Graphics g)
	{
	}

	private void drawMapTiles(Graphics g)
	{
		g.setColor(0x000000);
		g.fillRect(0, 0, this.screenWidth, this.screenHeight);
		// Offsets are zero or negative, so -offsetY / 16 is the first visible row; the +2 covers
		// partial rows at both edges. With offsetY -40 on a 128-pixel screen, rows 2 to 11 are
		// visited.
		for (int j = -this.map.offsetY / 16; j < -this.map.offsetY / 16 + this.screenHeight / 16 + 2; j++)
		{
			for (int i = -this.map.offsetX / 16; i < -this.map.offsetX / 16 + this.screenWidth / 16 + 2; i++)
			{

				// The loops can run past a map edge near the borders; those cells are skipped.
				if ((i < 0) || (i >= this.map.width) || (j < 0) || (j >= this.map.height))
				{
					continue;
				}
				drawTile(g, i, j);
			}
		}
	}

	/**
	 * Places the tile at 16 times its cell plus the scroll offset, choosing the image by absolute
	 * id, so an id and its negation share an image.
	 */
	private void drawTile(Graphics g, int sx, int sy)
	{
		// ids strictly between -23 and 23 are drawn with the plain tile 27
		if ((this.map.tiles[sx][sy] >= 23) || (this.map.tiles[sx][sy] <= -23))
		{
		    {
				if (this.map.tiles[sx][sy] > 0)
				{
					g.drawImage(this.mapTiles[this.map.tiles[sx][sy]], 16 * sx + this.map.offsetX, 16 * sy + this.map.offsetY, 0);
				}
				else if (this.map.tiles[sx][sy] < 0)
				{
					g.drawImage(this.mapTiles[(-this.map.tiles[sx][sy])], 16 * sx + this.map.offsetX, 16 * sy + this.map.offsetY, 0);
				}
			}
			return;
		}
		g.drawImage(this.mapTiles[27], 16 * sx + this.map.offsetX, 16 * sy + this.map.offsetY, 0);
	}
	/**
	 * Draws every walker, then the current one a second time so it sits on top. Sprites are raised
	 * 7 pixels above posY, and each direction branch uses the player's single image.
	 */
	private void drawPlayers(Graphics g)
	{
		for (int i = 0; i < this.walkers.length; i++)
		{
			Player p = this.walkers[i];
			switch (p.moveState)
			{
			case 0:

				switch (p.direction)
				{
				case 0:
					g.drawImage(this.playerImages[i], p.posX + this.map.offsetX, p.posY + this.map.offsetY - 7, 0);
					break;
				case 1:
					g.drawImage(this.playerImages[i], p.posX + this.map.offsetX, p.posY + this.map.offsetY - 7, 0);

					break;
				case 2:
					g.drawImage(this.playerImages[i], p.posX + this.map.offsetX, p.posY + this.map.offsetY - 7, 0);

					break;
				case 3:
					g.drawImage(this.playerImages[i], p.posX + this.map.offsetX, p.posY + this.map.offsetY - 7, 0);


					break;
				}
				break;
			case 4:

				// Walkers in move state 4 branch on the current player's direction rather than
				// their own; every branch draws the same sprite.
				switch (this.walkers[currentPlayer].direction)
				{
				case 0:
					g.drawImage(this.playerImages[i], p.posX + this.map.offsetX, p.posY + this.map.offsetY - 7, 0);
					break;
				case 1:
					g.drawImage(this.playerImages[i], p.posX + this.map.offsetX, p.posY + this.map.offsetY - 7, 0);

					break;
				case 2:
					g.drawImage(this.playerImages[i], p.posX + this.map.offsetX, p.posY + this.map.offsetY - 7, 0);

					break;
				case 3:
					g.drawImage(this.playerImages[i], p.posX + this.map.offsetX, p.posY + this.map.offsetY - 7, 0);


					break;
				}
				break;
			case 7:
				g.drawImage(this.playerImages[i], p.posX + this.map.offsetX, p.posY + this.map.offsetY - 7, 0);
				// Steps still to walk are printed 16 pixels above the walker.
				g.drawString(p.stepsLeft + "", p.posX + this.map.offsetX, p.posY + this.map.offsetY - 16, 0);
				break;
			case 9:
			case 10:
				g.drawImage(this.playerImages[i], p.posX + this.map.offsetX, p.posY + this.map.offsetY - 7, 0);
				break;
			}
		}




		// This second pass branches on the current player's state field instead of moveState.
		switch (this.walkers[currentPlayer].state)
		{
		case 0:
			case 8:
			case 11:
			case 12:
				Player p = this.walkers[currentPlayer];

				switch (p.direction)             
				{
				case 0:
				g.drawImage(this.playerImages[currentPlayer], p.posX + this.map.offsetX, p.posY + this.map.offsetY - 7, 0);
				break;
				case 1:
				g.drawImage(this.playerImages[currentPlayer], p.posX + this.map.offsetX, p.posY + this.map.offsetY - 7, 0);

				break;
				case 2:
				g.drawImage(this.playerImages[currentPlayer], p.posX + this.map.offsetX, p.posY + this.map.offsetY - 7, 0);

				break;
				case 3:
				g.drawImage(this.playerImages[currentPlayer], p.posX + this.map.offsetX, p.posY + this.map.offsetY - 7, 0);


				break;
				}

				break;
			case 4:
            // Animation counters restart whenever the current player is in state 4.
            animY = 0;
            animX = 0;
            animFrame = 0;
            animDelay = 0;
			
			switch (this.walkers[currentPlayer].direction)
			{
			case 0:
			g.drawImage(this.playerImages[currentPlayer], this.walkers[currentPlayer].posX + this.map.offsetX, this.walkers[currentPlayer].posY + this.map.offsetY - 7, 0);
			break;
			case 1:
			g.drawImage(this.playerImages[currentPlayer], this.walkers[currentPlayer].posX + this.map.offsetX, this.walkers[currentPlayer].posY + this.map.offsetY - 7, 0);

			break;
			case 2:
			g.drawImage(this.playerImages[currentPlayer], this.walkers[currentPlayer].posX + this.map.offsetX, this.walkers[currentPlayer].posY + this.map.offsetY - 7, 0);

			break;
			case 3:
			g.drawImage(this.playerImages[currentPlayer], this.walkers[currentPlayer].posX + this.map.offsetX, this.walkers[currentPlayer].posY + this.map.offsetY - 7, 0);

			break;
			}
			break;
		case 7:
			// The sprite appears only while phaseTicks is below 10; the steps label is drawn
			// regardless.
			if (this.walkers[currentPlayer].phaseTicks < 10)
			{
				g.drawImage(this.playerImages[currentPlayer], this.walkers[currentPlayer].posX + this.map.offsetX, this.walkers[currentPlayer].posY + this.map.offsetY - 7, 0);
			}
			g.setColor(0x000);
			g.drawString("走" + this.walkers[currentPlayer].stepsLeft + "步", this.walkers[currentPlayer].posX + this.map.offsetX, this.walkers[currentPlayer].posY + this.map.offsetY - 16, 0);
			break;
		case 9:
		case 10:
			g.drawImage(this.playerImages[currentPlayer], this.walkers[currentPlayer].posX + this.map.offsetX, this.walkers[currentPlayer].posY + this.map.offsetY - 7, 0);
			break;
		}

		// These prompts are shown only for player 0, the human; the other walkers are driven by
		// updateBot.
		if ((this.currentPlayer == 0) && (this.walkers[this.currentPlayer].state == 0))
		{
			g.setClip(this.walkers[0].posX + this.map.offsetX + 12, this.walkers[0].posY + 45 + this.map.offsetY, 23, 22);
			g.setClip(0, 0, this.screenWidth, this.screenHeight);

			g.setColor(0xFF0000);
			g.drawString("按5键开始移动", this.screenWidth / 2, this.screenHeight - 20, Graphics.TOP | Graphics.HCENTER);
		}
		else if ((this.currentPlayer == 0) && (this.walkers[this.currentPlayer].state == 7))
		{
			if (this.walkers[this.currentPlayer].phaseTicks < 10)
			{
			}
		}
		else if ((this.currentPlayer == 0) && (this.walkers[this.currentPlayer].state == 5))
		{
			// Buy-or-upgrade dialog: a white box, the question, and a red square around whichever
			// of yes or no is selected.
			if (this.walkers[this.currentPlayer].housePrompt != 0)
			{
				g.setColor(0xFFFFFF);
				g.fillRect(14, 14, 100, 50);
				g.setColor(0x000000);

				// housePrompt 2 asks about buying land; any other non-zero value asks about upgrading.
				if (this.walkers[this.currentPlayer].housePrompt == 2)
				{
					g.drawString("您是否要买地", this.screenWidth / 2, 30, Graphics.TOP | Graphics.HCENTER);
				}
				else
				{
					g.drawString("您是否要升级房屋", this.screenWidth / 2, 30, Graphics.TOP | Graphics.HCENTER);
				}

				if (this.walkers[this.currentPlayer].yesSelected)
				{
					g.setColor(0x000000);
					g.drawString("是", this.screenWidth / 2 - 32, 80, 0);
					g.drawString("否", this.screenWidth / 2 + 16, 80, 0);

					g.setColor(0xFF0000);
					g.drawRect(this.screenWidth / 2 - 32, 80, 16, 16);
				}
				else
				{
					g.setColor(0x000000);
					g.drawString("是", this.screenWidth / 2 - 32, 80, 0);
					g.drawString("否", this.screenWidth / 2 + 16, 80, 0);

					g.setColor(0xFF0000);
					g.drawRect(this.screenWidth / 2 + 16, 80, 16, 16);
				}
				g.setClip(0, 0, this.screenWidth, this.screenHeight);
			}
		}
		else if ((this.currentPlayer == 0) && (this.walkers[this.currentPlayer].state == 13))
		{
			// Bubble asking the human whether to use the station.
			g.drawImage(this.bubbleImage, this.screenWidth / 2, 40, Graphics.TOP | Graphics.HCENTER);
			g.setColor(0x000000);
			g.drawString("您是否要使用驿站?", this.screenWidth / 2, 30, Graphics.TOP | Graphics.HCENTER);

			if (this.walkers[this.currentPlayer].yesSelected)
			{
			}
			g.setClip(0,0,screenWidth,screenHeight);
		}
	}

	/**
	 * Draws only pool slots marked 10; a house with a level gets an owner-coloured square under
	 * its image.
	 */
	private void drawHouses(Graphics g)
	{
		for (int i = 0; i < this.houses.length; i++)
		{
			House h = this.houses[i];
			if (h.houseStatus == 10) {

				// A built house fills its owner's colour (owners 1..4) under houseImages[level -
				// 1], so level must be 1..4. An owned plot at level 0 shows djImages[ownerId - 1].
				if (h.level != 0)
				{
					if (h.ownerId == 1)
					{

						g.setColor(0xFF7800);
						g.fillRect(h.posX + this.map.offsetX, h.posY + this.map.offsetY, 16, 16);
					}
					else if (h.ownerId == 2)
					{


						g.setColor(0xF474FF);
						g.fillRect(h.posX + this.map.offsetX, h.posY + this.map.offsetY, 16, 16); 

					}
					else if (h.ownerId == 3)
					{


						g.setColor(0x35CB00);
						g.fillRect(h.posX + this.map.offsetX, h.posY + this.map.offsetY, 16, 16); 
					}
					else if(h.ownerId == 4)
					{
						g.setColor(0xFFD700);
						g.fillRect(h.posX + this.map.offsetX, h.posY + this.map.offsetY, 16, 16); 
					}
					g.drawImage(this.houseImages[(h.level - 1)], h.posX + this.map.offsetX, h.posY + this.map.offsetY, 0);
				}
				else if (h.ownerId != 0)
				{
					g.drawImage(this.djImages[(h.ownerId - 1)], h.posX + this.map.offsetX, h.posY + this.map.offsetY, 0);
				} 
				// frame % 10 / 5 is 0 for 5 frames out of every 10, so status-11 houses blink.
				if ((h.status == 11) && ((this.frame % 10 / 5) == 0))
				{

					g.setColor(0xFFFFFF);
					g.drawRect(h.posX + this.map.offsetX, h.posY + this.map.offsetY, 16, 16);
				}
			}
		}
	}

	private void drawHud(Graphics g)
	{
		// For example, a timer of 130 gives timeSlot 3.
		this.timeSlot = (this.timer / 40);

		String playerName  = getPlayerName(this.currentPlayer);


		g.setColor(0xFFFFFF);

		// Current player's name, which ends in a space, followed by their money.
		g.drawString(playerName  + this.walkers[this.currentPlayer].money, this.screenWidth / 2, 4, Graphics.TOP | Graphics.HCENTER);

		// A pending message lists dialogOptions down a white box, with the third line in red.
		if (this.walkers[this.currentPlayer].messagePending)
		{

			g.setColor(0xFFFFFF);
			g.fillRect(14, 14, 100, 50);
			g.setClip(0, 0, 40, 36);
			g.setColor(0xFFFFFF);
			g.drawString((getPlayerName(this.currentPlayer)), this.screenWidth / 2, this.screenHeight - 20, Graphics.TOP | Graphics.HCENTER);
			g.setClip(0, 0, this.screenWidth, this.screenHeight);

			for (int i = 0; i < this.dialogOptions.length; i++)
			{
				if (i != 2)
				{
					g.setColor(0x000000);
				}
				else
				{
					g.setColor(0xFF0000);
				}
				g.drawString(this.dialogOptions[i], 16, 14 + i * 16, 0);
			}
		}
		if (this.mapMode == 1)
		{
			// Uses 3 pixels per tile, anchored bottom-right; a 20 by 15 map fills 60 by 45 pixels
			// from x 68, y 83.
			drawMinimap(g, this.screenWidth - this.map.width * 3, this.screenHeight - this.map.height * 3, 3);
		}

		// State 8 shows the selected card's icon with a description bubble; cards 0, 2, 7 and 8
		// have description text.
		if (this.walkers[this.currentPlayer].state == 8)
		{
			g.drawImage(this.cardIcons[this.walkers[this.currentPlayer].selectedCard], this.screenWidth / 2, 10, Graphics.TOP | Graphics.HCENTER);
			g.drawImage(this.bubbleImage, this.screenWidth / 2, this.screenHeight - this.bubbleImage.getHeight() - 10, Graphics.TOP | Graphics.HCENTER);
			g.setColor(0xFF0000);



			switch (this.walkers[this.currentPlayer].selectedCard)
			{
			case 0:
				g.drawString("飞弹", this.screenWidth / 2, this.screenHeight - this.bubbleImage.getHeight(), Graphics.TOP | Graphics.HCENTER);
				g.drawString("可以攻击屏幕内的", this.screenWidth / 2, this.screenHeight - this.bubbleImage.getHeight() + 20, Graphics.TOP | Graphics.HCENTER);
				g.drawString("所有房屋", this.screenWidth / 2, this.screenHeight - this.bubbleImage.getHeight() + 40, Graphics.TOP | Graphics.HCENTER);
				break;
			case 2:
				g.drawString("遥控色子", this.screenWidth / 2, this.screenHeight - this.bubbleImage.getHeight(), Graphics.TOP | Graphics.HCENTER);
				g.drawString("可以自己控制", this.screenWidth / 2, this.screenHeight - this.bubbleImage.getHeight() + 20, Graphics.TOP | Graphics.HCENTER);
				g.drawString("下一次的走路距离", this.screenWidth / 2, this.screenHeight - this.bubbleImage.getHeight() + 40, Graphics.TOP | Graphics.HCENTER);
				break;
			case 7:
				g.drawString("转向卡", this.screenWidth / 2, this.screenHeight - this.bubbleImage.getHeight(), Graphics.TOP | Graphics.HCENTER);
				g.drawString("可以改变自己的", this.screenWidth / 2, this.screenHeight - this.bubbleImage.getHeight() + 20, Graphics.TOP | Graphics.HCENTER);
				g.drawString("移动方向", this.screenWidth / 2, this.screenHeight - this.bubbleImage.getHeight() + 40, Graphics.TOP | Graphics.HCENTER);
				break;
			case 8:
				g.drawString("停留卡", this.screenWidth / 2, this.screenHeight - this.bubbleImage.getHeight(), Graphics.TOP | Graphics.HCENTER);
				g.drawString("可以让自己停留在", this.screenWidth / 2, this.screenHeight - this.bubbleImage.getHeight() + 20, Graphics.TOP | Graphics.HCENTER);
				g.drawString("原地一回合", this.screenWidth / 2, this.screenHeight - this.bubbleImage.getHeight() + 40, Graphics.TOP | Graphics.HCENTER);
				break;
			}
		}
		if (this.walkers[this.currentPlayer].state == 11)
		{
			switch (this.walkers[this.currentPlayer].selectedCard)
			{
			case 0:

				g.setColor(0xFF);
				// Every candidate target is outlined, and then the one at targetCursor is redrawn
				// in red.
				for (int i = 0; i < this.walkers[this.currentPlayer].targetCount; i++)
				{
					g.drawRect(this.walkers[this.currentPlayer].targetXs[i] + this.map.offsetX, this.walkers[this.currentPlayer].targetYs[i] + this.map.offsetY, 16, 16);
				}
				g.setColor(0xFF0000);
				g.drawRect(this.walkers[this.currentPlayer].targetXs[this.walkers[this.currentPlayer].targetCursor] + this.map.offsetX, this.walkers[this.currentPlayer].targetYs[this.walkers[this.currentPlayer].targetCursor] + this.map.offsetY, 16, 16);
				g.setColor(0x00FFFFFF);
				// Names what lies under the cursor: the owner of a house if one is found there,
				// otherwise a walker standing there.
				House h = this.walkers[this.currentPlayer].findPropertyAt(this.walkers[this.currentPlayer].targetXs[this.walkers[this.currentPlayer].targetCursor], this.walkers[this.currentPlayer].targetYs[this.walkers[this.currentPlayer].targetCursor]);

				
				System.out.println(this.walkers[this.currentPlayer].targetXs[this.walkers[this.currentPlayer].targetCursor] + " " + this.walkers[this.currentPlayer].targetYs[this.walkers[this.currentPlayer].targetCursor]);
				if (h == null)
				{
					Player p = this.walkers[this.currentPlayer].findPlayerAt(this.walkers[this.currentPlayer].targetXs[this.walkers[this.currentPlayer].targetCursor], this.walkers[this.currentPlayer].targetYs[this.walkers[this.currentPlayer].targetCursor]);
					if (p != null)
					{
						String name = getPlayerName(p.playerId);
						g.drawString(name, this.screenWidth / 2, this.screenHeight - 30, Graphics.TOP | Graphics.HCENTER);
						System.out.println(name);
					
					}
					else
					{
						System.out.println("fuck Players.get...");
					}
				}
				else
				{

					// ownerId counts from 1 while names count from 0, so an unowned plot with
					// ownerId 0 asks for -1 and gets the no-owner name.
					g.drawString(this.getPlayerName(h.ownerId - 1) + "的房屋", this.screenWidth / 2, this.screenHeight - 30, Graphics.TOP | Graphics.HCENTER);
					System.out.println(this.getPlayerName(h.ownerId - 1) + "的房屋");
					
				}



				break;
			case 2:
				// Dice faces come from cardImages[5..10], spaced at sevenths of the width: face 1
				// at x 18 and face 6 at x 108 on a 128-pixel screen.
				for (int i = 0; i < 6; i++)
				{
					g.drawImage(this.cardImages[(i + 5)], this.screenWidth / 7 * (i + 1), this.screenHeight / 2 - 20, Graphics.TOP | Graphics.HCENTER);
				}
				g.setClip(0, 0, this.screenWidth, this.screenHeight);
				break;
			}
		}
		if (this.walkers[this.currentPlayer].state == 12)
		{
			switch (this.walkers[this.currentPlayer].subState)
			{
			case 0:
				// Above 20, the explosion is offset by (20 - waitTimer) times 5 horizontally and
				// 20 vertically. At waitTimer 25 that is 25 pixels left and 100 pixels up,
				// shrinking to zero as waitTimer nears 20.
				if (this.walkers[this.currentPlayer].waitTimer > 20)
				{
					g.drawImage(this.explosionImage, this.walkers[this.currentPlayer].targetXs[this.walkers[this.currentPlayer].targetCursor] + (20 - this.walkers[this.currentPlayer].waitTimer) * 5 + this.map.offsetX + this.explosionImage.getWidth() / 2, this.walkers[this.currentPlayer].targetYs[this.walkers[this.currentPlayer].targetCursor] + (20 - this.walkers[this.currentPlayer].waitTimer) * 20 + this.map.offsetY - (16 - this.explosionImage.getHeight()), 0);
				}
				else
				{
					// At 20 or below, the shake image is clipped to half its width; frame % 4 / 2
					// swaps which half shows every two ticks, giving a shake.
					g.setClip(this.walkers[this.currentPlayer].targetXs[this.walkers[this.currentPlayer].targetCursor] + this.map.offsetX, this.walkers[this.currentPlayer].targetYs[this.walkers[this.currentPlayer].targetCursor] + this.map.offsetY, this.shakeImage.getWidth() / 2, this.shakeImage.getHeight());
					g.drawImage(this.shakeImage, this.walkers[this.currentPlayer].targetXs[this.walkers[this.currentPlayer].targetCursor] + this.map.offsetX - this.frame % 4 / 2 * this.shakeImage.getWidth() / 2, this.walkers[this.currentPlayer].targetYs[this.walkers[this.currentPlayer].targetCursor] + this.map.offsetY, 0);
					g.setClip(0, 0, this.screenWidth, this.screenHeight);
				}
				break;
			}
		}
	}

	/**
	 * Draws the map outline at x, y with s pixels per tile, one s-square per used house slot, one
	 * circle per walker, and the camera view as a red box. Cells are pixel positions divided by
	 * 16.
	 */
	public void drawMinimap(Graphics g, int x, int y, int s)
	{
		g.setColor(0xFFFFFF);
		g.drawRect(x, y, this.map.width * s, this.map.height * s);
		int i;


		for (i = 0; i < this.houses.length; i++)
		{
			House h = this.houses[i];
			if (h.houseStatus != 0)
			{
				// Colours by owner, with any other owner value in white; status-11 houses blink
				// with the same frame test as drawHouses.
				switch (h.ownerId)
				{
				case 1:
					g.setColor(0xFF7800);
					if (h.status == 11)
					{
						if ((this.frame % 10 / 5) == 0)
						{
							g.fillRect(h.posX / 16 * s + x, h.posY / 16 * s + y, s, s);
						}
					}
					else {
					{
						g.fillRect(h.posX / 16 * s + x, h.posY / 16 * s + y, s, s);
					}}
					break;
				case 2:
					g.setColor(0xF474FF);
					if (h.status == 11)
					{
						if ((this.frame % 10 / 5) == 0)
						{
							g.fillRect(h.posX / 16 * s + x, h.posY / 16 * s + y, s, s);
						}
					}
					else
					{
						g.fillRect(h.posX / 16 * s + x, h.posY / 16 * s + y, s, s);
					}
					break;
				case 3:
					g.setColor(0x35CB00);
					if (h.status == 11)
					{
						if ((this.frame % 10 / 5) == 0)
						{
							g.fillRect(h.posX / 16 * s + x, h.posY / 16 * s + y, s, s);
						}
					}
					else
					{
						g.fillRect(h.posX / 16 * s + x, h.posY / 16 * s + y, s, s);
					}
					break;
				case 4:
					g.setColor(0x0000FF); 
					if (h.status == 11)
					{
						if ((this.frame % 10 / 5) == 0)
						{
							g.fillRect(h.posX / 16 * s + x, h.posY / 16 * s + y, s, s);
						}
					}
					else
					{
						g.fillRect(h.posX / 16 * s + x, h.posY / 16 * s + y, s, s);
					}
					break;
				default:
					g.setColor(0xFFFFFF);
					if (h.status == 11)
					{
						if ((this.frame % 10 / 5) == 0)
						{
							g.fillRect(h.posX / 16 * s + x, h.posY / 16 * s + y, s, s);
						}
					}
					else
					{
						g.fillRect(h.posX / 16 * s + x, h.posY / 16 * s + y, s, s);
					}
					break;
				}
			}
		}

		for (i = 0; i < this.walkers.length; i++)
		{
			Player p = this.walkers[i];
			// Walkers in state 1000 are left off the minimap.
			if (p.state != 1000)
			{
				switch (p.playerId)
				{
				case 0:
					g.setColor(0xFF7800);
					g.fillArc(p.posX / 16 * s + x, p.posY / 16 * s + y, s, s, 0, 360);
					break;
				case 1:
					g.setColor(0xF474FF);
					g.fillArc(p.posX / 16 * s + x, p.posY / 16 * s + y, s, s, 0, 360);
					break;
				case 2:
					g.setColor(0xFFD700);
					g.fillArc(p.posX / 16 * s + x, p.posY / 16 * s + y, s, s, 0, 360);
					break;
				case 3:
					g.setColor(0x0000FF);
					g.fillArc(p.posX / 16 * s + x, p.posY / 16 * s + y, s, s, 0, 360);
					break;
				}
			}
		}


		g.setColor(0xFF0000);
		// With offsetX -64 and s 3, the box's left edge is 12 pixels right of x. Its width is
		// screenWidth / 16 * s, and its height adds one row for partial tiles.
		g.drawRect(0 - map.offsetX / 16 * s + x, 0 - map.offsetY / 16 * s + y, screenWidth / 16 * s, (screenHeight / 16 + 1) * s);

	}

	/**
	 * -1 gives the no-owner label, 0 to 3 give the four player names, and any other value gives
	 * "error!".
	 */
	public String getPlayerName(int i)
	{
		String name = null;
		switch (i)
		{
		case -1:
			name = "无人的";
			break;
		case 0:
			name = "金莉莉 ";
			break;
		case 1:
			name = "柳飘飘 ";

			break;
		case 2:
			name = "陈老大 ";
			break;
		case 3:
			name = "张有财 ";
			break;
		default:
			name = "error!";
			break;
		}
		return name;
	}

	/**
	 * Maps certain tile ids to street labels 1 to 17; any other id returns null.
	 */
	public String getStreetName(int i)
	{
		String streetName = null;
		switch (i)
		{
		case 27:
			streetName = "17号街";
			break;
		case 22:
			streetName = "16号街";
			break;
		case 21:
			streetName = "15号街";
			break;
		case 20:
			streetName = "14号街";
			break;
		case 19:
			streetName = "13号街";
			break;
		case 16:
			streetName = "12号街";
			break;
		case 15:
			streetName = "11号街";
			break;
		case 14:
			streetName = "10号街";
			break;
		case 13:
			streetName = "9号街";
			break;
		case 10:
			streetName = "8号街";
			break;
		case 9:
			streetName = "7号街";
			break;
		case 8:
			streetName = "6号街";
			break;
		case 7:
			streetName = "5号街";
			break;
		case 4:
			streetName = "4号街";
			break;
		case 3:
			streetName = "3号街";
			break;
		case 2:
			streetName = "2号街";
			break;
		case 1:
			streetName = "1号街";
			break;
		}
		return streetName;
	}

	/**
	 * Logic side of the state dispatch; note that code 5 runs loadLevel and code 200 runs
	 * updateLevelReady, and codes with no branch do nothing.
	 */
	public void updateState()
	{
		if (this.state == -2)
		{
			updateIntro();
		}
		else if (this.state == 0)
		{
			updateTitle();
		}
		else if (this.state == 1)
		{
			updateSettings();
		}
		else if (this.state == 2)
		{
			updateHelp();
		}
		else if (this.state == 3)
		{
			updateAbout();
		}
		else if (this.state == 4)
		{
			updateGame();
		}
		else if (this.state == -1)
		{
			updateLoading();
		}
		else if (this.state == 5)
		{
			loadLevel();
		}
		else if (this.state == 6)
		{
			updateBlank();
		}
		else if (this.state == 200)
		{
			updateLevelReady();
		}
		else if (this.state == 201)
		{
			updateRankings();
		}
	}

	/**
	 * Starts a fresh game: level 1, three lives, zeroed counters and score, a new pool of 200
	 * houses, the level map, and walkers and plots from initLevelObjects. The loadLevel tick that
	 * follows clears and rebuilds the map and plots again.
	 */
	private void resetLevel()
	{
		this.level = 1;
		this.lives = 3;
		this.timer = 0;
		this.timeSlot = 0;
		this.finalScore = 0;
		this.pendingActions = 0;
		this.roundCount = 0;
		this.currentPlayer = 0;
		this.playing = true;
		this.playerCount = 2;

		this.dialogShown = false;
		this.hasLoaded = false;
		this.loadProgress = 0;
		this.mapMode = 0;
		// The pool size is fixed here; allocateHouse hands out slots whose houseStatus is 0.
		this.houses = new House[200];
		for (int i = 0; i < this.houses.length; i++)
		{
			this.houses[i] = new House();
		}
		System.gc();

		System.out.println(this.titleImages == null);
		System.out.println(this.arrowImage == null);

		this.map = new GameMap(this.level + ".map");

		initLevelObjects();
	}




	/**
	 * Star skips straight to the title. Otherwise phase 0 ends when the timer reaches 35, phase 1
	 * once it passes 20, and phase 2 at 32. That totals 88 ticks, about 2.2 seconds at 25 ms a
	 * tick, before the title opens.
	 */
	private void updateIntro()
	{
		if (this.starPressed)
		{
			this.starPressed = false;
			this.introPhase = 0;
			this.introTimer = 0;
			this.state = 0;
		}
		switch (this.introPhase)
		{
		case 0:
			this.introTimer += 1;
			if (this.introTimer >= 35)
			{

				this.introPhase += 1;
				this.introTimer = 0;
			}
			break;
		case 1:
			this.introTimer += 1;
			if (this.introTimer > 20)
			{
				this.introPhase += 1;
				this.introTimer = 0;
			}
			break;
		case 2:
			this.introTimer += 1;
			if (this.introTimer >= 32)
			{
				this.introPhase = 0;
				this.introTimer = 0;
				this.state = 0;
			}
			break;
		}
	}

	/**
	 * Left soft or select runs the highlighted entry; left and right move the highlight while
	 * stepping over certain indices.
	 */
	private void updateTitle()
	{
		if ((this.leftSoftPressed) || (this.okPressed))
		{
			this.leftSoftPressed = false;
			this.okPressed = false;
			if (this.altMenu)
			{
				switch (this.menuIndex)
				{
				case 0:
					// Resume drops the title art and reloads the tile images, which updateGame
					// released when it opened this menu.
					this.state = 4;
					this.arrowImage = null;
					this.titleImages = null;
					System.gc();
					this.mapTiles = new Image[91];

					try
					{
						for (int i = 0; i < 15; i++)
						{
							for (int j = 0; j < 6; j++)
							{
								if ((i * 6 + j <= 23) || (i * 6 + j + 1 == 29) || (i * 6 + j + 1 == 30) || (i * 6 + j + 1 == 55) || (i * 6 + j + 1 == 56) || (i * 6 + j + 1 == 61) || (i * 6 + j + 1 == 62) || (i * 6 + j + 1 > 66))
								{
									continue;
								}
								this.mapTiles[(i * 6 + j + 1)] = Image.createImage("/maps_" + (i * 6 + j + 1) + ".png");
							}
						}
					}
					catch (Exception e)
					{
					}
					break;
				case 1:
					this.arrowImage = null;
					this.titleImages = null;
					System.gc();

					// resetLevel builds the new game, and state 5 then runs loadLevel on the next
					// tick.
					resetLevel();
					this.state = 5;
					this.paused = false;
					break;
				case 2:
					this.state = 2;
					break;
				case 3:
					this.state = 3;
					break;
				case 4:
					this.state = 1;
					break;
				case 5:
					this.state = 201;

					break;
				case 6:
					// Quit stops music, records the score, and clears running, so run ends and
					// destroys the midlet.
					if (this.musicOn)
					{
						stopMusic();
					}
					insertScore();
					this.running = false;

					break;
				}
			}
			else
			{
				switch (this.menuIndex)
				{
				case 0:

					this.arrowImage = null;
					this.titleImages = null;
					System.gc();

					resetLevel();  
					this.state = 5;
					this.paused = false;
					break;
				case 1:
					this.state = 2;
					break;
				case 2:
					this.state = 3;
					break;
				case 3:
					this.state = 1;
					break;
				case 4:
					this.state = 201;
					break;
				case 5:
					if (this.musicOn)
					{
						stopMusic();
					}
					insertScore();
					this.running = false;

					break;
				}
			}
		}
		else if (this.leftPressed)
		{
			this.leftPressed = false;
			if (this.altMenu)
			{
				this.menuIndex -= 1;
				// Adding 7 keeps the remainder non-negative, so left from 0 wraps to 6. Indices 5
				// and then 4 are stepped over, so left from 6 lands on 3, and only 0, 1, 2, 3 and
				// 6 can be reached.
				this.menuIndex = ((this.menuIndex + 7) % 7);
				if (this.menuIndex == 5)
				{
					this.menuIndex -= 1;
				}
				if (this.menuIndex == 4)
				{
					this.menuIndex -= 1;
				}
			}
			else
			{
				this.menuIndex -= 1;
				// Same scheme for the six-entry start menu: 4 and then 3 are stepped over, so left
				// from 5 lands on 2, and 0, 1, 2 and 5 can be reached.
				this.menuIndex = ((this.menuIndex + 6) % 6);
				if (this.menuIndex == 4)
				{
					this.menuIndex -= 1;
				}
				if (this.menuIndex == 3)
				{
					this.menuIndex -= 1;
				}
			}
		}
		else if (this.rightPressed)
		{
			this.rightPressed = false;
			if (this.altMenu)
			{
				this.menuIndex += 1;
				// Mirrors the left move: right from 3 steps over 4 and 5 and lands on 6.
				this.menuIndex = ((this.menuIndex + 7) % 7);
				if (this.menuIndex == 4)
				{
					this.menuIndex += 1;
				}
				if (this.menuIndex == 5)
				{
					this.menuIndex += 1;
				}
				System.out.println(this.menuIndex);
			}
			else
			{
				this.menuIndex += 1;
				// Right from 2 steps over 3 and 4 and lands on 5.
				this.menuIndex = ((this.menuIndex + 6) % 6);
				if (this.menuIndex == 3)
				{
					this.menuIndex += 1;
				}
				if (this.menuIndex == 4)
				{
					this.menuIndex += 1;
				}
				System.out.println(this.menuIndex);
			}
		}
	}

	/**
	 * Flips musicOn and starts or stops playback immediately; right soft returns to the title.
	 */
	private void updateSettings()
	{
		if ((this.leftSoftPressed) || (this.okPressed))
		{
			this.leftSoftPressed = false;
			this.okPressed = false;
			this.musicOn = (!this.musicOn);

			if (this.musicOn)
			{
				playMusic(0, true);
			}
			else
			{
				stopMusic();
			}
		}
		else if (this.rightSoftPressed)
		{
			this.rightSoftPressed = false;
			this.state = 0;
		}
	}

	/**
	 * Right soft returns to the title; left soft switches between the two help pages.
	 */
	private void updateHelp()
	{
		if (this.rightSoftPressed)
		{
			this.rightSoftPressed = false;
			this.state = 0;
		}
		else if (this.leftSoftPressed)
		{
			this.leftSoftPressed = false;
			this.showRules = (!this.showRules);
		}
	}

	private void updateAbout()
	{
		if (this.rightSoftPressed)
		{
			this.rightSoftPressed = false;
			this.state = 0;
		}
	}

	/**
	 * Once frame passes 79, turns music on if it is off and opens the title.
	 */
	private void updateLoading()
	{
		if (this.frame > 79)
		{
			if (!this.musicOn)
			{
				this.musicOn = (!this.musicOn);
				playMusic(0, true);
			}
			this.state = 0;
		}
	}

	/**
	 * Handles one key action per tick, then world movement, then animations.
	 */
	public void updateGame()
	{
		if (this.rightSoftPressed)
		{
			this.rightSoftPressed = false;
			this.paused = (!this.paused);
		}
		else if (this.leftSoftPressed)
		{
			this.leftSoftPressed = false;
			// Opens the in-game menu: saves the score, releases the tile images, and reloads the
			// title art that drawTitle needs.
			this.altMenu = true;
			this.insertScore();
			mapTiles = null;
			System.gc();
			System.gc();
			
			titleImages = new Image[2];
			
			try
			{
				this.arrowImage = Image.createImage("/arrow.png");
				this.titleImages[0] = Image.createImage("/title0.png");
				this.titleImages[1] = Image.createImage("/title1.png");
			}
			catch (Exception e)
			{
				System.out.println(e); 
			}

			this.state = 0;
		}
		else if (this.hashPressed)
		{
			this.hashPressed = false;

			// Cycles through 0, 1 and 2, then back to 0.
			this.mapMode += 1;
			if (this.mapMode == 3)
			{
				this.mapMode = 0;
			}
		}

		// Movement runs only when unpaused, not over, and in map mode 0 or 1; mode 2 freezes play
		// behind the large minimap.
		if ((this.paused) || (this.gameOver) || ((this.mapMode != 0) && (this.mapMode != 1)))
		{
		}
		else
		{
			moveCamera();
			updateWalkers();
		}

		updateAnimations();
	}

	/**
	 * Aims one tile ahead of the current player along its direction (0 down, 1 up, 2 right, 3
	 * left) and eases the scroll offset toward centring that point.
	 */
	private void moveCamera()
	{
		int x = 0;
		int y = 0;
		switch (this.walkers[this.currentPlayer].direction)
		{
		case 0:
			x = this.walkers[this.currentPlayer].posX;
			y = this.walkers[this.currentPlayer].posY + 16;
			break;
		case 1:
			x = this.walkers[this.currentPlayer].posX;
			y = this.walkers[this.currentPlayer].posY - 16;
			break;
		case 2:
			x = this.walkers[this.currentPlayer].posX + 16;
			y = this.walkers[this.currentPlayer].posY;
			break;
		case 3:
			x = this.walkers[this.currentPlayer].posX - 16;
			y = this.walkers[this.currentPlayer].posY;
		}
		int offX = this.map.offsetX;
		int offY = this.map.offsetY;
		// Offset that would centre the aim point, since the offset is the negated top-left of the
		// view.
		int newX = (screenWidth / 2 - x) ;
		int newY = (screenHeight / 2 - y) ;

		int moveX = newX - offX;
		int moveY = newY - offY;

		// limit the scroll speed per frame
		if (moveX > 32) moveX = 32;
		else if (moveX < -32) moveX = -32;
		if (moveY > 32) moveY = 32;
		else if (moveY < -32) moveY = -32;

		// Moves half of the clamped gap, so at most 16 pixels a tick: a gap of 100 moves 16, a gap
		// of 3 moves 1, and a gap of 1 moves nothing.
		this.map.offsetX += moveX / 2;
		this.map.offsetY += moveY / 2;
		// Keeps the view inside the map: offsetX stays between screenWidth minus the map's pixel
		// width and 0, so a 20-tile map on 128 pixels allows -192 to 0.
		if (this.map.offsetX > 0)
		{
			this.map.offsetX = 0;
		}
		else if (this.map.offsetX < -this.map.width * 16 + screenWidth)
		{
			this.map.offsetX = (-this.map.width * 16 + screenWidth);
		}
		if (this.map.offsetY > 0)
		{
			this.map.offsetY = 0;
		}
		else if (this.map.offsetY < -this.map.height * 16 + screenHeight)
		{
			this.map.offsetY = (-this.map.height * 16 + screenHeight);
		}
		// The human's turn logic runs from here, after the camera moves; other walkers run in
		// updateWalkers.
		if (this.currentPlayer == 0)
		{
			this.walkers[0].updateHuman();
		}
	}

	/**
	 * Runs the current walker's bot turn when it is not player 0's, then ages the flashing houses.
	 */
	private void updateWalkers()
	{
		if (this.currentPlayer != 0)
		{
			this.walkers[this.currentPlayer].updateBot();
		}
		for (int i = 0; i < this.houses.length; i++)
		{
			// A status-11 marker lasts 51 ticks (the timer must exceed 50) before the house reverts
			// to status 0. The same status drives the flashing in drawHouses and drawMinimap.
			if (this.houses[i].status == 11)
			{
				this.houses[i].timer += 1;
				if (this.houses[i].timer > 50)
				{
					this.houses[i].status = 0;
					this.houses[i].timer = 0;
				}
			}
		}
	}

	/**
	 * Loads all level art into arrays that loadLevel allocates beforehand. The whole load shares
	 * one try, so the first missing resource leaves every later image null.
	 */
	private void loadImages()
	{
		try{


			for (int i = 0; i < 15; i++)
			{
				for (int j = 0; j < 6; j++)
				{
					// tile images exist only for ids 25..66, except a few unused ids
					if ((i * 6 + j <= 23) || (i * 6 + j + 1 == 29) || (i * 6 + j + 1 == 30) || (i * 6 + j + 1 == 55) || (i * 6 + j + 1 == 56) || (i * 6 + j + 1 == 61) || (i * 6 + j + 1 == 62) || (i * 6 + j + 1 > 66))
					{
						continue;
					}
					// Resource names follow the tile id; id 25 loads "/maps_25.png".
					this.mapTiles[(i * 6 + j + 1)] = Image.createImage("/maps_" + (i * 6 + j + 1) + ".png");
				}
	
			}
			System.gc();

			System.out.println("imgMaps OK");
			for (int i = 0; i < this.playerImages.length; i++)
			{
				// One sprite per walker index, "/1_1.png" to "/4_1.png".
				this.playerImages[i] = Image.createImage("/" + (i + 1) + "_" + 1 + ".png");
			}
			System.out.println("imgPlayer OK");
			for (int i = 0; i < this.houseImages.length; i++)
			{
				this.houseImages[i] = Image.createImage("/house_" + (i + 1) + ".png");
			}
			this.tempHouseImage = null;
			System.out.println("imgHouse OK");
			System.gc();



			// Uses houseImages.length as the bound for djImages; loadLevel allocates both with
			// four entries.
			for (int i = 0; i < this.houseImages.length; i++)
			{
				this.djImages[i] = Image.createImage("/dj_" + (i + 1) + ".png");
			}
			this.tempDjImage = null;
			System.out.println("imgDJs OK");
			System.gc();

			this.bubbleImage = Image.createImage("/bubble.png");
			for (int i = 0; i < this.cardIcons.length; i++)
			{
				this.cardIcons[i] = Image.createImage("/card_" + i + ".png");
			}
			// The remote dice shows the faces 1..6 from cardImages[5..10].
			for (int i = 0; i < 6; i++)
			{
				this.cardImages[(i + 5)] = Image.createImage("/dice_" + (i + 1) + ".png");
			}
			this.explosionImage = Image.createImage("/explosion.png");
			this.shakeImage = Image.createImage("/shake.png");


		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Handles state 5 in one pass. For level 1 it first allocates and loads the art; then it
	 * rebuilds the map, empties and refills the house pool, and sets loadProgress to 100 so the
	 * next tick opens the game.
	 */
	private void loadLevel()
	{
		if (this.loadProgress >= 100)
		{
			this.state = 4;

		}
		else
		{
			if (this.level == 1)
			{
				System.out.println(1);
				this.playerImages = new Image[4];
				this.mapTiles = new Image[91];
				this.digitImages = new Image[10];
				this.iconImages = new Image[9];
				this.houseImages = new Image[4];
				this.djImages = new Image[4];
				this.cardImages = new Image[11];
				this.cardIcons = new Image[11];

				loadImages();

			}
			// Drops the old map before building the new one so both are not held at once.
			this.map = null;
			System.gc();
			this.map = new GameMap(this.level + ".map");

			clearHouses();
			initLevelObjects();
			this.loadProgress = 100;
		}
	}

	/**
	 * Once scrolling ends, select either returns to the start menu with the score saved when no
	 * lives remain, or enters the game and drops the scene images.
	 */
	private void updateLevelReady()
	{
		if ((!this.scrolling) && (this.okPressed))
		{
			this.okPressed = false;
			if (this.lives <= 0)
			{
				this.altMenu = false;
				this.insertScore();
				this.state = 0;
				this.sceneImage = null;
			}
			else
			{
				this.state = 4;
				this.sceneImage = null;
				this.sceneOverlay = null;
			}
		}
	}


	/**
	 * Right soft returns to the title and releases the shop image.
	 */
	private void updateRankings()
	{
		if (this.rightSoftPressed)
		{
			this.state = 0;
			this.shopImage=null;
		}           
	}

	private void updateBlank()
	{
	}

	private void updateAnimations()
	{
	}

	/**
	 * Scans the map row by row: ids of ±27 and ids between -23 and 23 become house plots, and ±34
	 * marks the walkers' start. Afterwards the camera centres on walker 0, so walkers must exist
	 * by the end of the scan.
	 */
	private void initLevelObjects()
	{
		this.tileCount = 0;
		for (int y = 0; y < this.map.height; y++)
		{
			for (int x = 0; x < this.map.width; x++)
			{
				System.out.print(this.map.tiles[x][y] + ",");
				if ((this.map.tiles[x][y] == 27) || (this.map.tiles[x][y] == -27))
				{
					spawnHouse(this.map.tiles[x][y], this.map.directions[x][y], x, y);
				}
				if ((this.map.tiles[x][y] < 23) && (this.map.tiles[x][y] > -23))
				{
					spawnHouse(this.map.tiles[x][y], this.map.directions[x][y], x, y);
				}
				if ((this.map.tiles[x][y] == 34) || (this.map.tiles[x][y] == -34))
				{
					spawnWalkers(x, y);
				}
				                        
			}
			System.out.println();
		}
		this.map.offsetX = (screenWidth / 2 - this.walkers[0].posX);
		this.map.offsetY = (screenHeight / 2 - this.walkers[0].posY);
	}

	/**
	 * Replaces all four walkers, each starting at pixel position x * 16, y * 16. The last
	 * constructor argument is 0 when the random value is even and 1 when it is odd.
	 */
	private void spawnWalkers(int x, int y)
	{
		this.walkers = null;
		System.gc();
		this.walkers = new Player[4];
		for (int i = 0; i < this.walkers.length; i++)
		{
			if (this.random.nextInt() % 2 == 0)
			{
				this.walkers[i] = new Player(this, i, x * 16, y * 16, 0, 0);
			}
			else
			{
				this.walkers[i] = new Player(this, i, x * 16, y * 16, 0, 1);
			}
		}
	}

	/**
	 * Both branches fill a pooled slot the same way: houseStatus 10, level 0, no owner, pixel
	 * position from the cell, typeId from the absolute tile id, and a facing from the map code (5
	 * to 1, 6 to 0, 12 to 2, 11 to 3). An unknown code keeps facing 0 from allocateHouse; a full
	 * pool logs and drops the plot.
	 */
	private void spawnHouse(int tile, int dir, int x, int y)
	{
		if ((tile == 27) || (tile == -27))
		{
			House h = allocateHouse();
			if (h != null)
			{
				h.houseStatus = 10;

				h.level = 0;
				switch (dir)
				{
				case 5:
					h.direction = 1;
					break;
				case 6:
					h.direction = 0;
					break;
				case 12:
					h.direction = 2;
					break;
				case 11:
					h.direction = 3;
					break;
				default:
					System.out.println("dirction error!!");
				}
				h.ownerId = 0;
				h.posX = (x * 16);
				h.posY = (y * 16);
				h.typeId = Math.abs(tile);
			}
			else
			{
				System.out.println("fuck house");
			}
		}
		else
		{
			House h = allocateHouse();
			if (h != null)
			{
				h.houseStatus = 10;
				h.level = 0;
				switch (dir)
				{
				case 5:
					h.direction = 1;
					break;
				case 6:
					h.direction = 0;
					break;
				case 12:
					h.direction = 2;
					break;
				case 11:
					h.direction = 3;
					break;
				default:
					System.out.println("dirction error!!");
				}
				h.ownerId = 0;
				h.posX = (x * 16);
				h.posY = (y * 16);
				h.typeId = Math.abs(tile);
			}
			else
			{
				System.out.println("fuck house");
			}
		}
	}
	/**
	 * Returns the first slot whose houseStatus is 0 after zeroing its position, timers and flags.
	 * The caller must set houseStatus to non-zero, or the next call returns the same slot. Returns
	 * null when all slots are in use.
	 */
	private House allocateHouse()
	{
		for (int i = 0; i < this.houses.length; i++)
		{
			if (this.houses[i].houseStatus == 0)
			{
				House h = this.houses[i];
				h.posX = 0;
				h.posY = 0;
				h.timer = 0;
				h.flag = 0;
				h.phase = 0;
				h.direction = 0;
				h.status = 0;
				return h;
			}
		}
		return null;
	}

	/**
	 * Frees every slot for reuse; ownerId, level and typeId are left for spawnHouse to overwrite.
	 */
	private void clearHouses()
	{
		for (int i = 0; i < this.houses.length; i++)
		{
			House h = this.houses[i];
			h.houseStatus = 0;
			h.posX = 0;
			h.posY = 0;
			h.timer = 0;
			h.flag = 0;
			h.phase = 0;
			h.direction = 0;
			h.status = 0;
		}
	}

	/**
	 * Finds a used house whose facing side is the player's tile. Direction 0 means the player
	 * stands one tile below: a house at (32, 48) matches a player at (32, 64). The first match in
	 * pool order wins; null when none matches.
	 */
	public House findHouseAt(Player p)
	{
		for (int i = 0; i < this.houses.length; i++)
		{
			if (this.houses[i].houseStatus != 0)
			{
				House h = this.houses[i];
				switch (h.direction)
				{
				case 0:
					if ((p.posX == h.posX) && (h.posY + 16 == p.posY))
					{
						return h;
					}
					break;
				case 1:
					if ((p.posX == h.posX) && (h.posY - 16 == p.posY))
					{
						return h;
					}
					break;
				case 2:
					if ((p.posX == h.posX + 16) && (h.posY == p.posY))
					{
						return h;
					}
					break;
				case 3:
					if ((p.posX == h.posX - 16) && (h.posY == p.posY))
					{
						return h;
					}
					break;
				}
			}
		}
		return null;
	}

	/**
	 * Classifies the tile under the player by absolute id into events 1 to 4, each matched by four
	 * ids; any other id logs and returns 0. The cell comes from dividing pixels by 16, so the
	 * player must be inside the map.
	 */
	public int getTileEvent(Player p)
	{
		int y = p.posY / 16;
		int x = p.posX / 16;
		switch (Math.abs(this.map.tiles[x][y]))
		{
		case 47:
		case 48:
		case 53:
		case 54:
			return 4;
		case 31:
		case 32:
		case 37:
		case 38:
			return 1;
		case 33:
		case 34:
		case 39:
		case 40:
			return 2;
		case 35:
		case 36:
		case 41:
		case 42:
			return 3;
		}
		System.out.println("Event error = " + Math.abs(this.map.tiles[x][y]));
		return 0;
	}

	/**
	 * Soft keys -6 and -7 set their own flags first; the switch then maps the direction, select,
	 * star and pound keys.
	 */
	public void keyPressed(int keyCode)
	{
		if (keyCode == -6)
			this.leftSoftPressed = true;
		else
		{
			if (keyCode == -7)
				this.rightSoftPressed = true;
		}
		// Nokia codes -1 to -5 are up, down, left, right and select, paired with the digit keys
		// '2', '8', '4', '6' and '5'. Flags stay set until a handler consumes them or the key is
		// released.
		switch (keyCode)
		{
		case -1:
		case KEY_NUM2:
			this.upPressed = true;
			break;
		case -2:
		case KEY_NUM8:
			this.downPressed = true;
			break;
		case -3:
		case KEY_NUM4:
			this.leftPressed = true;
			break;
		case -4:
		case KEY_NUM6:
			this.rightPressed = true;
			break;
		case -5:
		case KEY_NUM5:
			this.okPressed = true;
			break;
		case KEY_STAR:
			this.starPressed = true;
			break;
		case KEY_POUND:
			this.hashPressed = true;
		}
	}

	/**
	 * Clears the same flags, so a held key stops acting once released even if no handler consumed
	 * it.
	 */
	public void keyReleased(int keyCode) 
	{
		if (keyCode == -6)
			this.leftSoftPressed = false;
		else
		{
			if (keyCode == -7)
				this.rightSoftPressed = false;
		}
		switch (keyCode)
		{
		case -1:
		case KEY_NUM2:
			this.upPressed = false;
			break;
		case -2:
		case KEY_NUM8:
			this.downPressed = false;
			break;
		case -3:
		case KEY_NUM4:
			this.leftPressed = false;
			break;
		case -4:
		case KEY_NUM6:
			this.rightPressed = false;
			break;
		case -5:
		case KEY_NUM5:
			this.okPressed = false;
			break;
		case KEY_STAR:
			this.starPressed = false;
			break;
		case KEY_POUND:
			this.hashPressed = false;
			break;
		}
	}

	/**
	 * Pauses, stops playback and clears held direction, select and soft keys. musicOn stays set so
	 * showNotify can restart the track; star and pound are not cleared.
	 */
	public void hideNotify() {
		if (!this.paused) 
		{
			this.paused = (!this.paused);
		}
		if (this.musicOn)
		{
			stopMusic();
		}

		this.upPressed = false;
		this.downPressed = false;
		this.leftPressed = false;
		this.rightPressed = false;
		this.okPressed = false;
		this.leftSoftPressed = false;
		this.rightSoftPressed = false;
	}

	/**
	 * Skips the first call; on later calls it leaves the game paused and restarts music when
	 * musicOn is set.
	 */
	public void showNotify() 
	{
		if (this.ignoreNextShow)
		{
			this.ignoreNextShow = false;
			return;
		}
		if (!this.paused) 
		{
			this.paused = (!this.paused);
		}
		if (this.musicOn)
			playMusic(0, true);
	}

	/**
	 * Closing releases the player, and nulling it lets playMusic and this method tell that nothing
	 * is playing.
	 */
	public void stopMusic()
	{
		if (this.music != null)
		{
			this.music.close();
			this.music = null;
		}
	}

	/**
	 * Plays the MIDI resource "/" + track + ".mid", over and over when loop is set.
	 */
	public void playMusic(int track, boolean loop)
	{
		// Closes any current player first so only one track plays at a time.
		stopMusic();
		try
		{
			this.music = Manager.createPlayer(getClass().getResourceAsStream("/" + track + ".mid"), "audio/midi");
			if (loop)
			{
				// A loop count of -1 repeats playback without end.
				this.music.setLoopCount(-1);
			}
			this.music.start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Opens the store, creating it if absent; a failure is ignored and leaves recordStore as it
	 * was.
	 */
	public void openRecordStore()
	{
		try
		{
			this.recordStore = RecordStore.openRecordStore("hunhun", true);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Errors while closing are ignored.
	 */
	public void closeRecordStore()
	{
		try
		{
			this.recordStore.closeRecordStore();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * When no record exists, first writes the current table (zeros at startup) so that record 1
	 * exists, then reads five ints from it. On any failure, scores keep their previous values.
	 */
	public void loadScores()
	{
		if (!hasSavedData())
		{
			saveScores();
		}

		openRecordStore();
		try
		{
			byte[] data = this.recordStore.getRecord(1);
			// The returned bytes are a copy, so the store can close before they are parsed.
			closeRecordStore();
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);
			for (int i = 0; i < this.scores.length; i++)
			{
				this.scores[i] = dis.readInt();
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Writes the five scores as 20 bytes of big-endian ints, overwriting record 1 or adding it
	 * when the store has no records; the store is closed in finally.
	 */
	public void saveScores()
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		openRecordStore();
		try
		{
			for (int i = 0; i < this.scores.length; i++)
			{
				dos.writeInt(this.scores[i]);
			}
			if (hasSavedData())
			{
				this.recordStore.setRecord(1, baos.toByteArray(), 0, baos.toByteArray().length);
			}
			else
			{
				this.recordStore.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);
			}
			baos.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			closeRecordStore();
		}
	}

	/**
	 * Opens without creating; a missing store or any error counts as no saved data.
	 */
	public boolean hasSavedData() {
		boolean hasSavedData = false;
		try
		{
			this.recordStore = RecordStore.openRecordStore("hunhun", false);
			if (this.recordStore.getNumRecords() > 0)
			{
				hasSavedData = true;
			}
			else
			{
				hasSavedData = false;
			}
			this.recordStore.closeRecordStore();
		}
		catch (Exception e)
		{
			System.out.println("data false");
			hasSavedData = false;
		}
		System.out.println("data true");
		return hasSavedData;
	}
	/**
	 * Places finalScore above the first entry it strictly beats, shifting lower entries down and
	 * dropping the last. For example, [500, 300, 200, 100, 0] with 250 becomes [500, 300, 250,
	 * 200, 100]. A score equal to an entry goes below it, and a score that beats none leaves the
	 * table unchanged; the table is saved either way.
	 */
	private void insertScore()
	{
		// 10 lies past the five slots, so it marks that no slot was found.
		int index = 10;
		for (int i = 0; i < this.scores.length; i++)
		{
			if (this.finalScore > this.scores[i])
			{
				index = i;
				break;
			}
		}
		if (index < this.scores.length)
		{
			for (int i = this.scores.length - 1; i > index; i--)
			{
				this.scores[i] = this.scores[(i - 1)];
			}
			this.scores[index] = this.finalScore;
		}
		saveScores();
	}
}
