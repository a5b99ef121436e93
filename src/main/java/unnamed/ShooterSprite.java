/*
 * Drives a shooting enemy character through a two-level scheme: the inherited state field picks a
 * mode, and in mode 0 the action code set by setState picks the animation and behaviour for each
 * update. Idle picks choose between standing, walking and shooting. The shooting action aims the
 * projectile created in the constructor at the scene's player and shows it on its last frame, but
 * only while the previous shot is hidden. Modes 1 and 3 walk toward targetX/targetY, and modes 2
 * and 4 play a sequence before switching mode. The GameScene supplies randomness, movement checks,
 * the player's position and the shot image.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * ShooterSprite sprite class definition
 */
public final class ShooterSprite extends CharacterSprite implements Actor {

    // GameScene object
    private GameScene world;

    /**
     * Walking direction for action 1, kept here instead of the inherited direction field; its
     * start value of 20 matches no movement case until the first pick.
     */
    private int direction2 = 20;

    /**
     * After the first pick, each idle spell lasts idleDuration + 1 updates, which is 6 with 5.
     */
    private int idleDuration = 5;
    /**
     * Starts at 20 rather than at idleDuration, so the first pick waits 21 updates and later ones
     * only 6.
     */
    private int idleTimer = 20;

    // ShooterSprite constructor accepts
    // a GameScene object as an argument,
    // calls its parent's constructor and creates its projectile
    public ShooterSprite(String name, Image image, GameScene world) {
        super(name, image);
        this.world = world;
        // The projectile is built here with the scene's shot image, so world must be set up, with
        // that image, before this constructor runs.
        projectile = new CycleSprite("/eh1or4.sprite", world.shotImageA);
        projectile.setSequence((byte)0);
    }

    private void resetIdleTimer() {
        idleTimer = idleDuration;
    }

