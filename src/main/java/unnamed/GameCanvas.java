/*
 * A full-screen canvas that drives the menu. The constructor starts a thread that, about every 20
 * ms and without end, requests a repaint and waits for it. The MenuScene is built lazily on the
 * first paint, so key presses before then are dropped. After that, paint and keyPressed both
 * forward to the scene. Sound and music flags are switched off at construction.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import main.MainMidlet;

public final class GameCanvas extends Canvas implements Runnable {

    private MainMidlet midlet;
    private MenuScene scene;
    private Thread thread;
    private GameApp menu;

    public GameCanvas(MainMidlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        thread = new Thread(this);
        thread.start();
        menu = midlet.app;
        MenuScene.soundEnabled = false;
        MenuScene.musicEnabled = false;
    }

    public final void keyPressed(int keyCode) {
        if (scene != null) {
            scene.keyPressed(keyCode);
        }
    }

    public final void keyReleased(int keyCode) {
        
    }

    public final void paint(Graphics g) {
        if (scene == null) {
            scene = new MenuScene(midlet, menu, menu.music, -6, -7, GameFonts.screenWidth, GameFonts.screenHeight, "audio/midi");
        }
        scene.paint(g);
    }

    public final void run() {
        while (true) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            repaint();
            // serviceRepaints blocks until the pending paint has run, so at most one paint is
            // queued per loop.
            serviceRepaints();
        }
    }
}
