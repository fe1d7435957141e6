/*
 * Boots the game's MIDlet once in MicroEmulator and keeps its GameScreen in a static field. It
 * then stops the game's own loop, so the tests advance it only with tick. Every start call puts
 * the menu back on its first item and mode. play opens a mode by sending menu keys the way a
 * player would. get and set reach private fields by reflection.
 */
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Starts the game once through its MIDlet in MicroEmulator's headless device, as
 * org.microemu.app.Headless does, then stops its loop so that the tests tick it themselves.
 */
final class Emulator {
	private static GameScreen game;

	static synchronized GameScreen start() throws Exception {
		if (game == null) {
			Common emulator = (Common) get(new Headless(), "emulator");
			List params = new ArrayList();
			params.add("--rms");
			params.add("memory");
			params.add("--usesystemclassloader");
			params.add("GameMIDlet");
			emulator.initParams(params, new DeviceEntry("Default device", null,
					"org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
			emulator.initMIDlet(true);
			// Polls every 50 ms, up to 200 times, until the MIDlet has published its game and
			// finished loading.
			for (int i = 0; i < 200 && (ColorTable.game == null || ((BaseGame) ColorTable.game).loading); i++) {
				Thread.sleep(50);
			}
			game = (GameScreen) ColorTable.game;
			// Pausing the game and joining its loop thread leaves no other thread stepping it, so
			// tick alone moves it on.
			game.pause();
			game.loop.join();
		}
		// These resets run on every call, so each test begins at the menu whatever the test before
		// it left.
		game.finish();
		game.previousScreen = null;
		set(game, "menuItem", 0);
		set(game, "menuMode", 0);
		return game;
	}

	/** Chooses the mode in the menu by its keys, as a player does. */
	static Screen play(int mode) throws Exception {
		GameScreen g = game;
		if (g.screen != null) {
			// Sends the same key code the tests use to leave a game for the menu.
			g.keyPressed(-7);
		}
		// Steps right until the menu shows the wanted mode's name, matching by name rather than by
		// index.
		while (!g.getModeName(mode).equals(menuText(g))) {
			key(Canvas.RIGHT);
		}
		key(Canvas.FIRE);
		return g.screen;
	}

	private static String menuText(GameScreen g) throws Exception {
		return g.getModeName(((Integer) get(g, "menuMode")).intValue());
	}

	static void key(int action) {
		// getKeyCode maps the game action to the device's key code, so the press goes down the
		// same path as a real key.
		game.keyPressed(game.getKeyCode(action));
	}

	static void tick(int n) {
		for (int i = 0; i < n; i++) {
			game.step();
		}
	}

	static Object get(Object o, String name) throws Exception {
		Field f = field(o.getClass(), name);
		return f.get(o);
	}

	static void set(Object o, String name, int value) throws Exception {
		field(o.getClass(), name).setInt(o, value);
	}

	/**
	 * Walks up the superclasses, since a field may be declared in a parent of the object's class,
	 * and setAccessible opens private fields. The NoSuchFieldException is thrown again only once
	 * Object has been passed.
	 */
	private static Field field(Class c, String name) throws Exception {
		while (true) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			}
			catch (NoSuchFieldException e) {
				c = c.getSuperclass();
				if (c == null) throw e;
			}
		}
	}
}