    // setState() method stores the passed action
    // and sets the type of animation to run
    public final void setState(byte state) {
        // Codes with no case here, such as 29 or 34, are still stored but leave the sequence as it
        // is.
        action = state;
        switch (state) {
            case 0:
              if (getSequence() != 0) {
                 setSequence((byte)0);
              }
              break;

            case 1:
              if (getSequence() != 1) {
                 setSequence((byte)1);
              }
              break;

              case 5:
                if (getSequence() != 5) {
                   setSequence((byte)5);
                }
                break;

            case 21:
                if (getSequence() != 7) {
                    setSequence((byte)7);
                }
                break;

            // Sequence numbers differ from ChaserSprite's: here actions 13 to 16 use sequences 8
            // to 11.
            case 13:
              if (getSequence() != 8) {
                  setSequence((byte)8);
              }
              break;

            case 14:
               if (getSequence() != 9) {
                  setSequence((byte)9);
               }
               break;

               case 15:
                 if (getSequence() != 10) {
                    setSequence((byte)10);
                 }
                 break;

               case 16:
                 if (getSequence() != 11) {
                    setSequence((byte)11);
                 }
                 break;

                // Actions 1 and 22 share sequence 1, and actions 21 and 30 share sequence 7.
                case 22:
                  if (getSequence() != 1) {
                     setSequence((byte)1);
                  }
                  break;

                case 6:
                  if (getSequence() != 6) {
                     setSequence((byte)6);
                  }
                  break;

                  case 30:
                    if (getSequence() != 7) {
                        setSequence((byte)7);
                    }
                    break;

                case 32:
                  // sequence 2 is the shooting animation
                  if (getSequence() != 2) {
                      // The idle timer is reset only when the shooting sequence actually starts,
                      // not on a repeated setState(32).
                      setSequence((byte)2);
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

    }
    }

    // update() method advances the sprite by one update
    // according to its current state and action
    public final void update() {
        // A mode outside 0 to 4 only reaches the updateAction call after this switch.
        switch (state) {
            case 0:
                switch (action) {
                    case 0: {
                      boolean ready = false;
                      // The update that finds the timer at 0 is spent on the reset and the pick.
                      if (idleTimer == 0) {
                          resetIdleTimer();
                          ready = true;
                      } else {
                          --idleTimer;
                      }

                      // after the idle time pick a new direction and action
                      if (ready) {

                          // Unflipped draws give directions 0 to 4 and flipped ones 3 to 7,
                          // matching the movement cases of action 1.
                          if (!flipped) {
                             direction2 = Math.abs(world.random.nextInt()) % 5;
                          } else {
                             direction2 = Math.abs(world.random.nextInt()) % 5 + 3;
                          }

                          // This local named action shadows the field; the roll lies in 0..99,
                          // where 0 to 44 stays idle (45%), 45 to 69 walks (25%), and 70 to 99
                          // shoots with action 32 (30%), so a roll of 70 fires.
                          int action = Math.abs(world.random.nextInt() % 100);

                          // The local state also shadows the mode field, so the mode is unchanged
                          // and only setState below takes effect.
                          byte state = 0;
                          if (action < 45) {
                              state = 0;
                          } else if (action < 70) {
                              state = 1;
                          } else {
                              state = 32;
                          }

                          setState(state);
                      }
                      updateAction();
                      nextFrame();
                      break;
                    }

                    case 1:
                       // One pass of sequence 1 is one walk; the last frame returns to idling
                       // without a move.
                       if (getFrame() == getFrameCount() - 1) {
                           setState((byte)0);
                       } else {
                         // Each axis is checked with the scene on its own, so a block on one axis
                         // still lets the other move.
                         switch (direction2) {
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

                    case 3:
                       // At zero or fewer hit points, action 3 plays out and leads to action 4;
                       // otherwise control falls through into the action 16 branch.
                       if (hitPoints <= 0) {
                           if (getFrame() == getFrameCount() - 1) {
                            setState((byte)4);
                           } else {
                              nextFrame();
                           }
                           updateAction();
                           break;
                    }
                    // still alive: continue like action 16

                case 16:
                  if (getFrame() == getFrameCount() - 1) {
                      setState((byte)0);
                  } else {
                       nextFrame();
                  }
                  updateAction();
                  break;

                    case 4:
                      // finished is set on the last frame and the frame stops advancing, so the
                      // sprite holds that frame from then on.
                      if (getFrame() == getFrameCount() - 1) {
                          finished = true;
                      } else {
                          nextFrame();
                      }
                      updateAction();
                      break;

                    case 6: case 5:
                       // Actions 5 and 6 lead through 13 and 14 to 15, each playing its sequence
                       // once.
                       if (getFrame() == getFrameCount() - 1) {
                           setState((byte)13);
                       } else {
                           nextFrame();
                    }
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
                       // Action 15 ends the chain: it leads to action 4 when hit points are gone,
                       // otherwise to action 16, which returns to 0.
                       if (hitPoints <= 0) {
                          if (getFrame() == getFrameCount() - 1) {
                              setState((byte)4);
                          } else {
                              nextFrame();
                          }
                        } else {
                          if (getFrame() == getFrameCount() - 1) {
                              setState((byte)16);
                          } else {
                              nextFrame();
                          }
                          updateAction();
                        }
                       updateAction();
                       break;

                    case 21:
                        // Action 21 holds its frame while timer counts down, 61 updates from the
                        // default of 60, then switches to action 30 and resets timer and
                        // stepCount.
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

                    case 29:
                    // Actions 29 and 30 only loop their sequences until setState or setMode is
                    // called again.
                    updateAction();
                    nextFrame();
                    break;

                  case 30:
                    nextFrame();
                    updateAction();
                    break;

                      case 32:
                        // fire the projectile at the player on the last frame
                        if (getFrame() == getFrameCount() - 1) {
                            // A shot still visible is neither retargeted nor relaunched; a new one
                            // aims at the player's posX/posY at this moment.
                            if (projectile != null) {
                                if (!projectile.isVisible()) {
                                 attackAt(world.player.posX, world.player.posY);
                                  projectile.setVisible(true);
                              }
                            }
                            // Whether or not a shot was fired, the idle timer restarts, so the
                            // next pick comes idleDuration + 1 updates later.
                            resetIdleTimer();
                            setState((byte)0);
                        } else if (getFrame() < getFrameCount() - 1) {
                            nextFrame();
                        }
                        updateAction();
                        break;

                    // Codes with no branch here, such as 22 or 34, only advance frames.
                    default:
                        nextFrame();
                        break;
                }
            updateAction();
            break;

            case 1:
            // walk one step towards the target position
            if (getSequence() != 1) {
               // The first update in mode 1 only switches to the walking sequence; steps start on
               // the next update.
               setSequence((byte)1);
            } else {
                // Both axes step by one per update toward the target; for example, going from
                // (10,2) to (7,2) takes three updates.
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
                    state = 0;
                    setState((byte)0);
                }
             nextFrame();
             }
            updateAction();
            break;

            case 2:
            // Mode 2 first sets action 0, then plays sequence 0 once; the frame advances before
            // the check, and on the last frame the mode drops back to 0.
            if (action == 0) {
               nextFrame();
               if (getFrame() == getFrameCount() - 1) {
                  state = 0;
                  setState((byte)0);
               }
             } else {
               setState((byte)0);
             }
             break;

             case 4:
               // Mode 4 forces action 0 first, then on the last frame of its sequence switches to
               // mode 1 to walk; the check runs before nextFrame.
               if (action != 0) {
                 setState((byte)0);
               } else {
                   if (getFrame() == getFrameCount() - 1) {
                     state = 1;
                  }
                  nextFrame();
               }
              break;

              case 3:
                // Mode 3 walks like mode 1 but advances the frame first and, on arrival, hands
                // over to mode 2 without touching the action.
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
           }
           // Every mode reaches this call, so the transform follows flipped at the end of each
           // update.
           updateAction();
    }

    // returns true with a chance of 10 out of chanceRange, but only while guardChance is positive
    public final boolean isGuarding() {
        // Only the sign of guardChance matters here: any positive value gives a fixed 10 in 11
        // chance with chanceRange 11, and 0 or less gives false. canGuard isn't overridden, so it
        // still returns the base class's false.
        if (guardChance > 0) {
            int groundLimit = Math.abs(world.random.nextInt()) % chanceRange;
            if (groundLimit < 10) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

}
