/*
 * Tests the launch sequence and every menu through the live canvas, one key press at a time. The
 * class launches once, recording each screen state seen on the way to the main menu, and every
 * test then starts from the main menu through Game.resetToMenu. Screen states and cursor positions
 * are asserted as the numbers the canvas keeps: 1 is the main menu, whose entries run 0 to 5.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 1 to 3 and 12 to 15: the launch behind the check and the menus, driven by keys. */
public class MenusTest {
	/**
	 * Each state is added only when it differs from the last one added, so it records the order of
	 * screens, not how long each lasted; a state that comes and goes between two 10 ms polls would
	 * be missed.
	 */
	static final List<Integer> seen = new ArrayList<Integer>();
	static Object soundOnTitle; // nothing else plays before the menu

	@BeforeClass
	public static void launch() {
		Game.launch(true);
		Game.await("main menu", () -> {
			int state = Game.state();
			if (seen.isEmpty() || seen.get(seen.size() - 1) != state) {
				seen.add(state);
			}
			return state == 1;
		});
		// Read as soon as the menu appears, so it holds the clip the title started.
		soundOnTitle = Game.get(SoundPlayer.class, null, "current");
	}

	@Before
	public void toMenu() {
		Game.resetToMenu();
	}

	static Object clip(int index) {
		// assertSame on these compares the very clip object, so a clip is recognised by identity.
		return ((Object[]) Game.get(SoundPlayer.class, null, "clips"))[index];
	}

	@Test
	public void launchShowsBothLogosThenTheTitleWithItsSoundThenTheMenu() {
		// Two logo states, 17 and 18, then the title at 0 and the menu at 1.
		assertEquals(Arrays.asList(17, 18, 0, 1), seen);
		assertSame(clip(0), soundOnTitle);
	}

	@Test
	public void mainMenuWrapsWithItsSoundAndOpensModeSelect() {
		// UP from the first entry wraps to entry 5 and DOWN from there wraps back to 0, so the
		// menu has six entries.
		Game.press(Game.UP);
		assertEquals(5, Game.phase());
		assertSame(clip(4), Game.get(SoundPlayer.class, null, "current"));
		Game.press(Game.DOWN);
		assertEquals(0, Game.phase());
		// The character '5' acts as SELECT here and opens mode select, state 10.
		Game.press('5');
		assertEquals(10, Game.state());
		Game.press(Game.DOWN);
		// Two DOWNs come back to 0, so mode select has two entries.
		Game.press(Game.DOWN);
		assertEquals("mode select wraps too", 0, Game.phase());
		Game.press(Game.SOFT_RIGHT);
		assertEquals(1, Game.state());
	}

	@Test
	public void soundSettingsTurnSoundOffAndOnAndReturnToTheMenu() {
		Game.press(Game.DOWN);
		Game.press(Game.SELECT);
		assertEquals(11, Game.state());
		assertEquals("the cursor starts on the current choice", 0, Game.phase());
		Game.press(Game.DOWN);
		// Choosing the second entry turns sound off and returns to the main menu with the cursor
		// kept on settings, entry 1.
		Game.press(Game.SELECT);
		assertFalse(SoundPlayer.enabled);
		assertEquals(1, Game.state());
		assertEquals(1, Game.phase());
		// Reopening settings puts the cursor on the off choice, 1, so UP then SELECT turns sound
		// back on.
		Game.press(Game.SELECT);
		assertEquals(1, Game.phase());
		Game.press(Game.UP);
		Game.press(Game.SELECT);
		assertTrue(SoundPlayer.enabled);
		assertEquals(1, Game.state());
	}

	@Test
	public void helpPagesThroughItsFourPagesAndReturnsToItsOpener() {
		Game.press(Game.DOWN);
		Game.press(Game.DOWN);
		Game.press(Game.SELECT);
		assertEquals(2, Game.state());
		Game.press(Game.SELECT);
		assertEquals(13, Game.state());
		Game.press(Game.DOWN);
		// A second DOWN on the last page leaves it there: paging stops at the end instead of
		// wrapping.
		Game.press(Game.DOWN);
		assertEquals("the story has two pages", 1, PNMidlet.core.scrollPage);
		Game.press(Game.UP);
		assertEquals(0, PNMidlet.core.scrollPage);
		Game.press(Game.SOFT_RIGHT);
		assertEquals(2, Game.state());
		Game.press(Game.DOWN);
		Game.press(Game.SELECT);
		assertEquals(14, Game.state());
		// Nine DOWNs for eight pages, so the last one shows paging held at page index 7.
		for (int i = 0; i < 9; i++) {
			Game.press(Game.DOWN);
		}
		assertEquals("the rules have eight pages", 7, PNMidlet.core.scrollPage);
		assertTrue(Game.shown().contains("8/8"));
		// Leaving a page returns to the help menu with the cursor still on the entry that opened
		// it.
		Game.press(Game.SOFT_RIGHT);
		assertEquals(1, Game.phase());
		Game.press(Game.DOWN);
		Game.press(Game.SELECT);
		assertEquals(15, Game.state());
		Game.press(Game.SOFT_RIGHT);
		Game.press(Game.DOWN);
		Game.press(Game.SELECT);
		assertEquals(16, Game.state());
		Game.press(Game.SOFT_RIGHT);
		assertEquals(2, Game.state());
		Game.press(Game.SOFT_RIGHT);
		assertEquals(1, Game.state());
		// Leaving help puts the main menu's cursor back on help, entry 2.
		assertEquals(2, Game.phase());
	}

	@Test
	public void rankingShowsTheFiveBestTimesTen() {
		// Six scores, and the sixth, 9, is not among the five drawn; each drawn value is the score
		// times ten.
		RescueCanvas.highScores = new int[] { 5, 4, 3, 2, 1, 9 };
		for (int i = 0; i < 3; i++) {
			Game.press(Game.DOWN);
		}
		Game.press(Game.SELECT);
		assertEquals(9, Game.state());
		List<String> shown = Game.shown();
		assertTrue(shown.containsAll(Arrays.asList("50", "40", "30", "20", "10")));
		assertFalse(shown.contains("90"));
		Game.press(Game.SOFT_RIGHT);
		assertEquals(1, Game.state());
		assertEquals(3, Game.phase());
	}

	@Test
	public void aboutPageShowsThePublisherAndReturns() {
		for (int i = 0; i < 4; i++) {
			Game.press(Game.DOWN);
		}
		// At entry 4 SOFT_LEFT, not SELECT, opens the about page, state 3.
		Game.press(Game.SOFT_LEFT);
		assertEquals(3, Game.state());
		assertTrue(Game.shown().contains("www.publisher.example"));
		Game.press(Game.SOFT_RIGHT);
		assertEquals(1, Game.state());
		assertEquals(4, Game.phase());
	}
}
