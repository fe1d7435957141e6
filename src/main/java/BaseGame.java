/*
 * Runs a MIDlet canvas game. The constructor picks the tile size from the screen height and loads
 * the key=value strings, and start launches a thread whose run first shows the splash while the
 * palette, images, font and menu load, then ticks and repaints about every 30 ms. Each tick and
 * each input event goes to the running Screen when there is one, else to the help page, else to
 * the three-line menu. Tick, paint and input are synchronized on the canvas, so the loop thread
 * and the event thread never interleave. Best scores are kept as one int a mode in a single record
 * of the "scores" store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * BaseGame - the framework: the loop, the splash, the main menu with its modes, help and exit,
 * the running game screen, the strings, music and high scores. A game fills in its hooks.
 */
public abstract class BaseGame extends ColorTable implements Runnable {
	// The options a game sets.
	public int modeCount = 1;
	public boolean saveHighScores;
	public int volume = 100;
	/** 0, 1 or 2: boards of 6, 8 or 10 columns; checkGridSize lowers it until the board fits. */
	public int initialFieldSize;
	public boolean showExplosionAnimations;
	public int[] explosionTextColor = {255, 255, 255};
	public int[] explosionShadowColor = {0, 0, 0};
	public boolean showTextTicker;
	public boolean showTickerBackground;
	public boolean effectsEnabled;
	public int gridStep;
	public int slideDepth;
	public int borderWidth;
	public int padding;

	/** The size of a tile, from the screen size. */
	public int tileSize;
	/** The columns of a board, from checkGridSize. */
	public int gridSize;
	public int gameMode;
	public Screen previousScreen;
	public Sprite[] arrowSprites;
	public Sprite menuIcon;
	protected String splashImage;
	protected Group menuGroup = new Group();
	protected int topOffset;
	protected Font2 hudFont;

	/**
	 * Paired by index with TILE_SIZES: the constructor takes the tile of the tallest entry not
	 * above the screen height, so a height of 240 gives 12 and anything under 160 keeps 8.
	 */
	private static final int[] SCREEN_HEIGHTS = {160, 220, 320, 480, 640, 960, 1280};
	private static final int[] TILE_SIZES = {8, 12, 18, 24, 36, 48, 72};
	/**
	 * Static, so the ids from getThemeId are shared by every game for the whole run.
	 */
	private static Vector tracks = new Vector();

	private Hashtable strings = new Hashtable();
	/**
	 * Filled on the first submitScore and indexed by gameMode, so modes run from 0 to modeCount -
	 * 1.
	 */
	private int[] bestScores;
	/**
	 * The mode of previousScreen; startMode resumes that screen only for this same mode.
	 */
	private int previousMode;
	Screen screen;
	Group helpPage;
	private Image splash;
	/**
	 * True until run has finished the splash; paint, keyPressed and pointerPressed all check it.
	 */
	boolean loading = true;
	private int menuItem;
	private int menuMode;
	private boolean running;
	Thread loop;

	public BaseGame(MIDlet midlet, int w, int h) {
		setFullScreenMode(true);
		ColorTable.game = this;
		width = w > 0 ? w : getWidth();
		height = h > 0 ? h : getHeight();
		tileSize = TILE_SIZES[0];
		for (int i = 0; i < SCREEN_HEIGHTS.length; i++) {
			if (height >= SCREEN_HEIGHTS[i]) {
				tileSize = TILE_SIZES[i];
			}
		}
		// Screen.unit is what scaleToScreen and the screens size themselves by.
		Screen.unit = tileSize;
		loadStrings();
	}

	// The hooks a game fills in.
	public abstract Screen createScreen(int mode);
	public abstract void loadMenu();
	public abstract void releaseMenu();
	public abstract void showMenu();
	public abstract String getModeName(int mode);
	public abstract void loadImages();
	public abstract void loadHudFont();
	public abstract Font2 getFont();
	public abstract ImageSource newSpriteAt(int frame, int kind, int attr, int state);
	protected abstract void configureLevel();
	protected abstract void computeSpace();

