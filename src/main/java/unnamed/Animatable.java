package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Common contract for AnimatedSprite and CycleSprite: frame playback, placement, a per-sequence
 * transform and per-frame collision boxes.
 */
public abstract interface Animatable {

    /* Forward to the next frame if visible, hiding the sprite after the last frame */
    public abstract void update();

    /* Set sprite to x,y position*/
    public abstract void setPosition(int spriteX, int spriteY);

    /* Paint current frame at x,y position, refer to sprite class*/
    public abstract void paint(Graphics g);

    /* Set the visibility of this sprite*/
    public abstract void setVisible(boolean value);

    /* check if this sprite is currently visible*/
    public abstract boolean isVisible();

    /* set current sequence for this sprite*/
    public abstract void setSequence(byte sequenceID);

    /* return the transform attribute of this sprite*/
    public abstract int getTransform();

    /* set the flag that selects the transform applied by updateTransform */
    public abstract void setFlipped(boolean value);

    /* return the stored target x */
    public abstract int getTargetX();

    /* return the stored target y */
    public abstract int getTargetY();

    /* store the target x and y position */
    public abstract void setTarget(int destX, int destY);

    /* apply the transform selected by the flipped flag */
    public abstract void updateTransform();

    /* return the x coordinate of the given collision box*/
    public abstract int getBoxX(int box);

    /* return the width of the given collision box*/
    public abstract int getBoxWidth(int box);

    /* return this sprites x position */
    public abstract int getX();

    /* return the y coordinate of the given collision box*/
    public abstract int getBoxY(int box);

    /* return the height of the given collision box */
    public abstract int getBoxHeight(int box);

    /* return the number of collision boxes in the current frame */
    public abstract int getBoxCount();

    /**
     * AnimatedSprite and CycleSprite ignore this value, so playback always advances exactly one
     * frame per update call.
     */
    public abstract void setSpeed(int defaultAnimationSpeed);
}
