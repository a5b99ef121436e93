/*
 * Full-screen canvas that owns the game loop and routes every input, paint, update and hide event
 * to the current Screen, starting with the title screen. A thread runs update, repaint and
 * serviceRepaints in a fixed-step loop. hideNotify and PauseCanvas toggle the updating flag to
 * pause and resume it. At construction it also reads the saved level from the record store, and it
 * can draw the scrolling help text.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import main.MainMidlet;

public final class GameApp extends Canvas implements Screen, Runnable {

    /**
     * Milliseconds spent in the last update, measured before repainting.
     */
    private long frameTime;
    private long frameStart;
    public Thread gameThread;

    public Screen currentScene;
    public MainMidlet midlet;

    /**
     * Cleared while the pause canvas is shown; update skips the scene while this is false.
     */
    private boolean updating = true;
    public int savedLevel = 0;
    public boolean exiting = false;
    private String helpText = "操作说明：\n数字键２，４，６，８：\n控制主角４方向行走。\n数字键５：普通轻攻击\n数字键１：重攻击\n孤月斩：５－５－５－５\n升龙斩：５－５－５－３\n升龙孤月斩：５－５－５－１－５－３\n左软键：选择\n右软键：返回\n";
    /**
     * Pixels the help text is shifted upward; 0 shows it from the top.
     */
    public int scrollY;
    // background music, played when the player turns the sound on
    public String music = "/music.mid";

    public GameApp(MainMidlet midlet) {
        this.midlet = midlet;
        // The thread is created here but not started; run only begins once start is called on it.
        this.gameThread = new Thread(this);
        setFullScreenMode(true);
        currentScene = createTitleScreen();
        loadProgress();
    }

    private boolean loadProgress() {
        RecordStore store = null;
        try {
            // Opens the store, creating it if needed. An empty store returns false and leaves
            // savedLevel at 0. The finally block closes the store on every path.
            store = RecordStore.openRecordStore("wokao", true);
            if (store.getNumRecords() == 0) {
                return false;
            }
            byte[] saveData = store.getRecord(1);
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(saveData));
            // Only the first int of record 1 is read, as the saved level.
            this.savedLevel = dis.readInt();
            dis.close();
            System.gc();
            return true;
        } catch (Exception e) {
            System.out.println("load save is Error:");
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final Screen createGameScreen() {
        GameScene ret = new GameScene(this);
        System.gc();
        return ret;
    }

    public final Screen createTitleScreen() {
        MainMenuScreen ret = new MainMenuScreen(this);
        System.gc();
        return ret;
    }

    public final void run() {
        while (true) {
            this.frameStart = System.currentTimeMillis();
            update();
            this.frameTime = System.currentTimeMillis() - this.frameStart;
            repaint();
            serviceRepaints();
            // Caps the loop at one step per 50 ms, about 20 per second. A 30 ms update sleeps 20
            // ms, while one of 50 ms or more does not sleep at all. Paint time is not counted.
            if (this.frameTime < 50) {
                long sleepTime = 50 - this.frameTime;
                try {
                    Thread.sleep(sleepTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void keyPressed(int key) {
        if (this.currentScene != null) {
            this.currentScene.keyPressed(key);
        }
    }

    @Override
    public final void keyReleased(int key) {
        if (this.currentScene != null) {
            this.currentScene.keyReleased(key);
        }
    }

    @Override
    public final void paint(Graphics g) {
        if (this.currentScene != null) {
            this.currentScene.paint(g);
        }
    }

    @Override
    public final void onHide() {
        if (this.currentScene != null) {
            this.currentScene.onHide();
        }
    }

    @Override
    public final void update() {
        // With updating false the scene is not advanced, but painting and input still reach it.
        if (this.currentScene != null && this.updating) {
            this.currentScene.update();
        }
    }

    // Draws the help text word-wrapped to a fixed-width box, scrolled by scrollY.
    public final void drawHelpText(Graphics graphics) {
        graphics.setColor(16777215);
        graphics.setClip(0, 0, 240, 300);
        int currentY = 5 - this.scrollY;
        int textBoxLeft = 5;
        int textBoxWidth = 230;
        String remainText = this.helpText;
        while (true) {
            Font f = graphics.getFont();
            int charCursorX = 0;
            // i ends as the length of the next line including a trailing newline, or as 0 when the
            // rest of the text fits without one, which ends the outer loop.
            int i = 0;
            // Find where the next line ends: after a newline, or before the char that overflows the box.
            while (true) {
                if (i >= remainText.length()) {
                    i = 0;
                    break;
                }
                char currentChar = remainText.charAt(i);
                if (currentChar == '\n') {
                    i++;
                    break;
                }
                charCursorX += f.charWidth(currentChar);
                // The overflowing char is left for the next line: with 12-px chars, 19 fit in 228
                // px and the 20th breaks the line at 240.
                if (charCursorX > textBoxWidth) {
                    break;
                }
                i++;
            }
            // i is also 0 when the first char alone is wider than the box; the remainder is then
            // drawn whole below.
            if (i == 0) {
                break;
            }
            // A newline that ends the line is consumed but left out of the drawn text.
            if (remainText.charAt(i - 1) == '\n') {
                graphics.drawString(remainText.substring(0, i - 1), textBoxLeft, currentY, 0);
            } else {
                graphics.drawString(remainText.substring(0, i), textBoxLeft, currentY, 0);
            }
            remainText = remainText.substring(i, remainText.length());
            currentY += 20;
        }
        // Draws the last stretch of text, the part with no line break.
        graphics.drawString(remainText, textBoxLeft, currentY, 0);
        // Restores a full 240x320 clip, not whatever clip was set before.
        graphics.setClip(0, 0, 240, 320);
    }

    @Override
    public final void hideNotify() {
        // Skipped while exiting. Otherwise the midlet is told to show the pause canvas on its next
        // start, updates stop, and the pause canvas stays up until a key resumes the game.
        if (!this.exiting) {
            this.currentScene.onHide();
            this.midlet.disableMenu(false);
            this.updating = false;
            this.midlet.display.setCurrent(this.midlet.getPauseCanvas());
        }
    }

    public final void setUpdating(boolean updating) {
        this.updating = updating;
    }

    @Override
    public final void showNotify() {
    }
}