	/** Builds ColorTable.palette from Palette.baseColor: the colour and three darker shades. */
	public void initPalette() {
		palette = new int[4];
		for (int i = 0; i < 4; i++) {
			int[] c = Palette.baseColor;
			// Shade i keeps (4 - i)/4 of each channel: a base channel of 200 gives 200, 150, 100
			// and 50, so palette[3] is the darkest, which paint fills the menu with, and
			// palette[2] marks the chosen menu line.
			palette[i] = ((c[0] * (4 - i) / 4) << 16) | ((c[1] * (4 - i) / 4) << 8) | (c[2] * (4 - i) / 4);
		}
	}

	public void releaseAssets() {
	}

	/** A Container of the image at the path, or null. */
	public Container createSprite(String path) {
		try {
			return new Container(new Sprite(createImage(path)));
		}
		catch (IOException e) {
			return null;
		}
	}

	public boolean onSpriteEvent(Container s, int event, int arg0, int arg1) {
		return false;
	}

	/** Sets gridSize to the largest board up to initialFieldSize that fits the width. */
	public final void checkGridSize() {
		int size = initialFieldSize;
		// Each column takes tileSize * 3 / 2 plus gridStep: with 12-pixel tiles, gridStep 2,
		// borderWidth 4 and width 176, size 2 needs 10 * 20 = 200 > 168, size 1 needs 8 * 20 =
		// 160, so the board gets 8 columns.
		while (size > 0 && (6 + 2 * size) * (tileSize * 3 / 2 + gridStep) > width - 2 * borderWidth) {
			size--;
		}
		// Size 0 is never tested, so 6 columns is the floor even when it does not fit.
		gridSize = 6 + 2 * size;
	}

	public final Font2 createDefaultFont() {
		return new Font2(Font.getDefaultFont());
	}

	public final Bounds createBounds(int x, int y, int w, int h) {
		return new Bounds(x, y, w, h);
	}

	/** Scales a fixed-point size made for 12-pixel tiles to this screen's tiles. */
	public static int scaleToScreen(int fixed) {
		// The long product keeps large fixed-point values from overflowing: 24 at 18-pixel tiles
		// gives 24 * 18 / 12 = 36.
		return (int) ((long) fixed * Screen.unit / 12);
	}

	public final String getProperty(String key) {
		String s = (String) strings.get(key);
		// A missing key comes back as itself, so an absent string still shows something readable.
		return s != null ? s : key;
	}

	private void loadStrings() {
		try {
			InputStream in = getClass().getResourceAsStream("/strings.txt");
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			int c;
			while ((c = in.read()) >= 0) {
				bytes.write(c);
			}
			in.close();
			String text = new String(bytes.toByteArray(), "UTF-8");
			int start = 0;
			while (start < text.length()) {
				int end = text.indexOf('\n', start);
				if (end < 0) end = text.length();
				// Trimming also drops a carriage return left by CRLF line ends.
				String line = text.substring(start, end).trim();
				int eq = line.indexOf('=');
				// eq > 0 skips lines with no '=' or an empty key; only the first '=' splits, so a
				// value may hold more of them.
				if (eq > 0 && !line.startsWith("#")) {
					strings.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
				}
				start = end + 1;
			}
		}
		catch (Exception e) {
			// A missing or unreadable file leaves the table empty, so every getProperty returns
			// its key.
			e.printStackTrace();
		}
	}

	// Music.

	public final String musicFile(String name) {
		return name + ".wav";
	}

	public final void playMusic(String file, int loops) {
		audio.play(file, loops);
	}

	public final int getThemeId(String name) {
		String file = musicFile(name);
		// A name registered twice keeps its first id, so ids follow the order of first
		// registration.
		if (!tracks.contains(file)) {
			tracks.addElement(file);
		}
		return tracks.indexOf(file);
	}

	public static void playTrack(int id, int loops) {
		if (id >= 0 && id < tracks.size()) {
			audio.play((String) tracks.elementAt(id), loops);
		}
	}

	// High scores, kept in the record store when saveHighScores is on.

