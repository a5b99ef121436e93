/*
 * Drives one enemy's per-tick behaviour as a nested state machine. The outer state field selects
 * idle behaviour or scripted movement toward targetX/targetY, and inside the idle state the action
 * field picks the animation step. setState records an action, switches the sprite to that action's
 * animation sequence and refreshes through updateAction, and update is called each tick to advance
 * frames and chain actions. A shared countdown paces random idle decisions. moveMode is chosen
 * randomly or from the player's relative position and tells steer which of eight directions to
 * try, with each step gated by the level's collision checks.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ChargingEnemy extends CharacterSprite implements Actor {

    /**
     * Direction code read by steer: 0 left+down, 1 left+up, 2 left, 3 up, 4 down, 5 right+up, 6
     * right, 7 right+down, where up and down mean row -1 and row +1. The starting value 20 matches
     * no case, so steer moves nothing until a mode is assigned.
     */
    private int moveMode = 20;
    /**
     * Number of ticks the idle countdown restarts from after a decision, or when an attack starts
     * or ends.
     */
    private int restTime = 5;
    /**
     * Idle ticks left before the next random decision. It starts at 20, so the first choice comes
     * later than the following ones. After a reset to 5, the idle branch decrements five times and
     * decides on the sixth tick.
     */
    private int countdown = 20;

    /**
     * Scene that supplies the shared random source, the player position and the collision checks
     * used for movement.
     */
    private GameScene level;


    public ChargingEnemy(String name, Image image, GameScene level) {
        super(name, image);
        this.level = level;
    }


    private void resetCountdown() {
        countdown = restTime;
    }


    /**
     * Each branch changes the sequence only when it differs from the requested one, so asking
     * again for the running action leaves the animation untouched. Several actions share a
     * sequence: 21 and 30 both use 7, 22 reuses the walk sequence 1, and the hit chain 13-16 maps
     * to sequences 8-11. Unlisted codes still overwrite action but change no sequence.
     */
    public final void setState(byte f) {
        action = f;
        switch (f) {
            case 0:	// Stop
                if (getSequence() != 0)
                    setSequence((byte) 0);
                break;
            case 1:	// Walk
                if (getSequence() != 1)
                    setSequence((byte) 1);
                break;
            case 2:	// Attack
                // The rest countdown restarts only when the attack actually begins, not when an
                // attack that is already playing is requested again.
                if (getSequence() != 2) {
                    setSequence((byte) 2);
                    resetCountdown();
                }
                break;
            case 3:	// Get Hit
                if (getSequence() != 3)
                    setSequence((byte) 3);
                break;
            case 4:	// Dead
                if (getSequence() != 4)
                    setSequence((byte) 4);
                break;
            case 5:	// Taunt 1
                if (getSequence() != 5)
                    setSequence((byte) 5);
                break;
            case 6:	// Taunt 2
                if (getSequence() != 6) {
                    setSequence((byte) 6);
                }
                break;
            case 13:	// Hit
                if (getSequence() != 8)
                    setSequence((byte) 8);
                break;
            case 14:	// Hit
                if (getSequence() != 9)
                    setSequence((byte) 9);
                break;
            case 15:	// Hit
                if (getSequence() != 10)
                    setSequence((byte) 10);
                break;
            case 16:	// Dying
                if (getSequence() != 11)
                    setSequence((byte) 11);
                break;
            case 21:	// Levitate
                if (getSequence() != 7)
                    setSequence((byte) 7);
                break;
            case 30:	// Walking
                if (getSequence() != 7)
                    setSequence((byte) 7);
                break;
            case 22:	// Flying
                if (getSequence() != 1)
                    setSequence((byte) 1);
                break;
            case 33:	// Attack, moving toward the player
                // Direction is fixed once, at the start of the charge, from the player's position
                // at that moment; steering in update reuses it for the whole charge. Example: with
                // the enemy at (10,5) and the player at (4,9), posX is greater and posY is
                // smaller, so moveMode becomes 0, which means left and row +1.
                if (getSequence() != 12) {
                    if (this.posX > level.player.posX) {
                        if (this.posY > level.player.posY)
                            moveMode = 1;
                        else if (this.posY < level.player.posY)
                            moveMode = 0;
                        else
                            moveMode = 2;
                    } else if (this.posX < level.player.posX) {
                        if (this.posY > level.player.posY)
                            moveMode = 5;
                        else if (this.posY < level.player.posY)
                            moveMode = 7;
                        else
                            moveMode = 6;
                    } else {
                        // In the player's column only vertical movement is chosen, except when
                        // both coordinates match, which sets mode 6.
                        if (this.posY > level.player.posY)
                            moveMode = 3;
                        else if (this.posY < level.player.posY)
                            moveMode = 4;
                        else
                            moveMode = 6;
                    }

                    setSequence((byte) 12);
                    resetCountdown();
                }
                break;
            default:
                break;
        }
        // Runs for every call, whichever branch was taken, including unknown codes.
        updateAction();
    }


    /**
     * Called once per tick. The outer state chooses between idle behaviour (0), moving straight to
     * targetX/targetY (1), finishing an action there (2), walking there first (3), and waiting for
     * the current animation before moving (4).
     */
    public final void update() {
        switch (state) {
            case 0: // STATE: Stationary
                switch (action) {
                    case 0: // Stationary
                        // The idle decision happens only when the countdown has run out; otherwise
                        // the tick just consumes one count.
                        if (countdown == 0) {
                            resetCountdown();

                            // Unflipped sprites draw modes 0-4 and flipped ones 3-7; the vertical
                            // modes 3 and 4 fall in both ranges.
                            if (!flipped)
                                moveMode = Math.abs(level.random.nextInt()) % 5;
                            else
                                moveMode = Math.abs(level.random.nextInt()) % 5 + 3;

                            // Taking the remainder before abs keeps rand in 0..99. Values 0-44
                            // stay idle (45%), 45-69 walk (25%), 70-89 attack (20%) and 90-99
                            // charge toward the player (10%). Example: rand 72 starts action 2.
                            int rand = Math.abs(level.random.nextInt() % 100);
                            if (rand < 45)
                                setState((byte) 0);
                            else if (rand < 70)
                                setState((byte) 1);
                            else if (rand < 90)
                                setState((byte) 2);
                            else
                                setState((byte) 33);
                        } else {
                            countdown--;
                        }
                        nextFrame();
                        updateAction();
                        break;

                    case 1: // Walking
                        // A walk lasts one pass of its animation, steering one step per frame, and
                        // then returns to idle.
                        if (getFrame() == getFrameCount() - 1) {
                            setState((byte) 0);
                        } else {
                            steer();
                            nextFrame();
                        }
                        updateAction();
                        break;

                    case 2: // Attacking/breathe/spit
                        // On the attack's last frame the rest period restarts before the enemy
                        // goes idle, so it pauses before its next choice.
                        if (getFrame() == getFrameCount() - 1) {
                            resetCountdown();
                            setState((byte) 0);
                        } else if (getFrame() < getFrameCount() - 1) {
                            nextFrame();
                        }
                        updateAction();
                        break;

                    case 33: // attack
                        if (getFrame() == getFrameCount() - 1) {
                            resetCountdown();
                            setState((byte) 0);
                        } else if (getFrame() < getFrameCount() - 1) {
                            nextFrame();
                            // Steering happens only on frames where getBoxCount reports more than
                            // two, so the charge moves during only part of its animation.
                            if (getBoxCount() > 2)
                                steer();
                        }
                        break;

                    case 3: // Hurt
                        // With no hit points left, the hurt animation plays out and then hands
                        // over to Dead; otherwise control continues into the Dying case below.
                        if (hitPoints <= 0) {
                            if (getFrame() == getFrameCount() - 1) {
                                setState((byte) 4);
                                break;
                            }
                            nextFrame();
                            break;
                        }

                    case 16: // Dying
                        if (getFrame() == getFrameCount() - 1)
                            setState((byte) 0);
                        else
                            nextFrame();
                        updateAction();
                        break;

                    case 4: // Dead
                        // finished is set on the death animation's last frame instead of advancing
                        // further.
                        if (getFrame() == getFrameCount() - 1)
                            finished = true;
                        else
                            nextFrame();
                        break;

                    case 5: // laugh 1
                    case 6: // laugh 2
                        // Taunts chain into the three-step hit sequence 13, 14, 15; each step
                        // starts when the previous animation reaches its last frame.
                        if (getFrame() == getFrameCount() - 1)
                            setState((byte) 13);
                        else
                            nextFrame();
                        break;

                    case 13: // hit 1
                        if (getFrame() == getFrameCount() - 1)
                            setState((byte) 14);
                        else
                            nextFrame();
                        updateAction();
                        break;

                    case 14: // hit 1
                        if (getFrame() == getFrameCount() - 1)
                            setState((byte) 15);
                        else
                            nextFrame();
                        updateAction();
                        break;

                    case 15: // hit 1
                        // The last hit step checks hit points: a defeated enemy goes to Dead, and
                        // a surviving one goes to Dying (16), which then returns it to idle.
                        if (hitPoints <= 0) {
                            if (getFrame() == getFrameCount() - 1) {
                                setState((byte) 4);
                                break;
                            }
                            nextFrame();
                            break;
                        }
                        if (getFrame() == getFrameCount() - 1)
                            setState((byte) 16);
                        else
                            nextFrame();
                        updateAction();
                        break;

                    case 21: // Levitation
                        // Levitation holds for timer ticks. It then switches to action 30, clears
                        // stepCount and restores timer from timerReset, ready for the next
                        // levitation.
                        if (timer > 0)
                            timer--;
                        else {
                            setState((byte) 30);
                            state = 0; // stationary
                            stepCount = 0;
                            timer = timerReset;
                        }
                        updateAction();
                        break;

                    case 22: // Flying
                        // There is no break, so Flying also advances its frame through the default
                        // branch.
                        updateAction();

                    default:
                        nextFrame();
                        break;

                    case 30:
                        nextFrame();
                        break;
                }
                updateAction();
                break;

            case 1: // STATE: Move to target
                // The first tick only switches to the walk sequence; movement starts on the next
                // tick.
                if (getSequence() != 1) {
                    setSequence((byte) 1);
                } else {
                    // Each axis moves one unit per tick toward the target, so paths run diagonally
                    // until one axis matches. Example: from (0,0) to (3,1) the enemy passes (1,1)
                    // and (2,1) and arrives at (3,1) on the third moving tick.
                    if (posX < targetX)
                        posX++;
                    else if (posX > targetX)
                        posX--;

                    if (posY < targetY)
                        posY++;
                    else if (posY > targetY)
                        posY--;

                    if ((posX == targetX) && (posY == targetY)) {
                        state = 0;
                        setState((byte) 0); // Land if flying
                    }
                    nextFrame();
                }
                updateAction();
                break;

            case 2: // STATE: Finish Action At Target then go stationary
                // If another action is running, it is replaced with idle first. Once idle, the
                // animation plays to its last frame before the outer state returns to 0.
                if (action == 0) {
                    nextFrame();
                    if (getFrame() == getFrameCount() - 1) {
                        state = 0; // stationary
                        setState((byte) 0); // Land if flying
                    }
                } else
                    setState((byte) 0); // Stationary
                break;

            case 3: // STATE: Walk To Target then finish Action At Target
                if (getSequence() != 1)
                    setSequence((byte) 1);
                else {
                    nextFrame();
                    if (posX < targetX)
                        posX++;
                    else if (posX > targetX)
                        posX--;
                    if (posY < targetY)
                        posY++;
                    else if (posY > targetY)
                        posY--;


                    // Arrival hands over to state 2 instead of going idle directly.
                    if ((posX == targetX) && (posY == targetY)) {
                        state = 2; //finish fly/attack
                    }
                }
                break;

            case 4: // STATE: Fly To Target then finish Action At Target
                // Any non-idle action is first forced back to 0. The switch to moving (state 1)
                // waits for the idle animation's last frame.
                if (action != 0) {
                    setState((byte) 0);
                    break;
                }

                if (getFrame() == getFrameCount() - 1)
                    state = 1; //fly
                nextFrame();
                break;

            default:
                break;
        }
    }


    /**
     * Guarding is possible only when guardChance is positive. It then succeeds when a random value
     * modulo chanceRange falls below 10, roughly 10 in chanceRange; for example, a range of 40
     * gives 25%. chanceRange must be nonzero, or the modulo throws ArithmeticException.
     */
    public final boolean isGuarding() {
        if (guardChance > 0)
            if (Math.abs(level.random.nextInt()) % chanceRange < 10)
                return true;
        return false;
    }


    /**
     * Takes at most one step per axis in moveMode's direction. Each axis is checked separately
     * against the level, so when a diagonal is half blocked the enemy still slides along the open
     * axis.
     */
    private void steer() {
        switch (moveMode) {
            case 0:
                if (level.canSpriteLeft(this)) moveColumn(-1);
                if (level.canSpriteDown(this)) {
                    moveRow(1);
                }
                break;
            case 2:
                if (level.canSpriteLeft(this)) moveColumn(-1);
                break;
            case 4:
                if (level.canSpriteDown(this)) {
                    moveRow(1);
                }
                break;
            case 1:
                if (level.canSpriteLeft(this)) moveColumn(-1);
                if (level.canSpriteUp(this)) {
                    moveRow (-1);
                }
                break;
            case 3:
                if (level.canSpriteUp(this)) {
                    moveRow (-1);
                }
                break;
            case 5:
                if (level.canSpriteRight(this)) moveColumn(1);
                if (level.canSpriteUp(this)) {
                    moveRow (-1);
                }
                break;
            case 6:
                if (level.canSpriteRight(this)) moveColumn(1);
                break;
            case 7:
                if (level.canSpriteRight(this)) moveColumn(1);
                if (level.canSpriteDown(this)) {
                    moveRow(1);
                }
                break;
            default:
                break;
        }

    }
}
