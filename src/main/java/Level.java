/*
 * Builds and runs one play level. loadNextAsset is polled to load images, one group per call, into
 * the static fields of the sprite classes. load then resets the outcome flags, creates the camera,
 * player and background, fills items and enemies from the tables for the level number, rebuilds
 * the pools and places cannons. Each tick updates every subsystem, sets the lost, won and time-up
 * flags, fires a timed side bullet and draws everything back to front.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Level {
	Camera camera;
	Player player;
	Mole[] moles;
	AnimatedSprite animatedSprite;
	Background background;
	public static byte score;
	public static boolean levelWon;
	public static boolean levelLost;
	public static boolean timeUp;
	/**
	 * Milliseconds since the last side bullet. It is reset to 0 rather than reduced, so time past
	 * the interval is dropped.
	 */
	int elapsed;
	int waveInterval;
	int wave;
	/**
	 * One row per level number from 0 to 10, passed whole to Item.createItems. load indexes it
	 * directly, so a level outside 0 to 10 throws.
	 */
	static final int[][] ITEM_LAYOUTS = {
			{6, 1, -1, 2, 2, 7, -1, 4, -1},
			{6, 2, -1, 2, 2, 8, 2, 4, -1},
			{6, 3, 2, -1, 2, 7, 3, 4, -1},
			{6, 4, -1, 2, 0, 8, 4, 4, -1},
			{6, 5, -1, 3, 2, 7, 5, 4, -1},
			{6, 6, -1, 2, 0, 8, 6, 4, -1},
			{6, 7, -1, 2, 2, 7, 7, 4, -1},
			{6, 8, -1, 0, 2, 8, 8, 4, -1},
			{6, 9, -1, 2, 4, 7, 9, 4, -1},
			{6, 0, 5, 2, 2, 8, 8, 3, -1},
			{6, 1, 8, 5, 4, 3, 4, 3, -1},
	};
	/**
	 * One row per level number from 0 to 10, handed to Enemy.createEnemies. Every row holds an
	 * even count of values, from one pair up to five.
	 */
	static final int[][] SPAWN_TABLE = {
			{-100, 88},
			{1500, 88},
			{300, 88, 1500, 88},
			{100, 88, 300, 88},
			{300, 88, 600, 88},
			{600, 88, 900, 88, 1500, 88},
			{900, 88, 1500, 88},
			{300, 88, 600, 88, 900, 88, 1500, 88},
			{100, 88, 400, 88, 700, 88, 900, 88},
			{100, 88, 400, 88, 600, 88, 900, 88, 1500, 88},
			{100, 88, 300, 88, 700, 88, 1000, 88, 1500, 88},
	};
	int stage;
	private int level;

	/** Creates a new Level object. */
	public Level() {
		stage = 0;
		timeUp = false;
		levelLost = false;
		levelWon = false;
	}

	/** Returns the score combined with the camera's coarse time. */
	public byte getScore() {
		// The byte cast wraps above 127: a score of 0 plus a coarse time of 130 gives -126.
		return (byte) (score + camera.getTimeStage());
	}

	/** Loads the next asset for the level. */
	public int loadNextAsset() {
		// One group loads per call, so a loading screen can show progress between calls. The
		// caller repeats until 10 comes back, and later calls load nothing. Images must be loaded
		// before load, since the Bullet and Explosion constructors read their first image.
		switch (stage) {
			case 0:
				Enemy.enemyImage = RescueCanvas.loadImage("bl/b1.png");
				stage++;
				break;
			case 1:
				Background.frontImage = RescueCanvas.loadImage("base/base1.png");
				Background.backImage = RescueCanvas.loadImage("base/base2.png");
				stage++;
				break;
			case 2:
				Camera.hudFrame = RescueCanvas.loadImage("hud/hud.png");
				Camera.nearTile = RescueCanvas.loadImage("lvl1/bg.png");
				Camera.farTile = RescueCanvas.loadImage("lvl1/sky.png");
				Camera.alarmIcon = RescueCanvas.loadImage("hud/hudred.png");
				Camera.alarmText = RescueCanvas.loadImage("hud/hudwarn.png");
				Camera.digitImage = RescueCanvas.loadImage("hud/f53.png");
				Camera.iconFrames = new Image[5];
				for (int i = 0; i < Camera.iconFrames.length; i++) {
					Camera.iconFrames[i] = RescueCanvas.loadImage("hud/p"
							+ String.valueOf(i) + ".png");
				}
				stage++;
				break;
			case 3:
				Item.itemFrames = new Image[12];
				Item.collectedFrames = new Image[Item.itemFrames.length];
				for (int i = 0; i < Item.itemFrames.length; i++) {
					Item.itemFrames[i] = RescueCanvas.loadImage("bu/bu"
							+ String.valueOf(i) + "1.png");
					Item.collectedFrames[i] = RescueCanvas.loadImage("bu/bu"
							+ String.valueOf(i) + "2.png");
				}
				stage++;
				break;
			case 4:
				Bullet.images = new Image[5];
				for (int i = 0; i < 5; i++) {
					Bullet.images[i] = RescueCanvas.loadImage("bullet/b"
							+ String.valueOf(i + 1) + ".png");
				}
				stage++;
				break;
			case 5:
				Explosion.frames[0] = new Image[4];
				for (int i = 0; i < 4; i++) {
					Explosion.frames[0][i] = RescueCanvas
							.loadImage("bullet/eg"
									+ String.valueOf(i + 1) + ".png");
				}
				Explosion.frames[1] = new Image[4];
				for (int i = 0; i < 4; i++) {
					Explosion.frames[1][i] = RescueCanvas
							.loadImage("bullet/ex"
									+ String.valueOf(i + 1) + ".png");
				}
				stage++;
				break;
			case 6:
				Player.frames = new Image[19];
				for (int i = 0; i < Player.frames.length; i++) {
					Player.frames[i] = RescueCanvas.loadImage("ch/c"
							+ String.valueOf(i + 1) + ".png");
				}
				stage++;
				break;
			case 7:
				Mole.upImage = RescueCanvas.loadImage("hs/man1.png");
				Mole.downImage = RescueCanvas.loadImage("hs/man2.png");
				stage++;
				break;
			case 8:
				AnimatedSprite.frames = new Image[6];
				for (int i = 0; i < AnimatedSprite.frames.length; i++) {
					AnimatedSprite.frames[i] = RescueCanvas
							.loadImage("rd/r"
									+ String.valueOf(i + 1) + ".png");
				}
				stage++;
				break;
			case 9:
				Cannon.diagonalImage = RescueCanvas.loadImage("tn/t2.png");
				Cannon.upwardImage = RescueCanvas
						.loadImage("jp/jp2.png");
				stage++;
				break;
			default:
				break;
		}
		System.gc();
		return stage;
	}

	/** Loads a new level. */
	public final void load(int levelNum) {
		level = levelNum;
		score = 0;
		// Levels 1 to 9 shorten the interval by a second per level, so level 3 waits 15000 ms.
		// Level 0 waits 30000 ms and level 10 only 4000 ms.
		if (level == 10) {
			waveInterval = 4000;
		} else if (level != 0) {
			waveInterval = 18000 - (level * 1000);
		} else {
			waveInterval = 30000;
		}
		timeUp = false;
		levelLost = false;
		levelWon = false;
		camera = new Camera();
		player = new Player();
		background = new Background(1672);
		Item.createItems(ITEM_LAYOUTS[levelNum]);
		animatedSprite = new AnimatedSprite(1408 + (levelNum * 2), 188);
		Enemy.createEnemies(SPAWN_TABLE[levelNum]);
		// Pools are rebuilt on every load, so bullets, explosions and cannons from an earlier
		// level do not carry over.
		Cannon.initPool();
		Bullet.initPool();
		Explosion.initPool();
		Mole.initMoles();
		// Each deeper test adds one cannon: level 2 gets one, levels 3 and 4 two, 5 and 6 three, 7
		// to 9 four, and level 10 five, which fills the five-slot pool.
		if (levelNum > 1) {
			Cannon.spawn(704, false);
			if (levelNum > 2) {
				Cannon.spawn(528, true);
				if (levelNum > 4) {
					Cannon.spawn(176, false);
					if (levelNum > 6) {
						Cannon.spawn(352, false);
						if (levelNum > 9) {
							Cannon.spawn(880, true);
						}
					}
				}
			}
		}
		elapsed = 0;
		wave = 0;
		System.gc();
	}

	/** Updates and draws the level. */
	public final void tick(Graphics g, int keyBits, long delta) {
		player.handleInput(delta, keyBits);
		camera.updateCamera(delta, player);
		animatedSprite.update(delta);
		Bullet.updateAll(delta);
		Explosion.updateAll(delta);
		Mole.updateMoles(delta);
		Cannon.updateAll(delta);
		Item.updateItems(delta);
		Enemy.updateEnemies(delta);
		// tick only sets the outcome flags and load clears them, so more than one can be true
		// after a tick.
		if (Player.health <= 0) {
			levelLost = true;
		}
		if (Mole.aliveCount <= 0) {
			levelWon = true;
		}
		if (camera.isTimeUp()) {
			timeUp = true;
		}
		elapsed += delta;
		if (elapsed > waveInterval) {
			elapsed = 0;
			// wave is incremented after the switch picks its case, so the first interval runs case
			// 0. The fifth interval reaches default, spawns nothing and resets wave to 0.
			switch (wave++) {
				case 0:
					if (level > 1) {
						// Side bullets start at x 5 moving right or at x 1755 moving left, and
						// cross the level until Bullet.update drops them past x 1760.
						Bullet.spawn(5, 104, 8000, 0, 3);
					}
					break;
				case 1:
					if (level > 2) {
						Bullet.spawn(1755, 69, -8000, 0, 3);
					}
					break;
				case 2:
					if (level > 2) {
						Bullet.spawn(5, 109, 8000, 0, 4);
					}
					break;
				case 3:
					if (level > 3) {
						Bullet.spawn(1755, 64, -8000, 0, 4);
					}
					break;
				default:
					wave = 0;
					break;
			}
		}

		// Later draw calls paint over earlier ones, so explosions cover the player and the HUD is
		// drawn last.
		camera.drawBackground(g);
		background.draw(g);
		animatedSprite.draw(g);
		Item.drawItems(g);
		Enemy.drawEnemies(g);
		Bullet.drawAll(g);
		Cannon.drawAll(g);
		player.draw(g);
		Explosion.drawAll(g);
		Mole.drawMoles(g);
		camera.drawHud(g);
	}
}
