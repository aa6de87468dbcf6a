import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Pooled projectile. Kind 0 is tested against items, AnimatedSprite, cannons and enemies, in that
 * order. Every other kind is tested only against Player.
 */
public class Bullet extends MovingSprite {
	static Bullet[] pool;
	public static Image[] images;
	int kind;
	boolean active;

	/** Creates a new Bullet. */
	public Bullet() {
		super(0, 0, 5, 5, 0, 0);
		// The constructor reads images[0], so Bullet.images must be loaded before initPool runs.
		image = images[0];
		active = false;
	}

	/** Initializes the bullet pool. */
	public static void initPool() {
		pool = new Bullet[20];
		for (int i = 0; i < 20; i++) {
			pool[i] = new Bullet();
		}
	}

	/** Updates bullet position and collision. */
	public void update(long delta) {
		super.update(delta);
		// A bullet leaving the top or the 0..1760 horizontal range is dropped without an
		// explosion.
		if (getY() < 0 || getX() < 0 || getX() > 1760) {
			active = false;
			return;
		}
		// 188 is the ground line. The bullet is clamped to it and explodes with the onGround frame
		// set.
		if (getY() >= 188) {
			setPosition(getX(), 188);
			Explosion.spawn(getX(), getY(), true);
			active = false;
			return;
		}
		// The first hit wins: the bullet deactivates, explodes and skips the remaining checks.
		if (kind == 0) {
			if (Item.checkItems(this)) {
				active = false;
				Explosion.spawn(getX(), getY(), false);
				return;
			}
			if (AnimatedSprite.instance.collidesWith(this)) {
				active = false;
				Explosion.spawn(getX(), getY(), false);
				return;
			}
			if (Cannon.hitBy(this)) {
				active = false;
				Explosion.spawn(getX(), getY(), false);
				return;
			}
			if (Enemy.checkEnemyHit(this)) {
				active = false;
				Explosion.spawn(getX(), getY(), false);
			}
			return;
		}
		if (Player.instance.collidesWith(this)) {
			active = false;
			Explosion.spawn(getX(), getY(), false);
		}
	}

	/** Updates all active bullets. */
	public static void updateAll(long delta) {
		for (int i = 0; i < 20; i++) {
			if (pool[i].active) {
				pool[i].update(delta);
			}
		}
	}

	/** Draws all active bullets. */
	public static void drawAll(Graphics g) {
		for (int i = 0; i < 20; i++) {
			if (pool[i].active) {
				pool[i].draw(g);
			}
		}
	}

	/** Spawns a bullet with the given parameters. */
	public static void spawn(int x, int y, int vx, int vy, int kind) {
		// When all 20 slots are active, the spawn is dropped without any sound.
		for (int i = 0; i < 20; i++) {
			if (!pool[i].active) {
				pool[i].setPosition(x, y);
				pool[i].velocityX = vx;
				pool[i].velocityY = vy;
				pool[i].kind = kind;
				pool[i].image = images[kind];
				pool[i].active = true;
				// This is cleared on every spawn so a reused slot does not keep the previous
				// bullet's setting.
				pool[i].flipped = false;
				if (kind == 3 && vx < 0) {
					pool[i].flipped = true;
				} else if (kind == 4 && vx > 0) {
					pool[i].flipped = true;
				}
				if (kind == 0) {
					SoundPlayer.instance.playShoot();
				}
				return;
			}
		}
	}
}
