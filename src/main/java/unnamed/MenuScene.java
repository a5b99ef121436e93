/*
 * Shows a sound prompt and, once the yes or no key is pressed, hands the display to the game.
 * paint draws a black screen with the question and two answer labels, and keyPressed compares each
 * key code with the configured yes and no codes. Yes sets both static flags and starts music from
 * the resource path; either answer then shows the game canvas and starts its thread.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import main.MainMidlet;

/**
 * Opening prompt: asks whether to turn the sound on, then hands the display to the game.
 */
public final class MenuScene {

    /**
     * Only set to true here; choosing no leaves both at their default false.
     */
    public static boolean soundEnabled;
    public static boolean musicEnabled;

    private MainMidlet midlet;
    private GameApp app;
    private String music;
    private int yesKey;
    private int noKey;
    private int width;
    private int height;
    private String contentType;
    private Player player;

    public MenuScene(MainMidlet midlet, GameApp app, String music, int yesKey, int noKey, int width, int height, String contentType) {
        this.midlet = midlet;
        this.app = app;
        this.music = music;
        this.yesKey = yesKey;
        this.noKey = noKey;
        this.width = width;
        this.height = height;
        this.contentType = contentType;
    }

    public final void keyPressed(int keyCode) {
        if (keyCode == this.yesKey) {
            soundEnabled = true;
            musicEnabled = true;
            try {
                // A load or playback failure is only printed, so the game still starts with both
                // flags true.
                this.player = Manager.createPlayer(getClass().getResourceAsStream(this.music), this.contentType);
                this.player.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode != this.noKey) {
            // Any other key leaves the prompt showing.
            return;
        }
        this.midlet.display.setCurrent(this.app);
        this.app.gameThread.start();
    }

    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, this.width, this.height);
        g.setColor(0xFFFFFF);
        g.setFont(GameFonts.font);
        // With a width of 240, x is 120; the TOP anchor places the text just below the vertical
        // middle.
        g.drawString("是否开启声音", this.width >> 1, this.height >> 1, Graphics.TOP | Graphics.HCENTER);
        g.drawString("是", 0, this.height, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("否", this.width, this.height, Graphics.BOTTOM | Graphics.RIGHT);
    }
}
