import javax.microedition.lcdui.Image;

/**
 * Mover - a host at an edge of the screen that, when it plays its sound, steps in from its edge
 * for delay milliseconds.
 */
public final class Mover extends Container {
	public int delay;
	private long shownUntil;

	public Mover(Image image) {
		super(new Sprite(image));
	}

	public final void playSound() {
		ColorTable.audio.playSound("host.wav");
		// The container is shown for delay milliseconds, counted from the sound's start and read
		// at that moment.
		shownUntil = System.currentTimeMillis() + delay;
	}

	public final boolean update() {
		boolean shown = System.currentTimeMillis() < shownUntil;
		// While shown, it moves in by half its width: leftward from the right half of the screen,
		// rightward from the left half.
		int step = shown ? source.getRect()[2] / 2 : 0;
		offset[0] = coords[0] > ColorTable.width / 2 ? 0 - step : step;
		return super.update();
	}
}
