import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Pooled ground cannon that fires every 1500 ms and reverses direction every 8000 ms.
 */
public class Cannon extends MovingSprite {
	boolean active;
	int phase;
	private static final byte STATE_MOVING_LEFT = 0;
	private static final byte STATE_MOVING_RIGHT = 1;
	private boolean firesDiagonally;
	private int state;
	private int timer;
	private int shotTimer;
	public static Cannon[] pool;
	public static Image diagonalImage;
	public static Image upwardImage;

	/** Creates a new Cannon. */
	public Cannon(int x, int y) {
		super(x, y, 0, 0, 0, 0);
		active = false;
		state = STATE_MOVING_LEFT;
		velocityX = -1000;
		timer = 0;
		shotTimer = 0;
	}

	/** Draws the Cannon. */
	public void draw(Graphics g) {
		if (!active) {
			return;
		}
		// yOffset is 0 or 1 depending on the parity of timer, which gives a one-pixel jitter.
		int yOffset = timer % 2;
		if (flipped) {
			DirectGraphics dg = DirectUtils.getDirectGraphics(g);
			// The bottom-centre anchor makes y the cannon's base. A flipped cannon uses the
			// horizontally flipped image.
			dg.drawImage(image, getX() - Camera.cameraX, getY() + yOffset,
					Graphics.BOTTOM | Graphics.HCENTER, DirectGraphics.FLIP_HORIZONTAL);
		} else {
			g.drawImage(image, getX() - Camera.cameraX, getY() + yOffset,
					Graphics.BOTTOM | Graphics.HCENTER);
		}
	}

	/** Updates the Cannon's state and firing. */
	public void update(long delta) {
		timer += delta;
		shotTimer += delta;
		// Subtracting 1500 instead of zeroing keeps the leftover time, so 1620 becomes 120. Only
		// one shot is fired per update, however large delta is.
		if (shotTimer > 1500) {
			if (state == STATE_MOVING_LEFT) {
				if (firesDiagonally) {
					// A cannon that fires diagonally shoots kind 1 toward its direction of travel,
					// which is left in STATE_MOVING_LEFT and right in STATE_MOVING_RIGHT. Other
					// cannons fire kind 2 straight up.
					Bullet.spawn(getX() - 10, getY() - 10, -6000, -2000, 1);
				} else {
					Bullet.spawn(getX() - 10, getY() - 10, 0, -4000, 2);
				}
			} else {
				if (firesDiagonally) {
					Bullet.spawn(getX() + 10, getY() - 10, 6000, -2000, 1);
				} else {
					Bullet.spawn(getX() - 10, getY() - 10, 0, -4000, 2);
				}
			}
			shotTimer -= 1500;
		}
		// Each 8000 ms the state, velocityX sign and flip all switch together.
		if (timer > 8000) {
			timer -= 8000;
			if (state == STATE_MOVING_LEFT) {
				state = STATE_MOVING_RIGHT;
				velocityX = 1000;
				flipped = true;
			} else {
				state = STATE_MOVING_LEFT;
				velocityX = -1000;
				flipped = false;
			}
		}
		super.update(delta);
	}

	/** Initializes the Cannon pool. */
	public static void initPool() {
		pool = new Cannon[5];
		for (int i = 0; i < pool.length; i++) {
			// Every cannon starts at y 198. spawn changes only x.
			pool[i] = new Cannon(100 * i, 198);
		}
	}

	/** Updates all Cannon sprites. */
	public static void updateAll(long delta) {
		for (int i = 0; i < pool.length; i++) {
			if (pool[i].active) {
				pool[i].update(delta);
				// Touching the player destroys the cannon and spawns an explosion.
				if (Player.instance.collidesWith(pool[i])) {
					pool[i].active = false;
					Explosion.spawn(pool[i].getX(), pool[i].getY(), false);
				}
			}
		}
	}

	/** Draws all Cannon sprites. */
	public static void drawAll(Graphics g) {
		for (int i = 0; i < pool.length; i++) {
			if (pool[i].active) {
				pool[i].draw(g);
			}
		}
	}

	/** Checks if any Cannon collides with the given sprite. */
	public static boolean hitBy(Sprite sprite) {
		// Only the first colliding cannon is deactivated. The caller spawns the explosion.
		for (int i = 0; i < pool.length; i++) {
			if (pool[i].active && pool[i].collidesWith(sprite)) {
				pool[i].active = false;
				return true;
			}
		}
		return false;
	}

	/** Spawns a Cannon of the given kind at a given x position. */
	public static void spawn(int x, boolean firesDiagonally) {
		// spawn resets neither state nor timers. Level.load calls initPool first, so each level
		// starts with fresh cannons. When all five slots are active, the request is dropped.
		for (int i = 0; i < pool.length; i++) {
			if (!pool[i].active) {
				pool[i].image = firesDiagonally ? diagonalImage : upwardImage;
				pool[i].firesDiagonally = firesDiagonally;
				pool[i].active = true;
				pool[i].setPosition(x, pool[i].getY());
				pool[i].halfWidth = firesDiagonally ? diagonalImage.getWidth() / 2
						: upwardImage.getWidth() / 2;
				pool[i].halfHeight = firesDiagonally ? diagonalImage.getHeight()
						: upwardImage.getHeight();
				return;
			}
		}
	}
}
