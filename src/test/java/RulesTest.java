/*
 * Checks the game rules underneath the play tests on a Level created apart from the one on screen,
 * with every step a direct call to Level.tick, 100 ms a call, or to a static method of the game.
 * The MIDlet is launched once so that assets and the record store exist, and each test starts by
 * loading a mission, which rewinds the Level's state. Heights, positions and counts asserted here
 * are the exact values the tick sequence gives.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Method;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules that the jobs rest on, on a Level of the running MIDlet's own classes. */
public class RulesTest {
	static Level level;

	@BeforeClass
	public static void loadAssets() {
		Game.launchToMenu();
		// A Level of its own, not shown on the canvas; loadNextAsset is called until it returns 10
		// or more, with nothing to do between calls.
		level = new Level();
		while (level.loadNextAsset() < 10) {
		}
	}

	/**
	 * The first active bullet of the kind in the shared pool, or null when none is active.
	 */
	static Bullet activeBullet(int kind) {
		for (Bullet bullet : Bullet.pool) {
			if (bullet.active && bullet.kind == kind) {
				return bullet;
			}
		}
		return null;
	}

	@Test
	public void groundContactCrashesOnlyWhileMovingOrTurning() {
		level.load(0);
		Player player = level.player;
		// A loaded level starts on the ground; three ticks with no key leave full health, 100.
		Game.tick(level, 0, 3);
		assertTrue(player.grounded);
		assertEquals("hovering on the ground is safe", 100, Player.health);
		// B_3 turns the helicopter, and turning while grounded drops health to 0.
		Game.tick(level, Game.B_3, 1);
		Game.tick(level, 0, 1);
		assertEquals("turning on the ground crashes", 0, Player.health);

		level.load(0);
		// One UP tick starts a climb that runs alone; after 30 ticks it stops at y 75.
		Game.tick(level, Game.B_UP, 1);
		Game.tick(level, 0, 30);
		assertEquals("the climb stops at the top", 75, level.player.getY());
		Game.tick(level, Game.B_DOWN, 1);
		// B_3 in the air turns to the front view, state 0, within three ticks; landing in it keeps
		// health at 100.
		Game.tick(level, Game.B_3, 1);
		Game.tick(level, 0, 3);
		assertEquals(0, level.player.state);
		Game.tick(level, Game.B_DOWN, 1);
		Game.tickUntil(level, 40, () -> level.player.grounded);
		assertEquals("landing in the front view is safe", 100, Player.health);

		level.load(0);
		Game.tick(level, Game.B_UP, 1);
		Game.tick(level, Game.B_LEFT, 1);
		// Moving forward when the ground is reached crashes at y 188 and zeroes the forward speed.
		Game.tick(level, Game.B_DOWN, 2);
		Game.tickUntil(level, 40, () -> Player.health <= 0);
		assertEquals("moving forward into the ground crashes", 188, level.player.getY());
		assertEquals(0, level.player.velocityX);
	}

	@Test
	public void fireFollowsTheHelicoptersState() {
		level.load(0);
		Game.tick(level, Game.B_UP, 1);
		Game.tick(level, 0, 5);
		Game.tick(level, Game.B_DOWN, 1);
		Game.tick(level, Game.B_FIRE, 1);
		Bullet side = activeBullet(0);
		assertEquals(-12000, side.velocityX);
		assertEquals(0, side.velocityY);
		// Each shot is made inactive before the next so that activeBullet finds the new one.
		side.active = false;
		Game.tick(level, Game.B_LEFT, 1);
		Game.tick(level, Game.B_FIRE, 1);
		Bullet forward = activeBullet(0);
		assertEquals("forward flight fires ahead and down", -12000, forward.velocityX);
		assertEquals(12000, forward.velocityY);
		forward.active = false;
		Game.tick(level, Game.B_RIGHT, 1);
		Game.tick(level, Game.B_3, 1);
		Game.tick(level, 0, 3);
		Game.tick(level, Game.B_FIRE, 1);
		Bullet front = activeBullet(0);
		assertEquals("the front view fires straight down", 0, front.velocityX);
		assertEquals(12000, front.velocityY);
	}

