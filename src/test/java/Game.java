/*
 * Drives the running game for the tests in two ways: the live way launches the MIDlet in
 * MicroEmulator's headless runner, gives key codes to the canvas and waits for its frames to see
 * them, and the direct way ticks a Level itself with key bit masks, 100 ms of game time a call.
 * Both read and write the game's private fields by reflection, mostly statics on RescueCanvas, so
 * one test's state outlasts it unless resetToMenu rewinds it. The tests only reach the live game's
 * own statics because launch loads the MIDlet with the system class loader.
 */
import com.sincetimes.billing.midp.TrialOnLaunches;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Assert;
import org.microemu.app.Headless;

/**
 * Test helper: starts PNMidlet in MicroEmulator's window-less emulator, gives keys to the canvas
 * as the device would, and reads the game's private state.
 */
class Game {
	/**
	 * Codes as keyPressed receives them for arrows, select and soft keys; digit keys are passed as
	 * their characters, such as '5'.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6,
			SOFT_RIGHT = -7;
	// Key bits as RescueCanvas.keyToMask gives them, for driving Level.tick directly.
	static final int B_UP = 1, B_DOWN = 2, B_LEFT = 4, B_RIGHT = 8, B_FIRE = 0x80,
			B_3 = 0x400;

	/**
	 * The paid flag is set before Headless.main so that the launch check reads it; the record
	 * store lives in memory, and the system class loader puts the MIDlet's classes where the tests
	 * can reach them.
	 */
	static void launch(boolean paid) {
		TrialOnLaunches.setPaidForTest(paid);
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "PNMidlet" });
	}

	static void launchToMenu() {
		launch(true);
		await("main menu", () -> state() == 1);
	}

	/**
	 * getDeclaredField searches only the class given, not its superclasses; target is null for a
	 * static field, and any reflection failure becomes an AssertionError that fails the test.
	 */
	static Object get(Class<?> type, Object target, String name) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(target);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static void set(Class<?> type, Object target, String name, Object value) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			field.set(target, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Read through Number because the field holds a byte, as resetToMenu writes it with (byte) 1.
	 */
	static int state() {
		return ((Number) get(RescueCanvas.class, null, "screenState")).intValue();
	}

	/**
	 * On menus this is the cursor; around a level the tests treat 1 to 49 as the briefing and 60
	 * and up as the level running.
	 */
	static int phase() {
		return ((Number) get(RescueCanvas.class, null, "menuSelection")).intValue();
	}

	static boolean paused() {
		return (Boolean) get(RescueCanvas.class, null, "paused");
	}

	/**
	 * Unlike the statics above, this is an instance field, so it is read from PNMidlet.core.
	 */
	static int missionIndex() {
		return (Integer) get(RescueCanvas.class, PNMidlet.core, "missionIndex");
	}

	static Level level() {
		return PNMidlet.core.gameView;
	}

	static void await(String what, BooleanSupplier condition) {
		// Polls every 10 ms for at most 20 s, then fails the test with the reason given.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				Assert.fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Presses and releases a key, each seen by one frame of the canvas. */
	static void press(int keyCode) {
		PNMidlet.core.keyPressed(keyCode);
		// keysPrevious turns nonzero only once a frame has taken in the press, and back to 0 after
		// a frame sees the release, so every press spans at least one frame and two quick presses
		// never merge.
		await("a frame to see the key", () -> (Integer) get(RescueCanvas.class, null, "keysPrevious") != 0);
		PNMidlet.core.keyReleased(keyCode);
		await("a frame to see the release", () -> (Integer) get(RescueCanvas.class, null, "keysPrevious") == 0);
	}

	/** Back to the main menu as a fresh launch leaves it, whatever the last test left open. */
	static void resetToMenu() {
		// Paused first, so that no frame of a level still running overwrites the reset.
		set(RescueCanvas.class, null, "paused", true);
		// Gives any frame already running time to finish while paused, so it cannot write over the
		// values set below.
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		set(RescueCanvas.class, null, "menuSelection", 0);
		set(RescueCanvas.class, null, "screenState", (byte) 1);
		// The end-of-level flags are statics, so a level won, lost or timed out in an earlier test
		// would still be flagged without this.
		Level.levelWon = Level.levelLost = Level.timeUp = false;
		set(RescueCanvas.class, null, "paused", false);
		await("main menu", () -> state() == 1);
	}

	/** From the main menu: new game, the mode, its briefing, then the loaded level running. */
	static Level startLevel(boolean survival) {
		// SELECT opens mode select with its cursor on the first mode, DOWN moves it to survival,
		// SELECT opens the briefing and the last SELECT starts the level.
		press(SELECT);
		if (survival) {
			press(DOWN);
		}
		press(SELECT);
		await("briefing", () -> phase() > 0 && phase() < 50);
		press(SELECT);
		await("running level", () -> phase() >= 60);
		return level();
	}

	/** The strings one frame of the canvas draws. */
	static List<String> shown() {
		// Paints on the test thread, into a Recorder, so nothing is drawn and only the strings are
		// kept.
		Recorder screen = new Recorder();
		PNMidlet.core.paint(screen);
		return screen.strings;
	}

	/** Pauses the running level, counts every hostage as rescued and resumes it. */
	static void rescueEveryone() {
		// The first SOFT_RIGHT pauses; with the count at 0 while paused, the first frame after the
		// second SOFT_RIGHT finds no hostage left, which RulesTest shows sets levelWon.
		press(SOFT_RIGHT);
		Mole.aliveCount = 0;
		press(SOFT_RIGHT);
	}

	static void tick(Level level, int keys, int times) {
		// A 176 by 208 off-screen image gives the Graphics; each call passes 100 ms, so 10 calls
		// are one second of game time, with the same keys held on every call.
		Graphics g = Image.createImage(176, 208).getGraphics();
		for (int i = 0; i < times; i++) {
			level.tick(g, keys, 100);
		}
	}

	/** Ticks with no key until the condition holds, at most the given number of ticks. */
	static void tickUntil(Level level, int most, BooleanSupplier condition) {
		// The condition is checked before each tick, so no tick runs if it already holds, and it
		// is checked once more after the last allowed tick.
		for (int i = 0; i < most && !condition.getAsBoolean(); i++) {
			tick(level, 0, 1);
		}
		Assert.assertTrue("condition not reached in " + most + " ticks", condition.getAsBoolean());
	}

	/** A Graphics that keeps what is drawn on it instead of drawing it. */
	static class Recorder extends Graphics {
		final List<String> strings = new ArrayList<String>();
		/**
		 * Each entry is the image, x and y, with the transform added for drawRegion;
		 * hudShowsTimeAndHostagesAboardAndLeft reads x and y from here.
		 */
		final List<Object[]> images = new ArrayList<Object[]>();

		public void drawString(String text, int x, int y, int anchor) {
			strings.add(text);
		}

		public void drawImage(Image image, int x, int y, int anchor) {
			images.add(new Object[] { image, x, y });
		}

		public void drawRegion(Image image, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
			images.add(new Object[] { image, x, y, transform });
		}

		/**
		 * The other drawing calls are left empty so a paint runs without drawing anything.
		 */
		public void setClip(int x, int y, int width, int height) {
		}

		public void setColor(int rgb) {
		}

		public void setFont(Font font) {
		}

		public void fillRect(int x, int y, int width, int height) {
		}

		public void drawLine(int x1, int y1, int x2, int y2) {
		}
	}
}
