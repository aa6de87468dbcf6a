/*
 * Launches unpaid and, 2.5 s later, expects the MIDlet's context gone and the screen still at
 * state 17, the first one a paid launch shows.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 1, unpaid: the launch check refuses and the MIDlet closes before its logos run. */
public class LaunchTest {
	@Test
	public void unpaidLaunchClosesAtTheCheck() throws Exception {
		Game.launch(false);
		Thread.sleep(2500);
		assertNull("the MIDlet's context is gone", MIDletBridge.getMIDletContext(PNMidlet.instance));
		assertEquals("the first logo never gives way", 17, Game.state());
	}
}
