/*
 * Drives an enemy sprite each tick through a two-level state machine. The inherited state field
 * picks a mode: free behaviour, walking or chasing to targetX/targetY, attacking, or playing an
 * idle lead-in. In free mode the action field picks an animation-driven step. setState records an
 * action and shows its animation sequence, and update advances frames and moves to the follow-on
 * action when a sequence reaches its last frame. Idle ticks count down a cooldown that
 * periodically rolls a random heading and action. Aimed actions use chooseHeading toward the
 * player, steer moves along the heading where GameScene allows it, and one action fires the shot
 * sprite built in the constructor.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Enemy character that chases after the player.
 *
 */
public final class ChaserEnemy extends CharacterSprite implements Actor {
    /**
     * Index into steer's eight directions 0..7. The starting value 20 matches no case, so steer
     * leaves the sprite in place until a heading is rolled or chosen.
     */
    private int heading = 20;

    /**
     * Reload value for the idle countdown, giving a decision every sixth idle tick: 5, 4, 3, 2, 1,
     * 0, then the tick that sees 0 decides.
     */
    private int cooldownMax = 5;
    /**
     * Starts above cooldownMax, so the first idle decision waits 21 ticks.
     */
    private int cooldown = 20;

    /**
     * Scene that supplies the random source, the player position, the shot image and the movement
     * checks used by steer.
     */
    private GameScene world;

    /**
     * Builds the enemy's shot from a sprite resource and the scene's shot image, starting on
     * sequence 1; update reuses this one object for every shot.
     */
    public ChaserEnemy(String name, Image image, GameScene world) {
        super(name, image);
        this.world = world;

        projectile = new CycleSprite("/eh1or4.sprite", world.shotImageA);
        projectile.setSequence((byte) 1);
    }

    /**
     * Called when aimed actions start and when attacks finish, so the next idle decision waits the
     * full short interval.
     */
    private void resetCooldown() {
        cooldown = cooldownMax;
    }

    /**
     * Returns an action code without applying it. A roll of 0..99 gives 0 (idle) below 10, 36
     * (shot) for 10..89 and 33 for 90..99, so the odds are about 10/80/10 percent; e.g. roll 42
     * returns 36. Taking the remainder before Math.abs keeps the roll within 0..99.
     */
    public final byte getAttackState() {
        int roll = Math.abs(world.random.nextInt() % 100);

        if (roll < 10) {
            return 0;
        } else if (roll < 90) {
            return 36;
        } else {
            return 33;
        }
    }

    /**
     * Stores the action, then calls setSequence only when the mapped sequence is not already
     * showing. Several actions share a sequence: 1, 22 and 28 use 1; 15 and 16 use 11; 21 and 30
     * use 7. So setState(16) straight after 15 leaves the sequence and frame untouched. Codes with
     * no case, such as 2, only change the action field.
     */
    public final void setState(byte action) {
        this.action = action;

        switch (action) {
            case 0:
                if (getSequence() != 0) {
                    setSequence((byte) 0);
                }
                break;
            case 1:
                if (getSequence() != 1) {
                    setSequence((byte) 1);
                }
                break;
            case 3:
                if (getSequence() != 3) {
                    setSequence((byte) 3);
                }
                break;
            case 4:
                if (getSequence() != 4) {
                    setSequence((byte) 4);
                }
                break;
            case 5:
                if (getSequence() != 5) {
                    setSequence((byte) 5);
                }
                break;
            case 6:
                if (getSequence() != 6) {
                    setSequence((byte) 6);
                }
                break;
            case 13:
                if (getSequence() != 9) {
                    setSequence((byte) 9);
                }
                break;
            case 14:
                if (getSequence() != 10) {
                    setSequence((byte) 10);
                }
                break;
            case 15:
                if (getSequence() != 11) {
                    setSequence((byte) 11);
                }
                break;
            case 16:
                if (getSequence() != 11) {
                    setSequence((byte) 11);
                }
                break;
            case 21:
                if (getSequence() != 7) {
                    setSequence((byte) 7);
                }
                break;
            case 22:
                if (getSequence() != 1) {
                    setSequence((byte) 1);
                }
                break;
            case 23:
                if (getSequence() != 8) {
                    setSequence((byte) 8);
                }
                break;
            // Actions 24, 33 and 36 also aim at the player and reload the cooldown. Because this
            // sits inside the sequence check, it happens once on entry and not on repeated calls
            // while the sequence already shows.
            case 24:
                if (getSequence() != 13) {
                    this.chooseHeading();
                    setSequence((byte) 13);
                    this.resetCooldown();
                }
                break;
            case 28:
                if (getSequence() != 1) {
                    setSequence((byte) 1);
                }
                break;
            case 30:
                if (getSequence() != 7) {
                    setSequence((byte) 7);
                }
                break;
            case 33:
                if (getSequence() != 2) {
                    this.chooseHeading();
                    setSequence((byte) 2);
                    this.resetCooldown();
                }
                break;
            case 36:
                if (getSequence() != 14) {
                    this.chooseHeading();
                    setSequence((byte) 14);
                    this.resetCooldown();
                }
                break;
            default:
                break;
        }

        // Runs for every code, mapped or not, after any sequence change.
        updateAction();
    }

