/*
 * Drives a wandering enemy character through two nested state machines, one update call at a time.
 * The inherited state field selects a mode. Mode 0 runs the per-action animation logic, modes 1
 * and 3 walk one pixel per axis toward targetX/targetY, and modes 2 and 4 play a short animation
 * before handing over to another mode. Within mode 0, setState records the action code and maps it
 * to an animation sequence, and update reads that code to advance frames, chain actions and move
 * the sprite. Random choices and movement checks go through the GameScene given to the
 * constructor, which update, getRestState and isGuarding all dereference.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * ChaserSprite class definition
 */
public final class ChaserSprite extends CharacterSprite implements Actor {

    // scene the sprite moves in
    private GameScene world;

    /**
     * Number of updates the sprite waits in action 0 before picking its next move; with 20, a pick
     * happens on every 21st update, because the update that finds idleTimer at 0 is spent on the
     * reset and the pick.
     */
    private int idleDuration = 20;
    /**
     * Counts down in action 0; it starts equal to idleDuration, so the first pick also comes after
     * 20 decrements.
     */
    private int idleTimer = 20;

    // ChaserSprite constructor takes in a GameScene object
    // and calls the parent constructor for the current object
    public ChaserSprite(String name, Image image, GameScene world) {
        super(name, image);
        // Kept for random draws and for the canSprite movement checks made during update.
        this.world = world;
    }

    /**
     * Restarts the idle countdown; used after each pick in action 0, when action 2 starts and when
     * it ends.
     */
    private void resetIdleTimer() {
        idleTimer = idleDuration;
    }

    // setState() stores the action passed to it and switches
    // to the matching animation sequence if it isn't already running
    public final void setState(byte state) {
        // The action code is stored even when no case below matches; the current sequence then
        // stays, and in mode 0 update handles the code through its default branch, which only
        // advances frames.
        action = state;
        switch (state) {
            case 0:
               // Each case only calls setSequence when the sequence differs, so repeating the same
               // action keeps the running animation rather than setting it again.
               if (getSequence() != 0) {
                  setSequence((byte)0);
               }
               break;

            case 1:
               if (getSequence() != 1) {
                  setSequence((byte)1);
               }
               break;

            case 13:
               // From here action codes and sequence numbers diverge: actions 13 to 16 use
               // sequences 10 to 13.
               if (getSequence() != 10) {
                  setSequence((byte)10);
               }
               break;

            case 14:
               if (getSequence() != 11) {
                  setSequence((byte)11);
               }
               break;

            case 15:
               if (getSequence() != 12) {
                  setSequence((byte)12);
               }
               break;

            case 16:
               if (getSequence() != 13) {
                  setSequence((byte)13);
               }
               break;

            // Actions 1, 22 and 28 all share sequence 1, so switching among them does not touch
            // the animation.
            case 22:
              if (getSequence() != 1) {
                 setSequence((byte)1);
                  }
              break;

            // Actions 21 and 30 share sequence 7.
            case 21:
              if (getSequence() != 7) {
                  setSequence((byte)7);
              }
              break;

              case 23:
                if (getSequence() != 8) {
                    setSequence((byte)8);
                }
                break;

              case 5:
                 if (getSequence() != 5) {
                    setSequence((byte)5);
                 }
                 break;

              case 6:
                 if (getSequence() != 6) {
                    setSequence((byte)6);
                 }
                 break;

                 case 2:
                  if (getSequence() != 2) {
                      setSequence((byte)2);
                      // The idle timer is reset only when sequence 2 actually starts, so calling
                      // setState(2) again mid-animation leaves the countdown as it is.
                      resetIdleTimer();
                  }
                  break;

                 case 3:
                  if (getSequence() != 3) {
                      setSequence((byte)3);
                  }
                  break;

                 case 4:
                  if (getSequence() != 4) {
                      setSequence((byte)4);
                  }
                  break;

                  // Action 34 uses sequence 9; update's action 34 branch checks for that sequence
                  // before treating the last frame as the end.
                  case 34:
                    if (getSequence() != 9) {
                        setSequence((byte)9);
                    }
                    break;
                  case 28:
                     if (getSequence() != 1) {
                        setSequence((byte)1);
                     }
                     break;

                 case 30:
                    if (getSequence() != 7) {
                        setSequence((byte)7);
                    }
                    break;
        }
    }

