/*
 * Adds one-shot playback, a facing flag and a stored target point to Sprite. It starts hidden. A
 * caller shows it and picks a sequence, then calls update each tick until it hides itself. The
 * flipped flag only changes drawing once updateTransform copies it into the current sequence's
 * transform.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class AnimatedSprite extends Sprite implements Animatable {

    public AnimatedSprite(String file, Image image) {
        super(file, image);
        setVisible(false);
    }

    public final void setFlipped(boolean value) {
        flipped = value;
    }

    public void update() {
        if (isVisible()) {
            // On the last entry the sprite is hidden, and nextFrame then wraps the position to 0,
            // so the next showing starts from the beginning.
            if (getFrame() == getFrameCount() - 1) {
                setVisible(false);
            }
            nextFrame();
        }
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * An unflipped sprite gets transform 2, the MIDP mirror, and a flipped one gets 0. Only the
     * current sequence is changed.
     */
    public final void updateTransform() {
        if (!flipped) {
            if (getTransform() != 2) {
                setTransform((byte) 2);
            }
        } else {
            if (getTransform() != 0) {
                setTransform((byte) 0);
            }

        }
    }

    public final int getTargetX() {
        return targetX;
    }

    public final int getTargetY() {
        return targetY;
    }

    public final void setTarget(int x, int y) {
        this.targetX = x;
        this.targetY = y;
    }

    public void setSpeed(int a_speed) {
    }
    boolean flipped;
    int targetX;
    private int targetY;
}
