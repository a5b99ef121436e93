package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Base class of the characters moving around a GameScene
 */
public class CharacterSprite extends Sprite {

    /**
     * hitPoints starts equal to maxHitPoints, and takeDamage can push it below zero. Subclasses
     * test hitPoints <= 0 to choose the dying path.
     */
    int hitPoints = 100;
    private int maxHitPoints = 100;

    int phase = 0;
    private int attack = 5;
    private int shotDamage = 5;

    int state = 0;
    int stepCount = 0;
    /**
     * Fields initialise in declaration order, so timer below starts at this 60. Action 21 in the
     * subclasses sets it back to timerReset when it ends.
     */
    int timerReset = 60;
    int timer = timerReset;
    private int portrait;

    int guardChance = 0;

    int posX;
    int posY;
    int targetX;
    int targetY;

    /**
     * A random roll modulo 11 gives a value from 0 to 10, so a guardChance of g succeeds g times
     * in 11. For example, 3 gives 3/11 and 11 or more always succeeds.
     */
    int chanceRange = 11;

    /** finished is set once the sprite's final animation has ended
    */
    boolean finished = false;
    public boolean flipped = false;

    /** action property is the movement state
    * currently being run by the sprite
    */
    public byte action = 0;
    int direction = 0;

    /** Animatable object launched by the sprite, may be null
    */
    Animatable projectile = null;

    /** CharacterSprite sprite constructor that invokes
    * parent constructor for Sprite class
    */
    public CharacterSprite(String name, Image image) {
        super(name, image);
    };

    /** setAttack() method sets the sprite's attack
    * property to the value passed to it in the args
    */
    public final void setAttack(int amount) {
           attack = amount;
    }

    /** setShotDamage() method sets the sprite's shotDamage
    * property equal to passed value
    */
    public final void setShotDamage(int amount) {
           shotDamage = amount;
    }

    /** setHealth() method sets the sprite's hitPoints
    * property to passed value
    */
    public final void setHealth(int amount) {
           hitPoints = amount;
    }

    /** getAttack() method returns the sprite's attack
    * property
    */
    public final int getAttack() {
           return attack;
    }

    /** getShotDamage() method returns the sprite's shotDamage
    * property
    */
    public final int getShotDamage() {
           return shotDamage;
    }

    /** attackAt() method calls setTarget() on the projectile and passes
    * it the x and y coordinate passed into this method
    */
    public final void attackAt(int originX, int originY) {
           // The projectile must be set before calling this, because a null projectile throws
           // NullPointerException here.
           projectile.setTarget(originX, originY);
    }

    /** setColumn() method sets the sprite's posX
    * property value
    */
    public final void setColumn(int amount) {
           posX = amount;
    }

    /** setRow() method sets the sprite's posY
    * property value
    */
    public final void setRow(int amount) {
           posY = amount;
    }

    /** getColumn() method returns the sprite's posX property
    */
    public final int getColumn() {
           return posX;
    }

    /** getRow() method returns the sprite's posY attribute
    */
    public final int getRow() {
           return posY;
    }

    /** moveColumn() method adds the passed value to the
    * sprite's posX property
    */
    public final void moveColumn(int amount) {
           posX += amount;
    }

    /** moveRow() method adds the passed value
    * to the sprite's posY attribute
    */
    public final void moveRow(int amount) {
           posY += amount;
    }

    /** setFinished() method sets the finished property
    * to passed value
    */
    public final void setFinished(boolean value) {
           finished = value;
    }

    /** setMode() method sets state property to passed value
    */
    public void setMode(int amount) {
           state = amount;
        };

    /** getMode() method returns the active state
    * property
    */
    public final int getMode() {
           return state;
    }

    /** isFinished() method returns the sprite's finished property/status
    */
    public final boolean isFinished() {
           return finished;
    }

    /** takeDamage() method subtracts the value
    * passed into it from the sprite's hitPoints
    */
    public final void takeDamage(int amount) {
           // There is no clamping, so 3 hit points minus 5 damage leaves -2.
           hitPoints -= amount;
    }

    /** getHealth() method returns the sprite's hitPoints attribute
    */
    public final int getHealth() {
           return hitPoints;
    }

    /** getAction() method returns the sprite's active action property
    */
    public final byte getAction() {
           return action;
    }

    /** setFlipped() sets the flipped property to given value
    */
    public final void setFlipped(boolean value) {
           flipped = value;
    }

    /** isFlipped() method returns the sprite's flipped property status
    */
    public final boolean isFlipped() {
           return flipped;
    }

    /** updateAction() method uses transform 2 while the sprite
    * is not flipped and transform 0 while it is
    */
    public final void updateAction() {
           // The transform is set only when it differs, so this can run several times per update
           // without effect.
           if (!flipped) {
               if (getTransform() != 2) {
                   setTransform((byte)2);
               }
           } else {
           if (getTransform() != 0) {
               setTransform((byte)0);
           }
       }
    }

    /** isAlive() method returns the visible property of the sprite's
    * parent class
    */
    public final boolean isAlive() {
           // Being alive here means being visible. It does not depend on hitPoints.
           return visible;
    }

    /** setTargetAndPosition() method assigns the passed in arguments to the current sprite's
    * targetX, targetY, posX and posY attributes; the first argument is ignored
    */
    public final void setTargetAndPosition(int unused, int originX, int originY, int amountX, int amountY) {
           targetX = originX;
           targetY = originY;
           posX = amountX;
           posY = amountY;
    }

    /** setGuardChance() method sets the guardChance attribute to the passed value
    */
    public final void setGuardChance(int amount) {
           guardChance = amount;
    }

    /** hasProjectile() method returns true if the sprite's projectile
    * is not null and is currently visible
    */
    public final boolean hasProjectile() {
           if (projectile != null) {
               // A projectile that exists but is hidden counts as absent, so a new shot is allowed
               // once the previous one has hidden itself.
               if (projectile.isVisible()) {
                   return true;
               }
           }
           return false;
    }

    /** getProjectile() method returns this object's projectile
    */
    public final Animatable getProjectile() {
           return projectile;
    }

    /** canGuard() method returns false in the CharacterSprite
    * sprite class and may be overridden in child classes
    */
    public boolean canGuard() {
           // Subclasses override this to allow guarding.
           return false;
    }

    /** getAttackState() method returns 0 in sprite's base class
    */
    public byte getAttackState() {
           return 0;
    }

    /** getRestState() method returns 0 in
    * CharacterSprite base class
    */
    public byte getRestState() {
           return 0;
    }

    /** setPortrait() method sets the sprite's portrait attribute's value
    * to the value passed to this method.
    */
    public final void setPortrait(int amount) {
           portrait = amount;
    }

    /** getPortrait() method returns the sprite's portrait attribute's value
    */
    public final int getPortrait() {
           return portrait;
    }

    /** setMaxHealth() method sets the sprite's maxHitPoints value
    */
    public final void setMaxHealth(int amount) {
           maxHitPoints = amount;
    }

    /** getMaxHealth() method returns the sprite's maxHitPoints value
    */
    public final int getMaxHealth() {
           return maxHitPoints;
    }

}
