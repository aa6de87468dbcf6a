/*
 * Runs a fixed pool of 20 explosion animations. Spawn takes the first inactive slot, resets its
 * frame and timer and plays the explosion sound. Update steps one frame for each 200 ms of
 * accumulated delta and deactivates the slot after the last frame. drawAll draws only active
 * slots. Ground and air explosions differ only in which row of frames supplies the image.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Explosion extends Sprite {
	static Explosion[] pool;
	public static Image[][] frames = {null, null};
	boolean active;
	boolean onGround;
	int frame;
	int timer;

	/** Creates a new Explosion. */
	public Explosion() {
		super(0, 0, 0, 0);
		image = frames[0][0];
		active = false;
		onGround = false;
	}

	/** Initializes the explosion pool. */
	public static void initPool() {
		pool = new Explosion[20];
		for (int i = 0; i < 20; i++) {
			pool[i] = new Explosion();
		}
	}

	/** Updates explosion animation. */
	public void update(long delta) {
		timer += delta;
		if (timer > 200) {
			timer -= 200;
			frame++;
			if (frame >= frames[0].length) {
				frame = 0;
				active = false;
			}
		}
		image = onGround ? frames[0][frame] : frames[1][frame];
	}

	/** Updates all explosions. */
	public static void updateAll(long delta) {
		for (int i = 0; i < 20; i++) {
			pool[i].update(delta);
		}
	}

	/** Draws all active explosions. */
	public static void drawAll(Graphics g) {
		for (int i = 0; i < 20; i++) {
			if (pool[i].active) {
				pool[i].draw(g);
			}
		}
	}

	/** Spawns an explosion at the given location. */
	public static void spawn(int x, int y, boolean onGround) {
		for (int i = 0; i < 20; i++) {
			// When all 20 slots are active, the request is dropped and no sound plays.
			if (!pool[i].active) {
				pool[i].setPosition(x, y);
				pool[i].image = onGround ? frames[0][0] : frames[1][0];
				pool[i].active = true;
				pool[i].onGround = onGround;
				pool[i].timer = 0;
				pool[i].frame = 0;
				SoundPlayer.instance.playExplosion();
				return;
			}
		}
	}
}