    /**
     * Called once per tick. It dispatches on state first; only state 0 consults the action field,
     * and most action branches play the current sequence to its last frame and then hand over
     * through setState.
     */
    public final void update() {
        if (state == 0) { // npc is in normal state / steer from behaviour
            if (action == 0) { // standing / decide next behaviour
                // Each idle tick lowers the count by one; a tick that finds it already at 0
                // reloads it and makes a decision.
                boolean endOfCooldown;
                if (cooldown == 0) {
                    resetCooldown();
                    endOfCooldown = true;
                } else {
                    cooldown--;
                    endOfCooldown = false;
                }
                
                if (endOfCooldown) {
                    // Random heading: unflipped picks 0..4 (left-down, left-up, left, up, down)
                    // and flipped picks 3..7 (up, down, right-up, right, right-down). So an
                    // unflipped walk never steps right and a flipped one never steps left.
                    if (!flipped) {
                        heading = Math.abs(world.random.nextInt()) % 5;
                    } else {
                        heading = (Math.abs(world.random.nextInt()) % 5) + 3;
                    }

                    // Roll 0..99: below 30 stays idle, 30..59 walks (1), 60..79 starts action 33
                    // and 80..99 action 28; e.g. roll 65 gives 33. Entering 33 replaces the rolled
                    // heading with one aimed at the player, so the random heading only drives
                    // walks.
                    int roll = Math.abs(world.random.nextInt() % 100);

                    if (roll < 30) {
                        setState((byte) 0);
                    } else if (roll < 60) {
                        setState((byte) 1);
                    } else if (roll < 80) {
                        setState((byte) 33);
                    } else {
                        setState((byte) 28);
                    }
                }

                updateAction();
                nextFrame();
            } else if (action == 1) { // walking ...
                // Walking steers one step per frame; on reaching the sequence's last frame it
                // returns to idle without moving that tick.
                if (getFrame() == getFrameCount() - 1) {
                    setState((byte) 0);
                } else {
                    steer();
                    nextFrame();
                }

                updateAction();
            } else if (action == 2) {
                // setState maps no sequence to action 2, so this plays whichever sequence is
                // current to its end, then reloads the cooldown and idles.
                if (getFrame() == getFrameCount() - 1) {
                    resetCooldown();
                    setState((byte) 0);
                } else if (getFrame() < getFrameCount() - 1) {
                    nextFrame();
                }

                updateAction();
            } else if (action == 3) { // out of hit points: dying sequence, else like 16
                if (hitPoints <= 0) {
                    if (getFrame() == getFrameCount() - 1) {
                        this.setState((byte) 4);
                    } else {
                        this.nextFrame();
                    }
                } else {
                    if (getFrame() == getFrameCount() - 1) {
                        setState((byte) 0);
                    } else {
                        nextFrame();
                    }

                    updateAction();
                }
            } else if (action == 4) { // dying: mark as dead after the last frame
                // Sets finished on the last frame and stops advancing, so later ticks keep that
                // frame and set finished again.
                if (getFrame() == getFrameCount() - 1) {
                    finished = true;
                } else {
                    nextFrame();
                }

                updateAction();
            } else if (action == 5 || action == 6) {
                // Actions 5 and 6 start the chain 13 → 14 → 15, each step waiting for its
                // sequence's last frame.
                if (getFrame() == getFrameCount() - 1) {
                    setState((byte) 13);
                } else {
                    nextFrame();
                }
            } else if (action == 13) {
                if (getFrame() == getFrameCount() - 1) {
                    setState((byte) 14);
                } else {
                    nextFrame();
                }

                updateAction();
            } else if (action == 14) {
                if (getFrame() == getFrameCount() - 1) {
                    setState((byte) 15);
                } else {
                    nextFrame();
                }

                updateAction();
            } else if (action == 15) {
                // Same hit-point check as action 3: at zero or below, the end of this sequence
                // leads to dying. Otherwise it goes to 16, which shares sequence 11 and returns to
                // idle once that sequence is at its last frame.
                if (hitPoints <= 0) {
                    if (getFrame() == getFrameCount() - 1) {
                        this.setState((byte) 4);
                    } else {
                        this.nextFrame();
                    }
                } else {
                    if (getFrame() == getFrameCount() - 1) {
                        setState((byte) 16);
                    } else {
                        nextFrame();
                    }

                    updateAction();
                }
            } else if (action == 16) {
                if (getFrame() == getFrameCount() - 1) {
                    setState((byte) 0);
                } else {
                    nextFrame();
                }

                updateAction();
            } else if (action == 21) { // hold until the timer runs out
                // Counts timer down once per tick. At zero it switches to action 30, forces state
                // 0, clears stepCount and reloads timer from timerReset, so a later hold of action
                // 21 lasts timerReset + 1 ticks.
                if (timer > 0) {
                    --timer;
                } else {
                    setState((byte) 30);
                    state = 0;
                    stepCount = 0;
                    timer = timerReset;
                }

                updateAction();
            } else if (action == 22) {
                updateAction();
                nextFrame();
            } else if (action == 23) { // attack
                // In free mode the attack ends in action 15, whose chain returns to idle through
                // 16 or dies. In state 2 the same action ends straight in idle.
                if (getFrame() == getFrameCount() - 1) {
                    setState((byte) 15);
                } else {
                    nextFrame();
                }
            } else if (action == 24) {
            } else if (action == 28) {
                // Actions 28 and 30 only advance frames; update has no transition out of them, so
                // they last until something calls setState or changes state.
                updateAction();
                nextFrame();
            } else if (action == 30) {
                nextFrame();
			} else if (action == 33) {
				// Aimed move: after each frame advance it steps toward the player only while
				// getBoxCount() exceeds 1, checked on the new frame. The last frame reloads the
				// cooldown and returns to idle.
				if (getFrame() == getFrameCount() - 1) {
					resetCooldown();
					setState((byte) 0);
				} else if (getFrame() < getFrameCount() - 1) {
					nextFrame();

					if (getBoxCount() > 1) {
						steer();
					}
				}
			} else if (action == 36) {
				if (getFrame() == getFrameCount() - 1) {
					// On the last frame, fires from the enemy's position with its facing, but only
					// when no earlier shot is still visible. Otherwise the attack ends without a
					// shot; the cooldown and idle follow either way.
					if (projectile != null && !projectile.isVisible()) {
						attackAt(posX, posY);
                        projectile.setFlipped(flipped);
						projectile.setVisible(true);
					}
                    
                    resetCooldown();
					setState((byte) 0);
				} else if (getFrame() < getFrameCount() - 1) {
					nextFrame();
				}

				updateAction();
			} else {
                nextFrame();
            }

            // Runs after every free-mode branch, so each such tick ends with updateAction, even
            // where the branch skipped it.
            updateAction();
        } else if (state == 1) { // walk to the target position
            // The first tick in this mode only switches to the walking sequence. Later ticks
            // change posX/posY by one unit per axis directly, without steer's canSprite checks,
            // moving diagonally until one axis matches; e.g. from (10,10) to (13,11): (11,11),
            // (12,11), (13,11), then free-mode idle.
            if (getSequence() != 1) {
                setSequence((byte) 1);
            } else {
                if (this.posX < this.targetX) {
                    this.posX++;
                } else if (this.posX > this.targetX) {
                    this.posX--;
                }

                if (this.posY < this.targetY) {
                    this.posY++;
                } else if (this.posY > this.targetY) {
                    this.posY--;
                }

                if (this.posX == this.targetX && this.posY == this.targetY) {
                    this.state = 0;
                    setState((byte) 0);
                }

                nextFrame();
            }

            updateAction();
        } else if (state == 2) { // target reached - attack
            // The first tick enters attack action 23. Later ticks advance it, and when the frame
            // reached is the last one, return to free-mode idle.
            if (action != 23) {
                setState((byte) 23);
            } else {
                nextFrame();

                if (getFrame() == getFrameCount() - 1) {
                    this.state = 0;
                    setState((byte) 0);
                }
            }
        } else if (state == 3) { // chase target
            // Same one-unit approach as state 1, with the frame advanced before moving, but
            // arriving switches to state 2 to attack instead of idling.
            if (getSequence() != 1) {
                setSequence((byte) 1);
            } else {
                nextFrame();

                if (this.posX < this.targetX) {
                    this.posX++;
                } else if (this.posX > this.targetX) {
                    this.posX--;
                }

                if (this.posY < this.targetY) {
                    this.posY++;
                } else if (this.posY > this.targetY) {
                    this.posY--;
                }

                if (this.posX == this.targetX && this.posY == this.targetY) {
                    this.state = 2;
                }
            }
        } else if (state == 4) { // play the idle sequence once, then walk
            // Plays the idle sequence through once, then switches to walking to the target (state
            // 1).
            if (action != 0) {
                setState((byte) 0);
            } else {
                if (getFrame() == getFrameCount() - 1) {
                    this.state = 1;
                }

                nextFrame();
            }
        } else if (state == 5) { // nothing to do
        } else if (state == 6) {
            // Switches to action 24, aimed at the player on entry, then only advances its frames;
            // nothing here leaves this mode.
            if (action != 24) {
                this.setState((byte) 24);
            } else {
                nextFrame();
            }
        }
    }

