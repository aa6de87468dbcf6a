import com.sincetimes.billing.midp.TrialOnLaunches;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

// Main MIDlet class of the game
public class PNMidlet extends MIDlet {
	// Singleton reference to the main MIDlet instance
	static PNMidlet instance;

	// Singleton reference to the game core
	static RescueCanvas core;

	// Flag indicating if the MAS trial has started
	private static boolean isMasTrialStarted = false;

	/** Initializes the MIDlet and audio player. */
	public PNMidlet() {
		instance = this;
		core = new RescueCanvas();

		// Initialize sound
		SoundPlayer.getInstance();
	}

	/**
	 * Handles MIDlet startup, including trial checks and game start.
	 *
	 * @throws MIDletStateChangeException if the MIDlet cannot start.
	 */
	protected void startApp() throws MIDletStateChangeException {
		// isMasTrialStarted is static, so the billing check runs only on the first startApp. Later
		// calls, such as a resume after a pause, go straight to startGame.
		if (!isMasTrialStarted) {
			// Run the launch billing check
			if (TrialOnLaunches.checkOnLaunchesBilling(this)) {
				isMasTrialStarted = true;
			} else {
				// Check failed - destroy the MIDlet
				notifyDestroyed();
				// Returning here keeps startGame from running once the MIDlet has asked to be
				// destroyed.
				return;
			}
		}
		startGame();
	}

	/**
	 * Called by the framework to pause the MIDlet.
	 */
	public final void pauseApp() {
	}

	/**
	 * Called by the framework to destroy the MIDlet.
	 *
	 * @param unconditional true if destruction is unconditional
	 */
	public final void destroyApp(boolean unconditional) {
		core.releaseSound();
		notifyDestroyed();
	}

	/**
	 * Starts the game by refreshing the core.
	 */
	public final void startGame() {
		core.refresh();
	}
}
