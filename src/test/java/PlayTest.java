/*
 * Plays missions in two ways: through the live canvas, key press by key press, and by pausing the
 * canvas with SOFT_RIGHT and then calling Level.tick directly, so that minutes of play take no
 * wall-clock time. While paused, only the test moves the level, so positions and timings are exact
 * counts of 100 ms ticks; a test resumes with a second SOFT_RIGHT when it needs the canvas to show
 * the outcome. Each test starts from the main menu through Game.resetToMenu, and the
 * maxMissionReached and highScores statics are set directly to choose what a test can reach.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 4 to 11: missions started from the menus. Play that takes minutes is driven by ticking the
 * game's own Level while the canvas is paused, then the canvas is resumed to show the result.
 */
public class PlayTest {
	@BeforeClass
	public static void launch() {
		Game.launchToMenu();
	}

	@Before
	public void toMenu() {
		Game.resetToMenu();
	}

	/**
	 * The first SELECT opens mode select and the second picks the normal mode at its cursor, 0,
	 * opening the briefing for the first mission; each RIGHT then pages one mission on.
	 */
	static void briefing(int pagesRight) {
		Game.press(Game.SELECT);
		Game.press(Game.SELECT);
		Game.await("briefing", () -> Game.phase() > 0 && Game.phase() < 50);
		for (int i = 0; i < pagesRight; i++) {
			Game.press(Game.RIGHT);
		}
	}

	@Test
	public void briefingPagesUpToTheFurthestMissionAndLoadsTheLevel() {
		// Lets the briefing page up to mission index 1 and no further.
		RescueCanvas.maxMissionReached = 1;
		briefing(0);
		assertTrue(Game.shown().contains("任务 1"));
		Game.press('6');
		// '6' pages right like RIGHT, so after both the index is still 1: paging stops at
		// maxMissionReached; '4' and LEFT likewise stop at 0.
		Game.press(Game.RIGHT);
		assertEquals(1, Game.missionIndex());
		Game.press('4');
		Game.press(Game.LEFT);
		assertEquals(0, Game.missionIndex());
		Game.press(Game.SOFT_RIGHT);
		assertEquals(10, Game.state());
		// The first SELECT picks the normal mode again, which opens the briefing, and the second
		// starts the level.
		Game.press(Game.SELECT);
		Game.press(Game.SELECT);
		Game.await("running level", () -> Game.phase() >= 60);
		assertEquals(10, Game.level().stage);
		// Every image the level uses must be loaded once it runs, and no frame array may hold a
		// null.
		for (Object image : new Object[] { Enemy.enemyImage, Background.frontImage, Background.backImage,
				Camera.hudFrame, Camera.farTile, Camera.nearTile, Camera.alarmIcon, Camera.alarmText,
				Camera.digitImage, Mole.upImage, Mole.downImage, Cannon.diagonalImage, Cannon.upwardImage }) {
			assertNotNull(image);
		}
		for (Image[] frames : new Image[][] { Camera.iconFrames, Item.itemFrames, Item.collectedFrames,
				Bullet.images, Explosion.frames[0], Explosion.frames[1], Player.frames, AnimatedSprite.frames }) {
			assertFalse(Arrays.asList(frames).contains(null));
		}
		assertEquals("mission 1 has six houses", 6, Item.items.length);
	}

	@Test
	public void flyingClimbsMovesFiresAndTurns() {
		Player player = Game.startLevel(false).player;
		Game.press(Game.UP);
		// UP starts a climb that goes on by itself, so the test waits on the height, and '8' stops
		// it with vertical speed 0.
		Game.await("climb", () -> player.getY() < 160);
		Game.press('8');
		assertEquals("down stops the climb", 0, player.velocityY);
		Game.press('4');
		// '4' puts the helicopter in state 5, in which it moves by itself toward smaller x, so the
		// wait is on x falling below 1600.
		assertEquals(5, player.state);
		Game.await("forward flight", () -> player.getX() < 1600);
		Game.press(Game.RIGHT);
		assertEquals(1, player.state);
		assertEquals(0, player.velocityX);
		Game.press('5');
		boolean fired = false;
		for (Bullet bullet : Bullet.pool) {
			// A kind 0 bullet moving at -12000 on x is the helicopter's shot fired toward smaller
			// x.
			fired |= bullet.active && bullet.kind == 0 && bullet.velocityX == -12000;
		}
		assertTrue("fires ahead from the side view", fired);
		Game.press('3');
		Game.await("turn to the front view", () -> player.state == 0);
		Game.press('1');
		Game.await("turn back to the side view", () -> player.state == 1);
	}

