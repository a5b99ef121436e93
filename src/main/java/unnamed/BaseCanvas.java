/*
 * No-op Screen base that also holds static helpers shared by scenes: loading an image, building a
 * Sprite with a visibility flag, and turning raw key codes into bit flags. Subclasses override
 * only the callbacks they need and can collect flags in keyState.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BaseCanvas implements Screen {

    /**
     * Room for keyToFlag results OR-ed together; every flag is a distinct power of two, so the
     * bits for several held keys never overlap.
     */
    protected int keyState = 0;

    public static Image loadImage(String resourcePath) {
        Image image = null;
        try {
            image = Image.createImage(resourcePath);
        } catch (IOException e) {
            // On IOException the path is printed and null is returned, so callers must handle a
            // missing image.
            System.out.println(resourcePath);
            e.printStackTrace();
            return image;
        }
        return image;
    }

    // Maps a raw key code (soft keys, arrows, digits, '*', '#') to its input bit flag.
    public static int keyToFlag(int key) {
        // A soft or arrow code and a digit can share a flag: -1 and '2' both give 1. Unmapped keys
        // give 0, which sets no bit.
        switch (key) {
            case -1:
            case '2':
                return 1;
            case -7:
                return 4096;
            case -6:
                return 2048;
            case -5:
            case '5':
                return 262144;
            case -4:
            case '6':
                return 8;
            case -3:
            case '4':
                return 4;
            case -2:
            case '8':
                return 2;
            case '#':
                return 1024;
            case '*':
                return 512;
            case '0':
                return 16;
            case '1':
                return 32;
            case '3':
                return 64;
            case '7':
                return 128;
            case '9':
                return 256;
            default:
                return 0;
        }
    }

    public static Sprite createSprite(String resourcePath, Image image, boolean visible) {
        Sprite ret = new Sprite(resourcePath, image);
        ret.visible = visible;
        return ret;
    }

    @Override
    public void keyPressed(int key) {
    }

    @Override
    public void keyReleased(int key) {
    }

    @Override
    public void paint(Graphics g) {
    }

    @Override
    public void update() {
    }

    @Override
    public void onHide() {
    }
}
