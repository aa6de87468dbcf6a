// Stand-in for the vendor's launch-billing library, which no registry serves. Billing is not
// rebuilt: the check answers unpaid, so the MIDlet closes at its launch check as it does for an
// unpaid user. Only a test's own call to setPaidForTest makes it answer paid.
package com.sincetimes.billing.midp;

import javax.microedition.midlet.MIDlet;

public class TrialOnLaunches {
	private static boolean paid = false;

	public static void setPaidForTest(boolean value) {
		paid = value;
	}

	public static boolean checkOnLaunchesBilling(MIDlet midlet) {
		return paid;
	}
}
