import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * GameMIDlet - the start: shows the game and runs its loop while the phone lets it.
 */
public final class GameMIDlet extends MIDlet {
	private GameScreen game;

	protected void startApp() {
		// startApp runs again after each pauseApp. Only the first call builds the screen, so a
		// resume keeps the game.
		if (game == null) {
			ColorTable.midlet = this;
			game = new GameScreen();
		}
		Display.getDisplay(this).setCurrent(game);
		game.start();
	}

	protected void pauseApp() {
		game.pause();
	}

	protected void destroyApp(boolean unconditional) {
		game.stop();
	}
}