	@Test
	public void hostagesBoardALandedHelicopterAndLeaveOnlyAtTheBase() {
		level.load(0);
		Player player = level.player;
		Mole hostage = Mole.moles[0];
		// Puts a hostage at x 1630; it goes into moles[0], the one the asserts follow.
		Mole.spawnMole(1630);
		// At y 150 the helicopter is in the air, and 20 ticks near the hostage board no one.
		player.setPosition(1640, 150);
		Game.tick(level, 0, 20);
		assertEquals("a flying helicopter is ignored", 0, Mole.caughtCount);
		// y 188 is the ground, as the crash test shows, so here the hostage walks over and boards.
		player.setPosition(1600, 188);
		Game.tickUntil(level, 40, () -> Mole.caughtCount == 1);
		assertTrue(Math.abs(hostage.getX() - player.getX()) < 5);
		assertEquals("boarding 72 px from the base unloads nothing", 1, Mole.caughtCount);
		Game.tick(level, 0, 10);
		assertEquals(1, Mole.caughtCount);
		// At 95 the unloading's health is not added at all, since 105 would pass 100; the score
		// still rises by 10.
		Player.health = 95;
		player.setPosition(1640, 188);
		Game.tickUntil(level, 40, () -> Mole.aliveCount == 2);
		assertEquals(0, Mole.caughtCount);
		assertEquals("health only grows up to 100", 95, Player.health);
		assertEquals(10, Level.score);
		assertTrue(hostage.getX() < 1624);
	}

	@Test
	public void housesFallOnTheFourthHitAndTypesZeroSevenEightHoldNoHostage() {
		// Mission index 1 has a type 6 house first and a type 8 one fifth.
		level.load(1);
		Item hut = Item.items[0];
		Item bunker = Item.items[4];
		assertEquals(6, hut.type);
		assertEquals(8, bunker.type);
		for (Item house : new Item[] { hut, bunker }) {
			// A 1 by 1 sprite at the house's position hits it on every check: three leave it
			// standing, the fourth makes it fall and shows its collected frame.
			Sprite shot = new Sprite(house.getX(), house.getY(), 1, 1);
			for (int i = 0; i < 3; i++) {
				Item.checkItems(shot);
			}
			assertFalse(house.collected);
			Item.checkItems(shot);
			assertTrue(house.collected);
			assertSame(Item.collectedFrames[house.type], house.image);
		}
		// 3000 ms after falling, the type 6 house lets out a hostage at its x; a further 3000 ms
		// bring no second one, since type 8 holds none.
		Item.updateItems(3000);
		assertTrue(Mole.moles[0].active);
		assertEquals(hut.getX(), Mole.moles[0].getX());
		Item.updateItems(3000);
		assertFalse("one hostage a house", Mole.moles[1].active);
	}

	@Test
	public void balloonsBobBetween75And158AndDieOnTheTenthHit() throws Exception {
		Enemy.createEnemies(new int[] { 500, 88 });
		Enemy balloon = ((Enemy[]) Game.get(Enemy.class, null, "enemies"))[0];
		int top = 200, bottom = 0;
		// 400 updates of 100 ms are 40 s, long enough to find both ends of the bob: y 75 at the
		// top and 158 at the bottom.
		for (int i = 0; i < 400; i++) {
			balloon.update(100);
			top = Math.min(top, balloon.getY());
			bottom = Math.max(bottom, balloon.getY());
		}
		assertEquals(75, top);
		assertEquals(158, bottom);
		Sprite shot = new Sprite(balloon.getX(), balloon.getY(), 1, 1);
		for (int i = 0; i < 9; i++) {
			// Each of the first nine hits counts; the tenth kills, and a dead balloon counts no
			// more hits.
			assertTrue(Enemy.checkEnemyHit(shot));
		}
		assertFalse(balloon.dead);
		assertTrue(Enemy.checkEnemyHit(shot));
		assertTrue(balloon.dead);
		assertFalse(Enemy.checkEnemyHit(shot));
	}