	/** The saved best scores, one int a mode. */
	public final DataInputStream openStore() {
		// The empty default means a disabled store, a store with no record and a failed read all
		// give a stream with nothing in it.
		byte[] data = new byte[0];
		if (saveHighScores) {
			try {
				RecordStore store = RecordStore.openRecordStore("scores", true);
				if (store.getNumRecords() > 0) {
					data = store.getRecord(1);
				}
				store.closeRecordStore();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return new DataInputStream(new ByteArrayInputStream(data));
	}

	/** Keeps the score as the best of the current mode when it beats it; true if it did. */
	public final boolean submitScore(int score) {
		if (bestScores == null) {
			bestScores = new int[modeCount];
			DataInputStream in = openStore();
			try {
				// Reads only while four bytes remain, so a record shorter than modeCount ints
				// leaves the later modes at 0.
				for (int i = 0; i < modeCount && in.available() >= 4; i++) {
					bestScores[i] = in.readInt();
				}
				in.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Only a strictly higher score counts: a tie returns false, and a first score of 0 never
		// beats the starting 0.
		if (score <= bestScores[gameMode]) {
			return false;
		}
		bestScores[gameMode] = score;
		if (saveHighScores) {
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(bytes);
				for (int i = 0; i < modeCount; i++) {
					out.writeInt(bestScores[i]);
				}
				byte[] data = bytes.toByteArray();
				RecordStore store = RecordStore.openRecordStore("scores", true);
				// Overwrites record 1 once it exists, and adds it the first time.
				if (store.getNumRecords() > 0) {
					store.setRecord(1, data, 0, data.length);
				}
				else {
					store.addRecord(data, 0, data.length);
				}
				store.closeRecordStore();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	// The flow: splash, menu, help, games.

	public final void start() {
		running = true;
		// A new thread on each call; after pause or stop, run starts again from the top, where
		// loading is already false, so the splash is skipped.
		loop = new Thread(this);
		loop.start();
	}

	/** Stops the loop; start goes on where it stopped. */
	public final void pause() {
		running = false;
	}

	public final void stop() {
		running = false;
		audio.stop();
	}

	public final void run() {
		if (loading) {
			// The start time keeps the splash up for at least 1.5 s: if loading takes 400 ms, the
			// sleep below is 1100 ms, and loading past 1.5 s gives no wait.
			long shown = System.currentTimeMillis();
			try {
				splash = createImage(splashImage);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			// Shows the splash before the slow loading, since paint draws it while loading is
			// true.
			repaint();
			initPalette();
			loadImages();
			loadHudFont();
			loadMenu();
			try {
				Thread.sleep(Math.max(1500 - (System.currentTimeMillis() - shown), 0));
			}
			catch (InterruptedException e) {
				// An interrupt ends the thread with loading still true, so the next start shows
				// the splash again.
				return;
			}
			splash = null;
			loading = false;
		}
		while (running) {
			long begin = System.currentTimeMillis();
			step();
			repaint();
			serviceRepaints();
			// Frames aim at 30 ms, or 50 ms while Group.slowDown is set: a frame that took 12 ms
			// sleeps 18.
			long wait = (Group.slowDown ? 50 : 30) - (System.currentTimeMillis() - begin);
			try {
				// At least 5 ms, even after a slow frame, so the event thread gets a turn at the
				// synchronized methods.
				Thread.sleep(Math.max(wait, 5));
			}
			catch (InterruptedException e) {
				return;
			}
		}
	}

	/** One tick of the running screen or the menu. */
	public final synchronized void step() {
		if (screen != null) {
			screen.tick();
		}
		else {
			menuGroup.update();
		}
	}

	/** Starts the mode, or resumes its paused game; a paused game of another mode is dropped. */
	public final synchronized void startMode(int mode) {
		releaseMenu();
		// Only a game paused in this same mode is resumed; previousScreen is cleared either way,
		// so a game of another mode is dropped.
		Screen resumed = previousMode == mode ? previousScreen : null;
		previousScreen = null;
		helpPage = null;
		gameMode = mode;
		configureLevel();
		// Set between the two hooks, so a topOffset set by configureLevel is in place when
		// computeSpace runs.
		Screen.screenHeight = topOffset;
		computeSpace();
		try {
			if (resumed != null) {
				screen = resumed;
				// A resumed screen gets the saved-scores stream and keeps its game instead of
				// starting a new one.
				screen.onLoad(openStore());
			}
			else {
				screen = createScreen(mode);
				screen.loadTheme();
				screen.resetGame();
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		// Both paths end unpaused; an IOException above is only printed, so the screen still runs.
		screen.onResume();
		screen.paused = false;
	}

	/** Pauses the screen and keeps it as previousScreen; the menu comes back. */
	final void keepScreen(Screen s) {
		s.paused = true;
		previousScreen = s;
		previousMode = gameMode;
		// Kills every container of the layer before onSave, so a screen has to rebuild its scene
		// from its own state when saved; BlastScreen does this from its grid.
		for (int i = 0; i < s.layer.members.size(); i++) {
			((Container) s.layer.members.elementAt(i)).kill();
		}
		try {
			s.onSave();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		showMainMenu();
	}

	/** Ends the running game and goes back to the menu. */
	public final void finish() {
		showMainMenu();
	}

	private void showMainMenu() {
		screen = null;
		helpPage = null;
		menuGroup = new Group();
		loadMenu();
	}

	/** Builds the help page of the mode: its text lines, where a tag line shows createSprite's row. */
	public final synchronized void showHelp(int mode) {
		// previousScreen is put back at the end, so opening help never drops a paused game.
		Screen kept = previousScreen;
		if (previousMode != mode) {
			previousScreen = null;
		}
		gameMode = mode;
		releaseAssets();
		helpPage = new Group();
		// Page lines are separated by '|': "A|B" gives the lines "A" and "B".
		String text = getProperty("H_" + mode);
		int y = tileSize / 2;
		int start = 0;
		// The <= lets the text after the last '|' through, so a trailing '|' adds an empty label
		// and empty text gives one.
		while (start <= text.length()) {
			int end = text.indexOf('|', start);
			if (end < 0) end = text.length();
			String line = text.substring(start, end).trim();
			start = end + 1;
			Container item;
			if (line.startsWith("<")) {
				// The whole line, '<' included, is the image path; an image that fails to load
				// drops the line.
				item = createSprite(line);
				if (item == null) continue;
				Group holder = new Group();
				holder.add(item);
				item = holder;
			}
			else {
				WrappedTextLabel label = new WrappedTextLabel(line);
				// Wraps to the width less one tile, which leaves half a tile on each side once
				// centred.
				label.wrapText(width - tileSize);
				item = new Container(new Sprite(label));
			}
			item.setX(width / 2);
			helpPage.add(item);
			item.setTop(y);
			// The next item starts a third of a tile below this one's bottom edge.
			y = item.getBounds()[1] + item.getBounds()[3] + tileSize / 3;
		}
		previousScreen = kept;
	}

	private void closeHelp() {
		helpPage = null;
		releaseAssets();
	}

	// Painting and input.

	protected final synchronized void paint(Graphics g) {
		g.setClip(0, 0, getWidth(), getHeight());
		if (loading) {
			g.setColor(0);
			g.fillRect(0, 0, getWidth(), getHeight());
			if (splash != null) {
				g.drawImage(splash, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
			}
			return;
		}
		if (screen != null) {
			screen.paint(g);
			return;
		}
		g.setColor(palette[3]);
		g.fillRect(0, 0, getWidth(), getHeight());
		if (helpPage != null) {
			helpPage.draw(g, 0, 0);
			return;
		}
		menuGroup.draw(g, 0, 0);
		Font font = hudFont.fontFace;
		g.setFont(font);
		for (int i = 0; i < 3; i++) {
			int[] r = menuLine(i);
			if (i == menuItem) {
				g.setColor(palette[2]);
				g.fillRect(r[0], r[1], r[2], r[3]);
			}
			g.setColor(textColor[0], textColor[1], textColor[2]);
			// The text top is r[1] + (r[3] - font height) / 2, which is half a tile below the
			// line's top, because each line is the font height plus one tile.
			g.drawString(menuText(i), width / 2, r[1] + (r[3] - font.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
		}
		int[] r = menuLine(0);
		// The arrows on the first line mark the ends that pointerPressed treats as left and right.
		arrowSprites[0].draw(g, r[0] + tileSize, r[1] + r[3] / 2);
		arrowSprites[2].draw(g, r[0] + r[2] - tileSize, r[1] + r[3] / 2);
	}

	private String menuText(int item) {
		switch (item) {
			case 0:
				return getModeName(menuMode);
			case 1:
				return getProperty("M_HELP");
		}
		return getProperty("M_EXIT");
	}

	/** The rectangle of a menu line. */
	private int[] menuLine(int item) {
		int lineHeight = hudFont.fontFace.getHeight() + tileSize;
		return new int[] {tileSize, getHeight() / 2 + (item - 1) * lineHeight, width - tileSize * 2, lineHeight};
	}

	private void menuAction(int action) {
		switch (action) {
			case UP:
				// Adding 2 instead of subtracting 1 keeps the modulo non-negative, wrapping from
				// the first item to the last.
				menuItem = (menuItem + 2) % 3;
				break;
			case DOWN:
				menuItem = (menuItem + 1) % 3;
				break;
			case LEFT:
				// Adding modeCount - 1 steps back one mode in the same way, without a negative
				// result.
				menuMode = (menuMode + modeCount - 1) % modeCount;
				break;
			case RIGHT:
				menuMode = (menuMode + 1) % modeCount;
				break;
			case FIRE:
				if (menuItem == 0) {
					startMode(menuMode);
				}
				else if (menuItem == 1) {
					showHelp(menuMode);
				}
				else {
					// Exit ends the loop and the music before the MIDlet is destroyed.
					stop();
					getMIDlet().notifyDestroyed();
				}
				break;
		}
	}

	public synchronized void keyPressed(int keyCode) {
		if (loading) return;
		if (screen != null) {
			// Key codes -6 and -7 call the screen's back handling instead of reaching it as keys.
			if (keyCode == -6 || keyCode == -7) {
				screen.back();
			}
			else {
				screen.keyPressed(keyCode);
			}
		}
		else if (helpPage != null) {
			// Any key or tap closes help.
			closeHelp();
		}
		else {
			menuAction(getGameAction(keyCode));
		}
	}

	public synchronized void keyReleased(int keyCode) {
		if (screen != null) {
			screen.keyReleased(keyCode);
		}
	}

	public synchronized void pointerPressed(int x, int y) {
		if (loading) return;
		if (screen != null) {
			// Press, drag and release reach the screen as the codes 408033, 408032 and 408031;
			// BlastScreen acts only on the press code.
			screen.handlePointer(408033, x, y);
		}
		else if (helpPage != null) {
			closeHelp();
		}
		else {
			for (int i = 0; i < 3; i++) {
				int[] r = menuLine(i);
				// The lines do not overlap, so at most one is hit; on the first line, the two
				// tiles at either end change the mode, and anywhere else chooses the line.
				if (contains(x, y, r)) {
					menuItem = i;
					if (i == 0 && x < r[0] + tileSize * 2) {
						menuAction(LEFT);
					}
					else if (i == 0 && x >= r[0] + r[2] - tileSize * 2) {
						menuAction(RIGHT);
					}
					else {
						menuAction(FIRE);
					}
				}
			}
		}
	}

	public synchronized void pointerDragged(int x, int y) {
		if (screen != null) {
			screen.handlePointer(408032, x, y);
		}
	}

	public synchronized void pointerReleased(int x, int y) {
		if (screen != null) {
			screen.handlePointer(408031, x, y);
		}
	}

	protected void showNotify() {
		if (screen != null) screen.onVisibility(true);
	}

	protected void hideNotify() {
		if (screen != null) screen.onVisibility(false);
	}
}
