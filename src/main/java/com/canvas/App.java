package com.canvas;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

/**
 * The game's MIDlet: it creates the canvas once and shows it.
 */
public class App extends MIDlet {
    public static App instance;
    private GameCanvas canvas;

    protected void startApp() {
        instance = this;
        if (this.canvas == null) {
            this.canvas = new GameCanvas(this);
        }
        Display.getDisplay(this).setCurrent(this.canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
