package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Base class of the characters moving around a GameScene
 */
public class CharacterSprite extends Sprite {

    int hitPoints = 100;
    private int maxHitPoints = 100;

    int phase = 0;
    private int attackDelay = 5;
    private int attackCooldown = 5;

    int state = 0;
    int stepCount = 0;
    int timerReset = 60;
    int timer = timerReset;
    private int ammo;

    int range = 0;

    int posX;
    int posY;
    int targetX;
    int targetY;

    int chanceRange = 11;

    /** finished is set once the sprite's final animation has ended
    */
    boolean finished = false;
    public boolean fleeing = false;

    /** action property is the movement state
    * currently being run by the sprite
    */
    public byte action = 0;
    int direction = 0;

    /** Animatable object launched by the sprite, may be null
    */
    Animatable target = null;

    /** CharacterSprite sprite constructor that invokes
    * parent constructor for Sprite class
    */
    public CharacterSprite(String name, Image image) {
        super(name, image);
    };

    /** setDamage() method sets the sprite's attack delay
    * property to the value passed to it in the args
    */
    public final void setDamage(int amount) {
           attackDelay = amount;
    }

    /** setArmor() method sets the sprite's attackCooldown
    * property equal to passed value
    */
    public final void setArmor(int amount) {
           attackCooldown = amount;
    }

    /** setAmmo() method sets the sprite's hitPoints
    * property to passed value
    */
    public final void setAmmo(int amount) {
           hitPoints = amount;
    }

    /** getRank() method returns the sprite's attackDelay
    * property
    */
    public final int getRank() {
           return attackDelay;
    }

    /** getExp() method returns the sprite's attackCooldown
    * property
    */
    public final int getExp() {
           return attackCooldown;
    }

    /** attackAt() method calls setTarget() on target object and passes
    * it the x and y coordinate passed into this method
    */
    public final void attackAt(int originX, int originY) {
           target.setTarget(originX, originY);
    }

    /** setPosX() method sets the sprite's posX
    * property value
    */
    public final void setPosX(int amount) {
           posX = amount;
    }

    /** setPosY() method sets the sprite's posY
    * property value
    */
    public final void setPosY(int amount) {
           posY = amount;
    }

    /** getScore() method returns the sprite's posX property
    */
    public final int getScore() {
           return posX;
    }

    /** getLevel() method returns the sprite's posY attribute
    */
    public final int getLevel() {
           return posY;
    }

    /** setLives() method adds the passed value to the
    * sprite's posX property
    */
    public final void setLives(int amount) {
           posX += amount;
    }

    /** setMoveSpeed() method adds the passed value
    * to the sprite's posY attribute
    */
    public final void setMoveSpeed(int amount) {
           posY += amount;
    }

    /** setJump() method sets the finished property
    * to passed value
    */
    public final void setJump(boolean value) {
           finished = value;
    }

    /** setCooldown() method sets state property to passed value
    */
    public void setCooldown(int amount) {
           state = amount;
        };

    /** currentRegion() method returns the active state
    * property
    */
    public final int currentRegion() {
           return state;
    }

    /** isDead() method returns the sprite's finished property/status
    */
    public final boolean isDead() {
           return finished;
    }

    /** setJumpPower() method subtracts the value
    * passed into it from the sprite's hitPoints
    */
    public final void setJumpPower(int amount) {
           hitPoints -= amount;
    }

    /** getMaxHealth() method returns the sprite's hitPoints attribute
    */
    public final int getMaxHealth() {
           return hitPoints;
    }

    /** getPhase() method returns the sprite's active action property
    */
    public final byte getPhase() {
           return action;
    }

    /** setSelected() sets the fleeing property to given value
    */
    public final void setSelected(boolean value) {
           fleeing = value;
    }

    /** isActive() method returns the sprite's fleeing property status
    */
    public final boolean isActive() {
           return fleeing;
    }

    /** updateAction() method uses transform 2 while the sprite
    * is not fleeing and transform 0 while it is
    */
    public final void updateAction() {
           if (!fleeing) {
               if (getTransform() != 2) {
                   setTransform((byte)2);
               }
           } else {
           if (getTransform() != 0) {
               setTransform((byte)0);
           }
       }
    }

    /** isJumping() method returns the visible property of the sprite's
    * parent class
    */
    public final boolean isJumping() {
           return visible;
    }

    /** setBounds() method assigns the passed in arguments to the current sprite's
    * targetX, targetY, posX and posY attributes; the first argument is ignored
    */
    public final void setBounds(int unused, int originX, int originY, int amountX, int amountY) {
           targetX = originX;
           targetY = originY;
           posX = amountX;
           posY = amountY;
    }

    /** setStage() method sets the range attribute to the passed value
    */
    public final void setStage(int amount) {
           range = amount;
    }

    /** isAttacking() method returns true if the sprite's target attribute
    * is not null and is currently visible
    */
    public final boolean isAttacking() {
           if (target != null) {
               if (target.isVisible()) {
                   return true;
               }
           }
           return false;
    }

    /** getSprite() method returns this object's target attribute
    */
    public final Animatable getSprite() {
           return target;
    }

    /** isReady() method returns false in the CharacterSprite
    * sprite class and may be overridden in child classes
    */
    public boolean isReady() {
           return false;
    }

    /** getFacing() method returns 0 in sprite's base class
    */
    public byte getFacing() {
           return 0;
    }

    /** getMoveDirection() method returns 0 in
    * CharacterSprite base class
    */
    public byte getMoveDirection() {
           return 0;
    }

    /** setGravity() method sets the sprite's ammo attribute's value
    * to the value passed to this method.
    */
    public final void setGravity(int amount) {
           ammo = amount;
    }

    /** getCoins() method returns the sprite's ammo attribute's value
    */
    public final int getCoins() {
           return ammo;
    }

    /** setTimer() method sets the sprite's maxHitPoints value
    */
    public final void setTimer(int amount) {
           maxHitPoints = amount;
    }

    /** getTicks() method returns the sprite's maxHitPoints value
    */
    public final int getTicks() {
           return maxHitPoints;
    }

}
