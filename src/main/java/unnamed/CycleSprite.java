/*
 * A final AnimatedSprite whose update repeats the inherited one-shot behaviour: it advances while
 * visible and hides on reaching the last entry. setSpeed does nothing.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class CycleSprite extends AnimatedSprite implements Animatable {

    public CycleSprite(String file, Image image) {
        super(file, image);
        setVisible(false);
    }

    public final void setSpeed(int defaultAnimationSpeed) {
    }

    public final void update() {
        if (isVisible()) {
            if (getFrame() == getFrameCount() - 1) {
                setVisible(false);
            }
            nextFrame();
        }
    }
}