    /**
     * Picks the steer direction toward the player: a larger x than the player's steps left and a
     * smaller one right; a larger y steps up (moveRow(-1)) and a smaller one down. E.g. enemy
     * (50,40) and player (20,60) give heading 0, left-down. When both coordinates match, it picks
     * 6, right.
     */
    private void chooseHeading() {
        if (this.posX > world.player.posX) {
            if (this.posY > world.player.posY) {
                heading = 1;
            } else if (this.posY < world.player.posY) {
                heading = 0;
            } else {
                heading = 2;
            }
        } else if (this.posX < world.player.posX) {
            if (this.posY > world.player.posY) {
                heading = 5;
            } else if (this.posY < world.player.posY) {
                heading = 7;
            } else {
                heading = 6;
            }
        } else {
            if (this.posY > world.player.posY) {
                heading = 3;
            } else if (this.posY < world.player.posY) {
                heading = 4;
            } else {
                heading = 6;
            }
        }
    }

    /**
     * Only a positive guardChance enables guarding; its size does not otherwise matter. It returns
     * true when a random value modulo chanceRange is below 10, so chanceRange 40 gives about a one
     * in four chance.
     */
    public final boolean isGuarding() {
        if (this.guardChance > 0) {
            if (Math.abs((world.random.nextInt())) % this.chanceRange < 10) {
                return true;
            }
            return false;
        }

        return false;
    }

