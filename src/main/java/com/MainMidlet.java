/*
 * Registers the running MIDlet in a static field and puts one shared splash canvas on screen at
 * construction. The lifecycle callbacks do nothing. exit() asks the platform to destroy the
 * MIDlet, then clears that field.
 */
package com;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/* Java MIDlet class */
public class MainMidlet extends MIDlet {

	/* MidLet instance */
	public static MainMidlet instance = null;

	/* Splash screen */
	public static SplashCanvas splashCanvas = null;

	/**
	 * Constructor
	 */
	public MainMidlet() {
		super();
		MainMidlet.instance = this;
		// The splash canvas sets this field back to null when it starts the game canvas.
		if (MainMidlet.splashCanvas == null) {
			MainMidlet.splashCanvas = new SplashCanvas();
			Display.getDisplay(this).setCurrent(MainMidlet.splashCanvas);
		}
	}

	public final void startApp() {
	}

	public final void pauseApp() {
	}

	public final void destroyApp(boolean unconditional) {
	}

	/**
	 * Notify destroyed
	 */
	public static final void exit() {
		MainMidlet.instance.notifyDestroyed();
		MainMidlet.instance = null;
	}
}
