import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Screen - the base of each mode's game screen: its scene (the play field below the HUD strip),
 * the HUD labels, timed states and messages, and the hooks the framework calls.
 */
public class Screen {
	/** Text colours: floating points, the HUD, messages, text shadows. */
	public static int[] pointsColor = {255, 255, 255};
	public static int[] hudColor = {255, 255, 255};
	public static int[] messageColor = {255, 255, 255};
	public static int[] shadowColor = {0, 0, 0};
	/** The game's tileSize. */
	public static int unit;
	/** The height of the HUD strip above the play field: the game's topOffset. */
	public static int screenHeight;
	/** The left edge of the screen's bounds. */
	public static int boundsLeft = 0;

	protected BaseGame game;
	public int state;
	boolean paused;
	/** The play field, at (0, screenHeight). */
	Group layer = new Group();
	private Group hud = new Group();
	private Hashtable labels = new Hashtable();
	private int[] colors;

	public Screen(BaseGame g) {
		game = g;
		// The field starts below the HUD strip, so screenHeight must be set before a screen is
		// built.
		layer.coords[1] = screenHeight;
		colors = ColorTable.palette;
	}

	/** The offset of the play field on the screen. */
	public final int[] getPosition() {
		return layer.coords;
	}

	public final void addSprite(Container c, int z) {
		layer.add(c, z);
	}

	public final void addSprite(Container c) {
		layer.add(c);
	}

	/** Adds a container on top of all others. */
	public final void addSpriteTrail(Container c) {
		layer.addSpriteTrail(c);
	}

	/** The container goes after a short while. */
	public final void addFadingSprite(Container c) {
		// This only sets the life; the container is not added to the scene here.
		c.life = 24;
	}

	/** Text that rises from x, y and goes. */
	public final void showFloatingText(String text, int x, int y, int z) {
		floatText(text, x, y, z, pointsColor, shadowColor);
	}

	/**
	 * Points for pieces that explode at x, y, when the game's effects are on: their text in the
	 * explosion colours when it shows the ticker, and sparks when it shows explosion animations.
	 */
	final void explode(int points, int x, int y) {
		// With effects off, neither text nor sparks appear.
		if (!game.effectsEnabled) return;
		if (game.showTextTicker) {
			floatText(String.valueOf(points), x, y, 400, game.explosionTextColor, game.explosionShadowColor);
		}
		// The condition sits in the loop, so there are no sparks when animations are off.
		for (int i = 0; game.showExplosionAnimations && i < 6; i++) {
			Container spark = new Container(x, y, new Sprite(game.newSpriteAt(ColorTable.nextInt(3), i, 0, 0)));
			FallBehavior fall = new FallBehavior(spark);
			// nextInt(4) gives 0 to 3 whole units, negated. 21100210 is FallBehavior's gravity,
			// set to a quarter unit a tick.
			fall.setAttribute(10220220, 0 - ColorTable.toFixed(ColorTable.nextInt(4)));
			fall.setAttribute(21100210, ColorTable.scaleFactor / 4);
			spark.addMotion(fall);
			spark.life = 24;
			addSprite(spark, 390);
		}
	}

	private void floatText(String text, int x, int y, int z, int[] color, int[] shadow) {
		// The shadow is packed as 0xRRGGBB: {0, 0, 0} gives 0, and {255, 0, 0} gives 0xFF0000.
		TextStyle style = new TextStyle(null, 2, (shadow[0] << 16) | (shadow[1] << 8) | shadow[2], ColorTable.width);
		Container c = new Container(x, y, new Sprite(new TextNode(game.getFont(), style, text, color)));
		Behavior rise = new Behavior(c, 0);
		rise.setAttribute(3, -1);
		c.addMotion(rise);
		c.life = 24;
		addSprite(c, z);
	}