	@Test
	public void aShotHouseLetsOutAHostageWhoIsFlownToTheBase() {
		Level level = Game.startLevel(false);
		// Pauses the canvas, so from here on only the calls below move this level.
		Game.press(Game.SOFT_RIGHT);
		Player player = level.player;
		// One tick with UP starts the climb, four ticks let it rise, and one with DOWN stops it at
		// y 157.
		Game.tick(level, Game.B_UP, 1);
		Game.tick(level, 0, 4);
		Game.tick(level, Game.B_DOWN, 1);
		assertEquals("hovers above the radar, level with the houses", 157, player.getY());
		Item house = Item.items[5];
		// Four shots, each followed by a tick with no key; RulesTest shows a house falls on its
		// fourth hit, and the bullets may need up to 40 more ticks to reach it.
		for (int i = 0; i < 4; i++) {
			Game.tick(level, Game.B_FIRE, 1);
			Game.tick(level, 0, 1);
		}
		Game.tickUntil(level, 40, () -> house.collected);
		Mole hostage = Mole.moles[0];
		// The tick the house fell in plus these 28 make 2.9 s, so the hostage is not out yet; the
		// next tick reaches 3.0 s and releases it at the house's x.
		Game.tick(level, 0, 28);
		assertFalse("3 s after the house falls, counting the tick it fell in", hostage.active);
		Game.tick(level, 0, 1);
		assertTrue(hostage.active);
		assertEquals(house.getX(), hostage.getX());

		// LEFT starts forward flight toward the hostage, RIGHT stops it within 30 px, and DOWN
		// descends until grounded, where the hostage can board.
		Game.tick(level, Game.B_LEFT, 1);
		Game.tickUntil(level, 100, () -> player.getX() < hostage.getX() + 30);
		Game.tick(level, Game.B_RIGHT, 1);
		Game.tick(level, Game.B_DOWN, 1);
		Game.tickUntil(level, 20, () -> player.grounded);
		Game.tickUntil(level, 100, () -> Mole.caughtCount == 1);

		// Climbs, stops, flies the other way past x 1660, stops, and lands near the base, where
		// the hostage leaves.
		Game.tick(level, Game.B_UP, 1);
		Game.tick(level, 0, 3);
		Game.tick(level, Game.B_DOWN, 1);
		Game.tick(level, Game.B_RIGHT, 1);
		Game.tickUntil(level, 100, () -> player.getX() > 1660);
		Game.tick(level, Game.B_LEFT, 1);
		// Set to 70 so the unloading's 10 health shows as 80; the score likewise goes from 0 to
		// 10.
		Player.health = 70;
		Game.tick(level, Game.B_DOWN, 1);
		Game.tickUntil(level, 20, () -> player.grounded);
		Game.tickUntil(level, 100, () -> Mole.aliveCount == 2);
		assertEquals(0, Mole.caughtCount);
		assertEquals(80, Player.health);
		assertEquals(10, Level.score);
		Game.press(Game.SOFT_RIGHT);
		// The second SOFT_RIGHT resumes the canvas so the next test starts from a running game.
		assertFalse(Game.paused());
	}

	@Test
	public void missionThreeTanksFireAndTurnAndBalloonsHurt() throws Exception {
		RescueCanvas.maxMissionReached = 2;
		briefing(2);
		Game.press(Game.SELECT);
		Game.await("running level", () -> Game.phase() >= 60);
		Level level = Game.level();
		Game.press(Game.SOFT_RIGHT);
		// Reloads mission index 2 while paused, so the tank's timers count only this test's ticks,
		// not frames the canvas ran before the pause.
		level.load(2);
		Cannon tank = Cannon.pool[0];
		assertTrue(tank.active);
		// 16 ticks are 1.6 s, past the first shot at 1.5 s; 16 plus 64 make 8.0 s with the tank
		// not yet turned, and the 81st tick turns it.
		Game.tick(level, 0, 16);
		boolean fired = false;
		for (Bullet bullet : Bullet.pool) {
			fired |= bullet.active && bullet.kind == 2;
		}
		assertTrue("a shot after 1.5 s", fired);
		Game.tick(level, 0, 64);
		assertFalse(tank.flipped);
		Game.tick(level, 0, 1);
		assertTrue("turned after 8 s", tank.flipped);

		// Element 1 of Enemy's private array is the balloon of this mission.
		Enemy balloon = ((Enemy[]) Game.get(Enemy.class, null, "enemies"))[1];
		level.player.setPosition(balloon.getX(), balloon.getY());
		Game.tick(level, 0, 3);
		// After three ticks on the balloon health is 40, yet the alarm stays off until the
		// following tick: it lags the damage by one tick.
		assertEquals(40, Player.health);
		assertEquals(210, balloon.hitPoints);
		assertFalse(level.camera.alarmActive);
		Game.tick(level, 0, 1);
		assertTrue("alarm below 50", level.camera.alarmActive);
		Game.press(Game.SOFT_RIGHT);
	}

