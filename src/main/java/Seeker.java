/**
 * Seeker - Behavior to make a Sprite move at constant speed
 * toward a given position.
 */
public final class Seeker extends Behavior {
	/* Current two-dimensional velocity (delta x and y) */
	private int[] velocity = new int[2];
	/* Direction toward the target */
	private int[] desired = new int[2];
	/* Current position (fixed point) */
	private int[] position = new int[2];
	/* Last updated cell position (rounded sprite coordinates) */
	private int[] cell = new int[2];
	/* Target position anchor */
	private int[] anchor = new int[2];
	/* Rounded target position */
	private int[] anchorCell = new int[2];
	/* Speed in fixed point, also the radius of arrival */
	private int speed;

	public Seeker(Container s) {
		super(s, 17);
		
		// Mode 9 turns on arrival checks in step; speed 5 pixels is the default.
		applyAttribute(4, 9);
		applyAttribute(3, 5);

		// Which coordinate is used as origin and last value depends on whether this is the
		// sprite's current behavior.
		if (sprite.behavior == this) {
			originValue = sprite.coords[0];
			lastValue = sprite.coords[0];
		} else {
			originValue = sprite.coords[1];
			lastValue = sprite.coords[1];
		}
		
		
		position[0] = ColorTable.toFixed(sprite.coords[0]);
		position[1] = ColorTable.toFixed(sprite.coords[1]);
		cell[0] = sprite.coords[0];
		cell[1] = sprite.coords[1];
	}
	
	public final void step() {

		if (state == 9) return;
		
		// recompute only when the sprite was moved from outside
		if (sprite.coords[0] != cell[0] || sprite.coords[1] != cell[1]) {
			position[0] = ColorTable.toFixed(sprite.coords[0]);
			position[1] = ColorTable.toFixed(sprite.coords[1]);
			recomputeVelocity();
		}

		boolean finished = false;
		// Inside one step of the target the seeker snaps to it and stops, so it never overshoots.
		if (mode == 9 && ColorTable.vectorLength(ColorTable.subtract(position, anchor)) < speed) {
			position[0] = anchor[0];
			position[1] = anchor[1];
			velocity[0] = 0;
			velocity[1] = 0;
			finished = true;
		}
		
		// calculate new position
		position[0] += velocity[0];
		position[1] += velocity[1];
		cell[0] = ColorTable.round(position[0]);
		cell[1] = ColorTable.round(position[1]);

		// Arrival also counts when the rounded position matches the rounded target.
		if (!finished && mode == 9
		&& cell[0] == anchorCell[0] && cell[1] == anchorCell[1]){
			finished = true;
		}
		
		// move the sprite
		sprite.coords[0] = cell[0];
		sprite.coords[1] = cell[1];
		
		if (finished) {
			// State 9 makes later steps return at once, and the event is fired once.
			applyAttribute(2, 9);
			fireEvent(9);
		}
	}
	
	public final boolean applyAttribute(int attr, int val) {
		switch (attr) {
		case 3: // speed in whole pixels
			// This case takes whole pixels and converts them; case 10220220 takes a value already
			// in fixed point.
			speed = ColorTable.toFixed(val);
			int[] max_speed = {speed, speed};
			velocity = ColorTable.scale(desired, max_speed);
			return true;
		// Targets are fixed-point; the pixel cases 201211211 and 201211212 convert before landing
		// here.
		case 10220212:
			position[0] = ColorTable.toFixed(sprite.coords[0]);
			anchor[0] = val;
			anchorCell[0] = ColorTable.round(val);
			recomputeVelocity();
			return true;
		case 10220213:
			position[1] = ColorTable.toFixed(sprite.coords[1]);
			anchor[1] = val;
			anchorCell[1] = ColorTable.round(val);
			recomputeVelocity();
			return true;
		case 10220220:
			speed = val;
			int[] max_speed1 = {speed, speed};
			velocity = ColorTable.scale(desired, max_speed1);
			return true;
		case 201211211: // target x in whole pixels
				applyAttribute(10220212, ColorTable.toFixed(val));
			return true;
		case 201211212: // target y in whole pixels
				applyAttribute(10220213, ColorTable.toFixed(val));
			return true;
		}
		
		return super.applyAttribute(attr, val);
	}
	
	public final int getAttribute(int attr) {
		switch (attr) {
		case 3:
			// Speed is read back in whole pixels, the unit case 3 accepts.
			return ColorTable.toInt(speed);
		case 2011021:
			return velocity[0];
		case 2011022:
			return velocity[1];
		case 10220212:
			return anchor[0];
		case 10220213:
			return anchor[1];
		case 10220220:
			return speed;
		}
		return super.getAttribute(attr);
	}
	
	private void recomputeVelocity() {
		desired = ColorTable.direction(position, anchor);
		int[] max_speed = { speed, speed };
		velocity = ColorTable.scale(desired, max_speed);
	}
}
