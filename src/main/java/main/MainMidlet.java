/*
 * MIDlet entry point that builds the display, the game canvas, a menu screen and a pause canvas up
 * front, then on each start shows either the menu or the pause canvas. The showMenu flag starts
 * true; once GameApp's hideNotify calls disableMenu, every later start shows the pause canvas
 * instead.
 */
package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameApp;
import unnamed.GameCanvas;
import unnamed.PauseCanvas;

public class MainMidlet extends MIDlet {
    private boolean showMenu = true;
    private PauseCanvas pauseCanvas;
    private GameCanvas menuScreen;
    public Display display;
    public GameApp app;

    public MainMidlet() {
        this.display = Display.getDisplay(this);
        this.app = new GameApp(this);
        this.menuScreen = new GameCanvas(this);
        this.pauseCanvas = new PauseCanvas(this);
    }

    @Override
    protected void destroyApp(boolean unconditional) {
    }

    @Override
    protected void pauseApp() {
    }

    @Override
    protected void startApp() {
        if (this.showMenu) {
            this.display.setCurrent(this.menuScreen);
        } else {
            this.display.setCurrent(this.pauseCanvas);
        }
    }

    public final void disableMenu(boolean bIsRunning) {
        this.showMenu = false;
    }

    public final PauseCanvas getPauseCanvas() {
        return this.pauseCanvas;
    }
}