	@Test
	public void hudShowsTimeAndHostagesAboardAndLeft() {
		Level level = Game.startLevel(false);
		Game.press(Game.SOFT_RIGHT);
		level.load(0);
		// 1249 ticks are 124.9 s, and the recorded tick below brings the clock to 125.0 s, 02:05.
		Game.tick(level, 0, 1249);
		Game.Recorder screen = new Game.Recorder();
		level.tick(screen, 0, 100);
		int[] digitYs = new int[4];
		int n = 0;
		boolean pulse = false;
		for (Object[] call : screen.images) {
			if (call[0] == Camera.digitImage) {
				// digitYs has room for four digits, one per digit drawn from digitImage, in
				// drawing order.
				digitYs[n++] = (Integer) call[2];
			}
			// The hostage icon pulses when one of its frames is drawn at x 118.
			pulse |= Arrays.asList(Camera.iconFrames).contains(call[0]) && (Integer) call[1] == 118;
		}
		// Digit d is drawn from the strip at y 37 minus 5 times d, so 0, 2, 0, 5 give 37, 27, 37,
		// 12.
		assertEquals("02:05 as strip offsets", Arrays.toString(new int[] { 37, 27, 37, 12 }), Arrays.toString(digitYs));
		assertTrue(pulse);
		assertTrue(screen.strings.containsAll(Arrays.asList("0", ":", "3")));
		Game.press(Game.SOFT_RIGHT);
	}

	@Test
	public void rescuingEveryoneCompletesTheMissionAndOpensTheNext() {
		// Completing mission 1 must raise the furthest mission from 0 to 1.
		RescueCanvas.maxMissionReached = 0;
		Game.startLevel(false);
		Game.rescueEveryone();
		Game.await("mission done", () -> Game.state() == 7);
		assertTrue(Game.shown().contains("任务完成"));
		assertEquals(1, RescueCanvas.maxMissionReached);
		// SOFT_LEFT opens the pause menu, state 12, and SELECT on its first entry returns to the
		// mission-done screen.
		Game.press(Game.SOFT_LEFT);
		assertEquals(12, Game.state());
		Game.press(Game.SELECT);
		assertEquals(7, Game.state());
		// Opens settings from the pause menu, backs out, which leaves the pause menu's cursor on
		// settings, and UP then SELECT picks its first entry.
		Game.press(Game.SOFT_LEFT);
		Game.press(Game.DOWN);
		Game.press(Game.SELECT);
		Game.press(Game.SOFT_RIGHT);
		Game.press(Game.UP);
		Game.press(Game.SELECT);
		assertEquals("continue after settings returns to the mission-done screen", 7, Game.state());
		// SOFT_RIGHT goes on to the next mission's briefing.
		Game.press(Game.SOFT_RIGHT);
		Game.await("next briefing", () -> Game.state() == 5 && Game.phase() > 0);
		assertTrue(Game.shown().contains("任务 2"));
	}

	@Test
	public void landingWhileFlyingForwardCrashesIntoGameOver() {
		Game.startLevel(false);
		// The helicopter starts on the ground, so '4' starts forward flight there and crashes at
		// once.
		Game.press('4');
		Game.await("crash", () -> Player.health <= 0);
		Game.await("game over", () -> Game.state() == 6);
		assertTrue(Game.shown().contains("游戏结束"));
		// '0' leaves the game-over screen for the main menu.
		Game.press('0');
		assertEquals(1, Game.state());
	}

	@Test
	public void fourMinutesEndInTimeUpThenTheMenu() {
		Level level = Game.startLevel(false);
		Game.press(Game.SOFT_RIGHT);
		// Time runs out only once elapsed time passes 240000 ms, and ticks come 100 ms at a time,
		// so it ends within one tick past four minutes; frames the canvas ran before the pause
		// count too, so the exact tick is not fixed.
		Game.tickUntil(level, 2500, () -> Level.timeUp);
		assertTrue(level.camera.elapsedTime > 240000 && level.camera.elapsedTime <= 240100);
		// Resuming lets the canvas show the time-up screen, state 8, which goes back to the menu
		// by itself after 3 s.
		Game.press(Game.SOFT_RIGHT);
		assertEquals(8, Game.state());
		assertTrue(Game.shown().contains("时间结束"));
		Game.await("back to the menu after 3 s", () -> Game.state() == 1);
	}