	/** After the ticks, onSpriteEvent hears of a container of that kind. */
	public final void changeState(int kind, int ticks) {
		Container c = new Container();
		// attributes[2] holds the kind that onSpriteEvent switches on once life runs out.
		c.attributes[2] = (short) kind;
		c.owner = this;
		c.life = ticks;
		// A container with no sprite serves only as a timer.
		addSprite(c);
	}

	/** Shows the text in the middle of the field for the ticks, then as changeState does. */
	public final void showMessage(String text, int kind, int ticks) {
		WrappedTextLabel label = new WrappedTextLabel(text);
		label.setColor(messageColor);
		// Leaves one unit free on each side.
		label.wrapText(ColorTable.width - unit * 2);
		Container c = new Container(ColorTable.width / 2, ColorTable.height / 2, new Sprite(label));
		c.attributes[2] = (short) kind;
		c.owner = this;
		c.life = ticks;
		addSpriteTrail(c);
	}

	/** Adds a NumberLabel to the HUD; a name that has one keeps it. */
	public final void addHudLabel(String name, int digits) {
		// A name already shown is ignored.
		if (labels.get(name) != null) return;
		NumberLabel label = new NumberLabel(name, digits);
		labels.put(name, label);
		hud.add(label);
		int x = unit / 2;
		// Lays out every label again, left to right, one unit apart. Each sits in the middle of
		// the HUD strip, or half a unit down when there is no strip.
		for (int i = 0; i < hud.members.size(); i++) {
			Container c = (Container) hud.members.elementAt(i);
			c.alignX(x);
			c.coords[1] = screenHeight > 0 ? screenHeight / 2 : unit / 2;
			x = c.getEdge() + unit;
		}
	}

	public final void setHudValue(String name, int value) {
		((NumberLabel) labels.get(name)).setValue(value);
	}

	public final void applyPalette(int[] p) {
		colors = p;
	}

	public final boolean isPaused() {
		return paused;
	}

	/** Leaves the game to the menu, where choosing its mode again resumes it. */
	public final void exitGame() {
		game.keepScreen(this);
	}

	public final void stopMusic() {
		ColorTable.audio.stop();
	}

	/** The cursor of a board of cells, for the modes that have one. */
	int cursorX, cursorY;

	/** Moves the cursor on a board of columns by rows by the keys; true when it chooses its cell. */
	final boolean moveCursor(int key, int columns, int rows) {
		switch (game.getGameAction(key)) {
			case Canvas.LEFT:
				cursorX = Math.max(0, cursorX - 1);
				break;
			case Canvas.RIGHT:
				cursorX = Math.min(columns - 1, cursorX + 1);
				break;
			case Canvas.UP:
				// UP raises cursorY, because rows count up from the bottom.
				cursorY = Math.min(rows - 1, cursorY + 1);
				break;
			case Canvas.DOWN:
				cursorY = Math.max(0, cursorY - 1);
				break;
			case Canvas.FIRE:
				return true;
		}
		return false;
	}

	/** Moves the cursor to the cell of the board under the screen point x, y; false if none. */
	final boolean pointAt(int x, int y, int columns, int rows) {
		for (int cx = 0; cx < columns; cx++) {
			for (int cy = 0; cy < rows; cy++) {
				// The pointer's y is moved into the field's coordinates by the field's top offset;
				// x is used as given.
				if (ColorTable.contains(x, y - getPosition()[1], cellRect(cx, cy))) {
					cursorX = cx;
					cursorY = cy;
					return true;
				}
			}
		}
		return false;
	}

	/** The rectangle of a board's cell, in the field's coordinates. */
	public int[] cellRect(int x, int y) {
		// The base returns a zero-size rectangle.
		return new int[4];
	}