	@Test
	public void shotsAndRammingCost20AndTheAlarmStartsBelow50() {
		level.load(2);
		Player player = level.player;
		// A kind 1 shot spawned 5 px above the helicopter hits on the next tick, costing 20 health
		// and leaving the pool with no kind 1 shot.
		Bullet.spawn(player.getX(), player.getY() - 5, 0, 0, 1);
		Game.tick(level, 0, 1);
		assertEquals(80, Player.health);
		assertEquals(null, activeBullet(1));
		Cannon tank = Cannon.pool[0];
		// Placing the helicopter 10 px above the tank rams it: another 20 health, and the tank is
		// gone.
		player.setPosition(tank.getX(), tank.getY() - 10);
		Game.tick(level, 0, 1);
		assertEquals(60, Player.health);
		assertFalse("a rammed tank is destroyed", tank.active);
		// The alarm needs health below 50: at 50 it stays off, at 49 it starts.
		Player.health = 50;
		Game.tick(level, 0, 1);
		assertFalse(level.camera.alarmActive);
		Player.health = 49;
		Game.tick(level, 0, 1);
		assertTrue(level.camera.alarmActive);
	}

	@Test
	public void machineGunFireCrossesFromMissionThreeOn() {
		level.load(1);
		// 171 ticks on mission index 1 bring no kind 3 bullet; on index 2, 161 ticks bring one
		// from the left edge at +8000, and on index 3, 302 ticks one from the right at -8000.
		Game.tick(level, 0, 171);
		assertEquals(null, activeBullet(3));
		level.load(2);
		Game.tick(level, 0, 161);
		Bullet burst = activeBullet(3);
		assertEquals("the first interval fires from the left edge", 8000, burst.velocityX);
		assertTrue(burst.getX() < 20);
		level.load(3);
		Game.tick(level, 0, 302);
		burst = activeBullet(3);
		assertEquals(-8000, burst.velocityX);
		assertTrue(burst.getX() > 1700);
	}

	@Test
	public void levelEndsOnHealthHostagesAndFourMinutes() {
		level.load(0);
		Player.health = 0;
		Game.tick(level, 0, 1);
		assertTrue(Level.levelLost);
		assertFalse(Level.levelWon || Level.timeUp);
		level.load(0);
		Mole.aliveCount = 0;
		Game.tick(level, 0, 1);
		assertTrue(Level.levelWon);
		level.load(0);
		// 239900 plus one 100 ms tick is 240000, still in time; the extra 1 ms tick reaches 240001
		// and sets timeUp.
		level.camera.elapsedTime = 239900;
		Game.tick(level, 0, 1);
		assertFalse("exactly four minutes is still in time", Level.timeUp);
		level.tick(new Game.Recorder(), 0, 1);
		assertTrue(Level.timeUp);
	}

	@Test
	public void anOldFiveIntRecordStillLoadsItsRanking() throws Exception {
		// Writes a record of only five ints, as the ranking alone, into the in-memory "game"
		// store.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (int score : new int[] { 8, 6, 4, 2, 1 }) {
			out.writeInt(score);
		}
		RecordStore store = RecordStore.openRecordStore("game", true);
		store.addRecord(bytes.toByteArray(), 0, bytes.size());
		store.closeRecordStore();
		// loadScores is private and static, so it is called by reflection on no instance.
		Method load = RescueCanvas.class.getDeclaredMethod("loadScores");
		load.setAccessible(true);
		load.invoke(null);
		assertEquals(Arrays.toString(new int[] { 8, 6, 4, 2, 1 }),
				Arrays.toString(Arrays.copyOf(RescueCanvas.highScores, 5)));
		// With no sixth int in the record, the furthest mission stays 0.
		assertEquals(0, RescueCanvas.maxMissionReached);
	}

	@Test
	public void aTapBetweenTwoFramesStillCountsOnce() throws Exception {
		Game.resetToMenu();
		// Press and release come with no wait, so both may fall between two frames; the tap must
		// still move the cursor once, and 300 ms later it must not have moved again.
		PNMidlet.core.keyPressed(Game.DOWN);
		PNMidlet.core.keyReleased(Game.DOWN);
		Game.await("the tap to move the cursor", () -> Game.phase() == 1);
		Thread.sleep(300);
		assertEquals(1, Game.phase());
	}
}
