/*
 * Callback set that GameApp forwards input, painting, per-frame updates and hiding to.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Screen {

    void keyPressed(int key);

    void paint(Graphics g);

    void update();

    void keyReleased(int key);

    void onHide();
}
