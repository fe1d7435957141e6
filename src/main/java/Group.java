import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Group - a Container that holds child containers, drawn in the order of their z.
 */
public class Group extends Container {
	/** Slows the loop down to the pace of a game; the menu runs at full speed. */
	public static boolean slowDown;

	/**
	 * Kept sorted by z, lowest first, which is also the drawing order.
	 */
	Vector members = new Vector();

	public Group() {
		super();
	}

	public final void add(Container c) {
		add(c, c.z);
	}

	/** Adds a child, taking it from any group it was in; a higher z draws later. */
	public final void add(Container c, int z) {
		// A container belongs to only one group at a time.
		if (c.parent != null) {
			c.parent.members.removeElement(c);
		}
		c.parent = this;
		c.z = z;
		int i = members.size();
		// Scanning back from the end puts the child after every member of equal z, so members of
		// equal z draw in the order they were added.
		while (i > 0 && ((Container) members.elementAt(i - 1)).z > z) {
			i--;
		}
		members.insertElementAt(c, i);
	}

	/** Adds a child on top of all others. */
	public final void addSpriteTrail(Container c) {
		add(c, Integer.MAX_VALUE);
	}

	public boolean update() {
		super.update();
		// Updates run over a copy, since they may add or move members. Dead members are removed
		// afterwards, back to front, so the indices stay valid.
		Container[] list = new Container[members.size()];
		members.copyInto(list);
		for (int i = 0; i < list.length; i++) {
			if (!list[i].isDead()) list[i].update();
		}
		for (int i = members.size() - 1; i >= 0; i--) {
			if (((Container) members.elementAt(i)).isDead()) {
				members.removeElementAt(i);
			}
		}
		return true;
	}

	public boolean drawAt(int x, int y, Graphics g) {
		super.drawAt(x, y, g);
		for (int i = 0; i < members.size(); i++) {
			((Container) members.elementAt(i)).draw(g, x, y);
		}
		return true;
	}

	/** The rectangle around the group's own sprite and all its children. */
	public int[] getBounds() {
		int[] b = super.getBounds();
		// A zero-size own rectangle counts as empty, so the first child's rectangle replaces it
		// instead of being merged with it. Each child's bounds are shifted by the group's coords.
		boolean empty = b[2] == 0 && b[3] == 0;
		for (int i = 0; i < members.size(); i++) {
			int[] c = ((Container) members.elementAt(i)).getBounds();
			int left = coords[0] + c[0];
			int top = coords[1] + c[1];
			if (empty) {
				b = new int[] {left, top, c[2], c[3]};
				empty = false;
				continue;
			}
			int right = Math.max(b[0] + b[2], left + c[2]);
			int bottom = Math.max(b[1] + b[3], top + c[3]);
			b[0] = Math.min(b[0], left);
			b[1] = Math.min(b[1], top);
			b[2] = right - b[0];
			b[3] = bottom - b[1];
		}
		return b;
	}
}
