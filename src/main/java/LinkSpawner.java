public final class LinkSpawner extends Group {
	private BalloonGame screen;
	private int x, y;
	private int width, height;
	
	/** An area of the screen whose links cut what they touch on their way to its centre. */
	public LinkSpawner(BalloonGame screen, int x, int y, int width, int height) {
		this.screen = screen;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public final void spawnLinks() {
		screen.clearSpriteList();
		screen.hitStreak = 0;

		// Two links start at the top-right and bottom-left corners of the area.
		placeLink(x + width, y);
		placeLink(x, y + height);
	}
	
	private final void placeLink(int newX, int newY) {
		Container link = new Container();
		link.coords[0] = newX;
		link.coords[1] = newY;
		
		// the link moves toward the center of the area
		Seeker seek = new Seeker(link);
		// Order matters: speed is set before the targets, as each target recomputes velocity from
		// the current speed.
		seek.applyAttribute(10220220, BalloonGame.halfWidth);
		seek.applyAttribute(201211211, x + width/2);
		seek.applyAttribute(201211212, y + height/2);
		seek.applyAttribute(4, 9);
		link.addBehavior(seek);
		
		link.owner = screen;
		link.attributes[2] = (short) 2;
		
		add(link);
		screen.addSprite(link);
		link.ownerSprite = this;
		// restore position after adding to the screen
		link.coords[0] = newX;
		link.coords[1] = newY;
	}
}
