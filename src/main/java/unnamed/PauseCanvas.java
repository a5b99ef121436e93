/*
 * Black full-screen pause view with two centered white lines. Any key shows the game canvas again
 * and resumes its updates, undoing GameApp's hideNotify.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import main.MainMidlet;

public final class PauseCanvas extends Canvas {

    private MainMidlet midlet;

    public PauseCanvas(MainMidlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
    }

    protected final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(16777215);
        // Anchor 17 is HCENTER|TOP, so each line is centered horizontally on the screen's middle.
        g.drawString("游戏暂停", getWidth() >> 1, (getHeight() >> 1) - 10, 17);
        g.drawString("按任意键恢复", getWidth() >> 1, (getHeight() >> 1) + 10, 17);
    }

    public final void keyPressed(int key) {
        this.midlet.display.setCurrent(this.midlet.app);
        this.midlet.app.setUpdating(true);
    }
}