    /**
     * Applies one step of the current heading. Each axis moves only if the matching canSprite
     * check on the scene allows it, so a blocked diagonal becomes a straight step, and a heading
     * outside 0..7 moves nothing.
     */
    private void steer() {
        switch (heading) {
            case 0: // go left-down
                if (world.canSpriteLeft(this)) {
                    this.moveColumn(-1);
                }

                if (world.canSpriteDown(this)) {
                    this.moveRow(1);
                }

                break;

            case 1: // go left-up
                if (world.canSpriteLeft(this)) {
                    this.moveColumn(-1);
                }

                if (world.canSpriteUp(this)) {
                    this.moveRow(-1);
                }

                break;

            case 2: // go left
                if (world.canSpriteLeft(this)) {
                    this.moveColumn(-1);
                }

                break;

            case 3: // go up
                if (world.canSpriteUp(this)) {
                    this.moveRow(-1);
                }
                break;

            case 4: // go down
                if (world.canSpriteDown(this)) {
                    this.moveRow(1);
                }
                break;

            case 5: // go right-up
                if (world.canSpriteRight(this)) {
                    this.moveColumn(1);
                }

                if (world.canSpriteUp(this)) {
                    this.moveRow(-1);
                }

                break;

            case 6: // go right
                if (world.canSpriteRight(this)) {
                    this.moveColumn(1);
                }

                break;

            case 7: // go rightdown
                if (world.canSpriteRight(this)) {
                    this.moveColumn(1);
                }

                if (world.canSpriteDown(this)) {
                    this.moveRow(1);
                }

                break;
        }
    }
}
