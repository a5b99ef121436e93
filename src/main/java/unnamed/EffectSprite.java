/*
 * One-shot animation that plays sequence 0 of /pk.sprite centered on an actor. updateFrame
 * restarts it and shows it. drawSprite then advances one frame per call and hides it after the
 * last frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EffectSprite extends BaseCanvas {

    private Sprite sprite;
    private boolean active = false;

    public EffectSprite(Image image) {
        this.sprite = createSprite("/pk.sprite", image, false);
    }

    public final void updateFrame(Actor parentRef) {
        if (this.sprite.getSequence() != 0) {
            this.sprite.setSequence((byte) 0);
        }
        this.sprite.rewind((byte) 0);
        if (parentRef.getBoxCount() > 0) {
            // Centers on the actor's first box at x + width/2, y + height/2. With no boxes the
            // previous position is kept.
            this.sprite.setPosition(parentRef.getBoxX(0) + (parentRef.getBoxWidth(0) >> 1), parentRef.getBoxY(0) + (parentRef.getBoxHeight(0) >> 1));
        }
        this.sprite.setVisible(true);
    }

    public final void drawSprite(Graphics g) {
        if (this.sprite.visible) {
            if (this.sprite.getSequence() == 0) {
                // Hide the effect once its last frame has been reached.
                if (this.sprite.getFrame() == this.sprite.getFrameCount() - 1) {
                    this.sprite.setVisible(false);
                }
                this.sprite.nextFrame();
            }
            this.sprite.paint(g);
        }
    }
}
