/**
 * Balloon - a target of the Slice mode: a balloon or a bomb.
 */
public final class Balloon extends Container {
	/**
	 * Adds nothing to Container; the class only names the target kind.
	 */
	public Balloon(Sprite sprite) {
		super(sprite);
	}
}
