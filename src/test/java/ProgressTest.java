/*
 * Checks that progress survives an exit and a relaunch within one test process. The live game is
 * driven to finish mission 1 and exit from the pause menu; the exit's record in the in-memory
 * "game" store is read back as ints, then the statics are reset to their defaults and
 * MicroEmulator starts the MIDlet again, which must load them from that record. A second exit from
 * the main menu must overwrite the record rather than add one.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

/** Job 16: exit writes the ranking and the furthest mission to "game", and a relaunch reads both. */
public class ProgressTest {
	/** Chooses the exit entry under the cursor; the run loop ends, saves and closes the MIDlet. */
	static void exitAndCheckRecord(int[] expected) throws Exception {
		// Held down instead of pressed and released through Game.press: the frame that reads the
		// key ends the run loop, state -1, so no later frame would see a release and that wait
		// would time out.
		PNMidlet.core.keyPressed(Game.SELECT);
		Game.await("the run loop to end", () -> Game.state() == -1);
		PNMidlet.core.keyReleased(Game.SELECT);
		Game.await("the MIDlet to close", () -> MIDletBridge.getMIDletContext(PNMidlet.instance) == null);
		RecordStore store = RecordStore.openRecordStore("game", false);
		assertEquals(1, store.getNumRecords());
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
		// The record holds only ints, so its length divided by 4 gives how many to read.
		int[] ints = new int[in.available() / 4];
		for (int i = 0; i < ints.length; i++) {
			ints[i] = in.readInt();
		}
		store.closeRecordStore();
		assertEquals(Arrays.toString(expected), Arrays.toString(ints));
	}

	@Test
	public void exitSavesProgressAndRankingForTheNextLaunch() throws Exception {
		Game.launchToMenu();
		RescueCanvas.highScores = new int[] { 9, 7, 4, 0, 0, 0 };
		Game.startLevel(false);
		Game.rescueEveryone();
		Game.await("mission done", () -> Game.state() == 7);
		Game.press(Game.SOFT_LEFT);
		// Four DOWNs from the pause menu's first entry reach its exit entry.
		for (int i = 0; i < 4; i++) {
			Game.press(Game.DOWN);
		}
		exitAndCheckRecord(new int[] { 9, 7, 4, 0, 0, 1 });

		// A new process would start with these at their defaults.
		RescueCanvas.highScores = new int[6];
		RescueCanvas.maxMissionReached = 0;
		Level.levelWon = false;
		((Common) Game.get(Common.class, null, "instance")).initMIDlet(true);
		Game.await("main menu of the next launch", () -> Game.state() == 1);
		assertEquals(1, RescueCanvas.maxMissionReached);
		assertEquals(Arrays.toString(new int[] { 9, 7, 4, 0, 0, 1 }), Arrays.toString(RescueCanvas.highScores));
		Game.press(Game.SELECT);
		Game.press(Game.SELECT);
		Game.await("briefing", () -> Game.phase() > 0 && Game.phase() < 50);
		Game.press(Game.RIGHT);
		assertEquals("pages on to mission 2", 1, Game.missionIndex());

		// Two SOFT_RIGHTs back out of the briefing and mode select to the main menu with its
		// cursor on entry 0; UP wraps to entry 5, the exit.
		Game.press(Game.SOFT_RIGHT);
		Game.press(Game.SOFT_RIGHT);
		RescueCanvas.highScores[0] = 12;
		Game.press(Game.UP);
		exitAndCheckRecord(new int[] { 12, 7, 4, 0, 0, 1 });
	}
}