	@Test
	public void theTenthMissionEndsInVictory() {
		RescueCanvas.maxMissionReached = 9;
		// Nine pages from the first briefing reach mission index 9, the tenth mission.
		briefing(9);
		assertTrue(Game.shown().contains("任务 10"));
		Game.press(Game.SELECT);
		Game.await("running level", () -> Game.phase() >= 60);
		Game.rescueEveryone();
		Game.await("victory", () -> Game.state() == 20);
		assertTrue(Game.shown().contains("胜利"));
	}

	@Test
	public void survivalDoesNotPageAndItsResultEntersTheRanking() {
		// The top three scores are set and the rest are 0, so a positive survival score goes in
		// fourth.
		RescueCanvas.highScores = new int[] { 9, 7, 4, 0, 0, 0 };
		Game.press(Game.SELECT);
		Game.press(Game.DOWN);
		Game.press(Game.SELECT);
		Game.await("briefing", () -> Game.phase() > 0 && Game.phase() < 50);
		assertEquals(4, Game.state());
		assertTrue(Game.shown().contains("生存模式"));
		// RIGHT does not page here: the survival level stays at index 10.
		Game.press(Game.RIGHT);
		assertEquals(10, Game.missionIndex());
		Game.press(Game.SELECT);
		Game.await("running level", () -> Game.phase() >= 60);
		Level level = Game.level();
		Game.press(Game.SOFT_RIGHT);
		// 50 ticks are 5 s, one survival stage, and two ticks of LEFT then start forward flight on
		// the ground, which crashes and ends the run.
		Game.tick(level, 0, 50);
		Game.tick(level, Game.B_LEFT, 2);
		Game.press(Game.SOFT_RIGHT);
		Game.await("game over", () -> Game.state() == 6);
		int score = level.getScore();
		assertTrue("five-second stages count", score > 0);
		// The fourth place is where the new score must land, so 0 < score <= 4.
		assertEquals(Arrays.toString(new int[] { 9, 7, 4, score, 0 }),
				Arrays.toString(Arrays.copyOf(RescueCanvas.highScores, 5)));
	}

	@Test
	public void pauseHoldsTheLevelAndItsMenuResumesIt() throws Exception {
		Level level = Game.startLevel(false);
		Game.press(Game.SOFT_RIGHT);
		assertTrue(Game.paused());
		int time = level.camera.elapsedTime;
		Thread.sleep(300);
		// Paused, elapsed time does not move across 300 ms.
		assertEquals(time, level.camera.elapsedTime);
		Game.press(Game.SOFT_RIGHT);
		Game.await("time runs again", () -> level.camera.elapsedTime > time);

		// Showing another screen hides the canvas, which pauses itself; calling startApp, as on
		// resume, unpauses it.
		Display.getDisplay(PNMidlet.instance).setCurrent(new Form("call"));
		Game.await("a hidden canvas to pause", Game::paused);
		PNMidlet.instance.startApp();
		assertFalse(Game.paused());

		// The pause menu's entries: 1 opens settings and 2 opens help, and both return to the
		// pause menu, state 12.
		Game.press(Game.SOFT_LEFT);
		assertEquals(12, Game.state());
		Game.press(Game.DOWN);
		Game.press(Game.SELECT);
		assertEquals(11, Game.state());
		Game.press(Game.SOFT_RIGHT);
		assertEquals("settings return to the pause menu", 12, Game.state());
		Game.press(Game.DOWN);
		Game.press(Game.SELECT);
		Game.press(Game.SOFT_RIGHT);
		assertEquals("help returns to the pause menu", 12, Game.state());
		// UP twice returns to entry 0, which resumes the same Level object, not a fresh one.
		Game.press(Game.UP);
		Game.press(Game.UP);
		int before = level.camera.elapsedTime;
		Game.press(Game.SELECT);
		assertEquals(5, Game.state());
		assertTrue(Game.phase() >= 60);
		assertSame(level, Game.level());
		Game.await("the same level goes on", () -> level.camera.elapsedTime > before);
		// From the pause menu, entry 3 leaves for the main menu.
		Game.press(Game.SOFT_LEFT);
		Game.press(Game.DOWN);
		Game.press(Game.DOWN);
		Game.press(Game.DOWN);
		Game.press(Game.SELECT);
		assertEquals(1, Game.state());
	}
}