    // update() advances the sprite by one update according to
    // its current state and action
    public final void update() {
        // The mode in the inherited state field picks the outer branch; a mode other than 0 to 4
        // does nothing on this update.
        switch (state) {
            case 0:
                switch (action) {
                    case 0: {
                        boolean isReady = false;
                        // The update that finds the timer at 0 only resets it and makes a pick, so
                        // each idle spell lasts idleDuration + 1 updates.
                        if (idleTimer == 0) {
                            resetIdleTimer();
                            isReady = true;
                        } else {
                            --idleTimer;
                        }

                        // after the idle time pick a new direction and action
                        if (isReady) {
                            // An unflipped sprite draws a direction from 0 to 4, which in action 1
                            // move left, diagonally left, up or down; a flipped one draws 3 to 7,
                            // which move up, down or towards the right.
                            if (!flipped) {
                               direction = Math.abs(world.random.nextInt()) % 5;
                            } else {
                               direction = Math.abs(world.random.nextInt()) % 5 + 3;
                            }

                            // event lies in 0..99: below 10 gives action 2 (10%), 10 to 39 stays
                            // at 0 (30%), 40 to 79 walks with action 1 (40%), and 80 to 99 gives
                            // action 22 (20%); for example 57 gives action 1.
                            int event = Math.abs(world.random.nextInt() % 100);

                            // This local named state shadows the mode field, so the pick changes
                            // only the action, not the mode.
                            byte state = 0;
                            if (event < 10) {
                                state = 2;
                            } else if (event < 40) {
                                state = 0;
                            } else if (event < 80) {
                                state = 1;
                            } else {
                                state = 22;
                            }

                            setState(state);
                        }
                    updateAction();
                    nextFrame();
                    break;
                    }

                    case 1:
                    // A walk lasts one pass of sequence 1; on its last frame the sprite returns to
                    // idling without moving on that update.
                    if (getFrame() == getFrameCount() - 1) {
                        setState((byte)0);
                        } else {
                        // Each axis is checked with the scene separately, so a blocked axis still
                        // lets the other one move; directions 0 and 1 go left and down or up, 2 is
                        // left, 3 up, 4 down, 5 right and up, 6 right, 7 right and down.
                        switch(direction) {
                            case 7:
                                if (world.canSpriteRight(this)) {
                                  moveColumn(1);
                                }

                                if (world.canSpriteDown(this)) {
                                  moveRow(1);
                                }
                            break;

                            case 0:
                                if (world.canSpriteLeft(this)) {
                                  moveColumn(-1);
                                }

                                if (world.canSpriteDown(this)) {
                                  moveRow(1);
                                }
                            break;

                            case 5:
                                if (world.canSpriteRight(this)) {
                                moveColumn(1);
                                }

                                if (world.canSpriteUp(this)) {
                                    moveRow(-1);
                                }
                            break;

                            case 6:
                                if (world.canSpriteRight(this)) {
                                    moveColumn(1);
                                }
                            break;

                            case 1:
                                if (world.canSpriteLeft(this)) {
                                  moveColumn(-1);
                                }

                                if (world.canSpriteUp(this)) {
                                  moveRow(-1);
                                }
                            break;

                            case 2:
                               if (world.canSpriteLeft(this)) {
                                moveColumn(-1);
                                }
                                break;

                            case 3:
                                if (world.canSpriteUp(this)) {
                                  moveRow(-1);
                                }
                            break;

                            case 4:
                               if (world.canSpriteDown(this)) {
                                  moveRow(1);
                               }
                              break;
                        }
                        nextFrame();
                        }
                      updateAction();
                      break;

                    case 2:
                        // Action 2 plays its sequence once; on the last frame the idle countdown
                        // restarts, so the next pick waits a full idle spell.
                        if (getFrame() == getFrameCount() - 1) {
                            resetIdleTimer();
                            setState((byte)0);
                        }
                        else if (getFrame() < getFrameCount() - 1) {
                                nextFrame();
                        }
                        updateAction();
                        break;

                    case 3:
                        // With no hit points left, action 3 plays to its last frame and then
                        // switches to action 4; otherwise control falls through into the action 16
                        // branch.
                        if (hitPoints <= 0) {
                            if (getFrame() == getFrameCount() - 1) {
                               setState((byte)4);
                            } else {
                                nextFrame();
                            }
                            break;
                        }
                        // still alive: continue like action 16

                      case 16:
                       // Action 16 plays once and returns to action 0; it is also the tail of the
                       // 5/6, 13, 14, 15 chain.
                       if (getFrame() == getFrameCount() - 1) {
                           setState((byte)0);
                       } else {
                           nextFrame();
                       }
                       updateAction();
                       break;

                      case 4:
                      // On the last frame finished is set and the frame no longer advances, so the
                      // sprite holds that frame on every later update.
                      if (getFrame() == getFrameCount() - 1) {
                          finished = true;
                      } else {
                          nextFrame();
                      }
                      updateAction();
                      break;

                    case 5: case 6:
                       // Actions 5 and 6 start a chain: 5/6, 13 and 14 each play once and hand
                       // over to the next, ending at 15.
                       if (getFrame() == getFrameCount() - 1) {
                           setState((byte)13);
                        } else {
                           nextFrame();
                        }
                        updateAction();
                        break;

                    case 13:
                       if (getFrame() == getFrameCount() - 1) {
                           setState((byte)14);
                       } else {
                           nextFrame();
                       }
                       updateAction();
                       break;

                      case 14:
                        if (getFrame() == getFrameCount() - 1) {
                            setState((byte)15);
                        } else {
                           nextFrame();
                        }
                        updateAction();
                        break;

                      case 15:
                         // Action 15 ends the chain: at zero or fewer hit points it leads to
                         // action 4, otherwise to 16 and then back to 0.
                         if (hitPoints <= 0) {
                             if (getFrame() == getFrameCount() - 1) {
                                setState((byte)4);
                             } else {
                                 nextFrame();
                             }
                             break;
                         }
                         if (getFrame() == getFrameCount() - 1) {
                             setState((byte)16);
                         } else {
                             nextFrame();
                         }
                         updateAction();
                         break;

                        case 21:
                          // Action 21 holds its frame while timer counts down; from the default
                          // timerReset of 60 that is 61 updates before the switch to action 30,
                          // after which timer and stepCount are reset for the next use.
                          if (timer > 0) {
                              --timer;
                          } else {
                              setState((byte)30);
                              state = 0;
                              stepCount = 0;
                              timer = timerReset;
                          }
                          updateAction();
                          break;

                          case 22:
                            // Actions 22, 23 and 30 only loop their sequences; none of these
                            // branches changes the action, so they last until setState or setMode
                            // is called again.
                            nextFrame();
                            updateAction();
                            break;

                    case 23:
                      updateAction();
                      nextFrame();
                      break;

                    case 28:
                      // Action 28 re-forces sequence 1 and holds its frame without advancing it.
                      if (getSequence() != 1) {
                          setSequence((byte)1);
                      }
                      updateAction();
                      break;

                    case 30:
                      nextFrame();
                      break;

                        case 34:
                          // Action 34 ends only on the last frame of sequence 9; under any other
                          // sequence it just keeps advancing.
                          if (getSequence() == 9) {
                              if (getFrame() == getFrameCount() - 1) {
                                  setState((byte)0);
                              } else {
                                  nextFrame();
                              }
                          } else {
                              nextFrame();
                          }
                          updateAction();
                          break;

                    default:
                      nextFrame();
                      break;
                }
            // updateAction runs again after the inner switch, so the transform follows flipped
            // even in branches that skipped the call.
            updateAction();
            break;

            case 1:
                // walk one step towards the target position
                if (getSequence() != 1) {
                    // The first update in mode 1 only switches to the walking sequence; movement
                    // starts on the next one.
                    setSequence((byte)1);
                } else {
                    // Each axis moves at most one unit per update, so a diagonal gap closes on
                    // both axes at once; for example, going from (3,5) to (5,6) takes two steps,
                    // first to (4,6) and then to (5,6).
                    if (posX < targetX) {
                        posX++;
                    } else if (posX > targetX) {
                        posX--;
                    }

                    if (posY < targetY) {
                        posY++;
                    } else if (posY > targetY) {
                        posY--;
                    }

                    // On arrival the mode drops to 0 and the action to 0, handing the sprite back
                    // to the idle logic.
                    if (posX == targetX && posY == targetY) {
                        state = 0;
                        setState((byte)0);
                    }
                    nextFrame();
                }
                updateAction();
                break;

            case 2:
              // Mode 2 first switches to action 23, then plays sequence 8 once; the frame advances
              // before the check, so reaching the last frame ends the mode on that same update.
              if (action == 23) {
                  nextFrame();
                    if (getFrame() == getFrameCount() - 1) {
                       state = 0;
                       setState((byte)0);
                    }
              } else {
                  setState((byte)23);
              }
              break;

              case 3:
                // Mode 3 walks like mode 1 but advances the frame before moving and, on arrival,
                // switches to mode 2 without changing the action, so mode 2's next update starts
                // action 23.
                if (getSequence() != 1) {
                    setSequence((byte)1);
                } else {
                    nextFrame();
                    if (posX < targetX) {
                        posX++;
                    } else if (posX > targetX) {
                        posX--;
                    }

                    if (posY < targetY) {
                        posY++;
                    } else if (posY > targetY) {
                        posY--;
                    }

                    if (posX == targetX && posY == targetY) {
                        state = 2;
                    }
                }
                break;

                case 4:
                    // Mode 4 first forces action 0, then waits for the last frame of sequence 0
                    // and switches to mode 1 to walk toward the target; the check comes before
                    // nextFrame.
                    if (action != 0) {
                    setState((byte)0);
                } else {
                    if (getFrame() == getFrameCount() - 1) {
                        state = 1;
                    }
                    nextFrame();
                }
                break;
        }
    }

    // gets a random movement state for the sprite
    public final byte getRestState() {

        // Draws 0..99: below 40 gives action 2 (40%), 40 to 89 gives action 0 (50%), and 90 to 99
        // gives action 1 (10%).
        int event = Math.abs(world.random.nextInt() % 100);

        return (event < 40 ? (byte)2 : (event < 90 ? (byte)0 : (byte)1));

    }

    // this sprite is always ready
    public final boolean canGuard() {
        // Overrides the base class, which returns false.
        return true;
    }

    // returns true with a chance of guardChance out of chanceRange
    public final boolean isGuarding() {
        // The draw lies in 0..chanceRange-1, so with chanceRange 11 and guardChance 3 the result
        // is true for draws 0, 1 and 2, three times in eleven.
        int groundLimit = Math.abs(world.random.nextInt()) % chanceRange;
        if (groundLimit < guardChance) {
            return true;
        } else {
            return false;
        }
    }

}
