package unnamed;

import javax.microedition.lcdui.Image;

public final class PatrolSprite extends AnimatedSprite implements Animatable {

    /** PatrolSprite constructor that invokes parent's constructor
    * and sets its visible property to false
    */
    public PatrolSprite(String name, Image image) {
        super(name, image);
        // The sprite starts hidden, and update does nothing until it is made visible.
        visible = false;
    }

    /** setSpeed() ignores its argument and switches the sprite
    * to sequence 1
    */
    public final void setSpeed(int speed) {
        setSequence((byte)1);
    }

    /** advances the animation while visible; in sequence 1 the sprite
     * hides and goes back to sequence 0 after the last frame, otherwise
     * it moves 2 pixels sideways per update and hides after the last frame
     */
    public final void update() {
       if (visible) {
           if (getSequence() == 1) {
               if (getFrame() == getFrameCount() - 1) {
                   setVisible(false);
                   setSequence((byte)0);
               } else {
                   nextFrame();
               }
           } else {
           if (flipped) {
               // Horizontal travel is kept in targetX, 2 per update: rightward when flipped,
               // leftward otherwise.
               targetX += 2;
           } else {
               targetX -= 2;
           }
           if (getFrame() == getFrameCount() - 1) {
               // The sprite hides on its last frame, but nextFrame still runs in the same update.
               setVisible(false);
           }
           nextFrame();
       }
    }
    }

    /** isVisible() method required by the Animatable interface
     */
    public final boolean isVisible() {
           return visible;
    }

}