	/** Moves a tile toward x, y by at most step pixels on each axis; true while it moves. */
	static boolean slide(Container tile, int x, int y, int step) {
		// Each axis moves at most step: with step 4, a distance of 10 moves 4, and a distance of
		// -2 moves -2.
		int dx = Math.max(0 - step, Math.min(step, x - tile.coords[0]));
		int dy = Math.max(0 - step, Math.min(step, y - tile.coords[1]));
		tile.coords[0] += dx;
		tile.coords[1] += dy;
		return dx != 0 || dy != 0;
	}

	/** The back key or the menu icon. */
	final void back() {
		if (onBack()) {
			exitGame();
		}
	}

	private int[] iconRect() {
		int[] r = game.menuIcon.getRect();
		// The icon sits in the top-right corner.
		return new int[] {ColorTable.width - r[2], 0, r[2], r[3]};
	}

	final void tick() {
		onTick();
		layer.update();
		hud.update();
	}

	final void paint(Graphics g) {
		// The order matters: background, HUD strip, field, HUD labels, then the icon on top.
		Bounds b = getBounds();
		g.setClip(b.x, b.y, b.width, b.height);
		g.setColor(colors[0]);
		g.fillRect(b.x, b.y, b.width, b.height);
		g.setColor(colors[2]);
		g.fillRect(0, 0, ColorTable.width, screenHeight);
		layer.draw(g, 0, 0);
		hud.draw(g, 0, 0);
		if (game.menuIcon != null) {
			int[] r = iconRect();
			game.menuIcon.draw(g, r[0] + r[2] / 2, r[3] / 2);
		}
	}

	// The hooks, which the modes override.

	/** Pointer events: 408033 pressed, 408032 dragged, 408031 released, in screen coordinates. */
	public boolean handlePointer(int event, int x, int y) {
		// A press on the menu icon acts as the back key before the mode sees it.
		if (event == 408033 && game.menuIcon != null && ColorTable.contains(x, y, iconRect())) {
			back();
			return true;
		}
		return false;
	}

	/**
	 * A container left its bounds, or its time ran out. Kinds 6, 7 and 8 end a game: the game
	 * over message, the high score, the menu.
	 */
	public void onSpriteEvent(Container c) {
		switch (c.attributes[2]) {
			case 6:
				showMessage(game.getProperty("G_GAME_OVER"), 7, 128);
				break;
			case 7:
				// A new high score shows its message first and finishes on kind 8; otherwise the
				// game finishes at once.
				if (game.submitScore(getScore())) {
					showMessage(game.getProperty("G_NEW_HIGH_SCORE"), 8, 128);
					break;
				}
				game.finish();
				break;
			case 8:
				game.finish();
				break;
			default:
				game.onSpriteEvent(c, c.attributes[2], 0, 0);
				break;
		}
	}

	public boolean onSpriteCheck(Container c) {
		return true;
	}

	public boolean onSpriteKey(Container c, int type, int event) {
		return true;
	}

	public boolean onSpriteOverlap(Container c) {
		return true;
	}

	public void onSpriteCommand(Container c, int command) {
	}

	public void onVisibility(boolean visible) {
	}

	public void onReset() {
	}

	public void onLoad(DataInputStream in) throws IOException {
		// The base reads nothing but still closes the stream.
		in.close();
	}

	public void onResume() {
		// A paused game is not restarted on resume.
		if (!isPaused()) {
			startGame();
		}
	}

	public void startGame() {
	}

	public void onSave() throws IOException {
	}

	public boolean onTick() {
		return true;
	}

	public void keyPressed(int key) {
	}

	public void keyReleased(int key) {
	}

	public void loadTheme() {
	}

	public int getScore() {
		return 0;
	}

	public void playTheme() {
	}

	/** True lets the framework leave the game. */
	public boolean onBack() {
		return true;
	}

	public void resetGame() {
		state = 0;
		onReset();
	}

	/** The part of the screen the game draws in: the field and the HUD strip. */
	public Bounds getBounds() {
		// The height includes the HUD strip.
		return game.createBounds(boundsLeft, 0, ColorTable.width, ColorTable.height + screenHeight);
	}
}
