/*
 * MIDlet entry point: on the first start it loads purchase state, shows a new GameCanvas and
 * starts its loop thread; destroyApp clears game, which ends that loop.
 */
package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class cMIDlet extends MIDlet {
	
	public static cMIDlet instance;
	public static GameCanvas game;
	
	protected void startApp() {
		instance = this;
		if (game == null) {
			PurchaseFlow.loadState();
			game = new GameCanvas();
			Display.getDisplay(this).setCurrent(game);
			new Thread(game).start();
		}
	}
	
	protected void pauseApp() {
	}
	
	protected void destroyApp(boolean unconditional) {
		game = null;
	}
}
