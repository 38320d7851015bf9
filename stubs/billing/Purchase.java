/*
 * Stand-in for the phone operator's billing service (outside code that can't be had here).
 * It bills nothing and answers unpaid, always; only a test's own call of answerPaid may change that.
 */
package billing;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

public final class Purchase {

	private static boolean paid = false;

	/** Test hook: makes the following purchases answer paid (or unpaid again). */
	public static void answerPaid(boolean answer) {
		paid = answer;
	}

	/** Asks the billing service for the purchase of goodsId at price; true when the player paid. */
	public static boolean buy(MIDlet midlet, Canvas canvas, String name, String goodsId, String orderId, int price) {
		return paid;
	}
}
