/*
 * Drives one animated character with two codes: state (set by setMode) selects idle, moving or
 * other modes, and action (set by setState) selects the animation sequence. Each update advances
 * frames for the current action, chains multi-part animations, routes hits to a death animation
 * when hitPoints reach zero, and marks a hit frame near the end of attacks 25 to 27. Moving mode
 * steps the scene one unit toward targetX and targetY until the position matches. Every update
 * clamps hitPoints and phase to 100, which addPower and addBonus add to without limits.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * 角色类
 */
public final class Walker extends CharacterSprite
{

	/**
	 * Scene that movement is delegated to and whose dirty flag attacks clear.
	 */
	private GameScene scene;
	/**
	 * Counts idle-mode updates; every fifth one adds 100 to phase.
	 */
	private int tickCount;
	/**
	 * True from the second-to-last frame of attack actions 25 to 27 until the next idle-action
	 * update clears it.
	 */
	private boolean hitFrame;

	// 是否到达
	private boolean atTarget;

	/**
	 * 构造
	 */
	public Walker(final String name, Image aImage, GameScene gs)
	{
		// All flags start false, so the walker is not at a target until setMode(0) or moving mode
		// sets that.
		super(name, aImage);
		tickCount = 0;
		hitFrame = false;
		atTarget = false;
		scene = gs;
	}

	/**
	 * 设置状态
	 */
	public final void setState(byte newState)
	{
		// Action codes mostly pick the sequence with the same number. 7 to 11 form a chain and
		// keep the preceding chain sequence playing, so update can finish it before switching. 17
		// reuses 16, 18 to 20 reuse 10 or 11, and 25 to 27 share 12. Any other code changes action
		// only.
		action = newState;
		switch (newState)
		{
			case 0:
				if (getSequence() != 0)
				{
					setSequence((byte) 0);
				}
				break;
			case 1:
				if (getSequence() != 1)
				{
					setSequence((byte) 1);
				}
				break;
			case 2:
				if (getSequence() != 2)
				{
					setSequence((byte) 2);
				}
				break;
			case 3:
				if (getSequence() != 3)
				{
					setSequence((byte) 3);
				}
				break;
			case 4:
				if (getSequence() != 4)
				{
					setSequence((byte) 4);
				}
				break;
			case 5:
				if (getSequence() != 5)
				{
					setSequence((byte) 5);
				}
				break;
			case 6:
				if (getSequence() != 6)
				{
					setSequence((byte) 6);
				}
				break;
			case 7:
				// Action 7 keeps sequence 2 if it is playing; update then plays 2 to its end
				// before switching to 7.
				if ((getSequence() != 2) && (getSequence() != 7))
				{
					setSequence((byte) 7);
				}
				break;
			case 8:
				if ((getSequence() != 7) && (getSequence() != 8))
				{
					setSequence((byte) 8);
				}
				break;
			case 9:
				if ((getSequence() != 8) && (getSequence() != 9))
				{
					setSequence((byte) 9);
				}
				break;
			case 10:
				if ((getSequence() != 9) && (getSequence() != 10))
				{
					setSequence((byte) 10);
				}
				break;
			case 11:
				if ((getSequence() != 10) && (getSequence() != 11))
				{
					setSequence((byte) 11);
				}
				break;
			case 12:
				if (getSequence() != 12)
				{
					setSequence((byte) 12);
				}
				break;
			case 13:
				if (getSequence() != 13)
				{
					setSequence((byte) 13);
				}
				break;
			case 14:
				if (getSequence() != 14)
				{
					setSequence((byte) 14);
				}
				break;
			case 15:
				if (getSequence() != 15)
				{
					setSequence((byte) 15);
				}
				break;
			case 16:
				if (getSequence() != 16)
				{
					setSequence((byte) 16);
				}
				break;
			// Case labels 17 to 20 are written as sums; they map onto existing sequences rather
			// than their own.
			case 7 + 10:
				if (getSequence() != 16)
				{
					setSequence((byte) 16);
				}
				break;
			case 8 + 10:
				// Action 18 keeps sequence 8 playing; update moves it on to 10.
				if ((getSequence() != 8) && (getSequence() != 10))
				{
					setSequence((byte) 10);
				}
				break;
			case 8 + 11:
				if ((getSequence() != 8) && (getSequence() != 11))
				{
					setSequence((byte) 11);
				}
				break;
			case 9 + 11:
				if (getSequence() != 10)
				{
					setSequence((byte) 10);
				}
				break;
			case 25:
				if (getSequence() != 12)
				{
					setSequence((byte) 12);
				}
				break;
			case 26:
				if (getSequence() != 12)
				{
					setSequence((byte) 12);
				}
				break;
			case 27:
				if (getSequence() != 12)
				{
					setSequence((byte) 12);
				}
				break;
		}
	}

	/**
	 * 状态更新
	 */
	public final void update()
	{
		// The action switch below runs only in idle mode 0; other modes drive movement or end
		// conditions. Clamping and updateAction run after every mode.
		switch (state)
		{
			// 待命
			case 0:
				switch (action)
				{
					case 0:
						// Every idle-action update clears hitFrame, which also requests garbage
						// collection each time.
						setHitFrame(false);
						updateAction();
						nextFrame();
						break;
					case 2:
						if (getSequence() == 2)
						{
							if (getFrame() == getFrameCount() - 1)
							{
								setState((byte) 0);
							}
							else
							{
								nextFrame();
							}
						}
						else
						{
							nextFrame();
						}
						break;
					// Cases 3, 5 and 12 fall through into each other and then into 6: on their
					// last frame with hitPoints at or below zero they switch to death action 4;
					// otherwise they end like 6, returning to idle on the last frame.
					case 3:
						// GOTO 死亡状态
						if (getFrame() == getFrameCount() - 1)
							if (hitPoints <= 0)
							{
								setState((byte) 4);
								break;
							}
					case 5:
						// GOTO 死亡状态
						if (getFrame() == getFrameCount() - 1)
							if (hitPoints <= 0)
							{
								setState((byte) 4);
								break;
							}
					case 12:
						// GOTO 死亡状态
						if (getFrame() == getFrameCount() - 1)
							if (hitPoints <= 0)
							{
								setState((byte) 4);
								break;
							}
					case 6:
					case 16:
					case 17:
						if (getFrame() == getFrameCount() - 1)
						{
							setState((byte) 0);
						}
						else
						{
							nextFrame();
						}
						break;
					// GOTO 死亡状态
					case 4:
						// The death action only sets finished once its last frame is reached; this
						// case does not advance frames itself.
						if (getFrame() == getFrameCount() - 1)
							finished = true;
						break;
					case 7:
						// Two-stage chain: while the previous sequence (2) plays, it runs to its
						// end and then sequence 7 starts; when 7 ends, the walker goes idle.
						// Actions 8 to 11 repeat this one step further along.
						if (getSequence() == 2)
						{
							if (getFrame() == getFrameCount() - 1)
							{
								setSequence((byte) 7);
							}
							else
							{
								nextFrame();
							}
						}
						else
						{
							if (getSequence() == 7)
							{
								if (getFrame() == getFrameCount() - 1)
								{
									setState((byte) 0);
								}
								else
								{
									nextFrame();
								}
							}
							else
							{
								nextFrame();
							}
						}
						break;
					case 8:
						if (getSequence() == 7)
						{
							if (getFrame() == getFrameCount() - 1)
							{
								setSequence((byte) 8);
							}
							else
							{
								nextFrame();
							}
						}
						else
						{
							if (getSequence() == 8)
							{
								if (getFrame() == getFrameCount() - 1)
								{
									setState((byte) 0);
								}
								else
								{
									nextFrame();
								}
							}
							else
							{
								nextFrame();
							}
						}
						break;
					case 9:
						if (getSequence() == 8)
						{
							if (getFrame() == getFrameCount() - 1)
							{
								setSequence((byte) 9);
							}
							else
							{
								nextFrame();
							}
						}
						else
						{
							if (getSequence() == 9)
							{
								if (getFrame() == getFrameCount() - 1)
								{
									setState((byte) 0);
								}
								else
								{
									nextFrame();
								}
							}
							else
							{
								nextFrame();
							}
						}
						break;
					case 10:
						if (getSequence() == 9)
						{
							if (getFrame() == getFrameCount() - 1)
							{
								setSequence((byte) 10);
							}
							else
							{
								nextFrame();
							}
						}
						else
						{
							if (getSequence() == 10)
							{
								if (getFrame() == getFrameCount() - 1)
								{
									setState((byte) 0);
								}
								else
								{
									nextFrame();
								}
							}
							else
							{
								nextFrame();
							}
						}
						break;
					case 11:
						if (getSequence() == 10)
						{
							if (getFrame() == getFrameCount() - 1)
							{
								setSequence((byte) 11);
							}
							else
							{
								nextFrame();
							}
						}
						else
						{
							if (getSequence() == 11)
							{
								if (getFrame() == getFrameCount() - 1)
								{
									setState((byte) 0);
								}
								else
								{
									nextFrame();
								}
							}
							else
							{
								nextFrame();
							}
						}
						break;
					// Actions 13, 14 and 15 play in turn; at the end of 15 the walker dies if
					// hitPoints are at or below zero, otherwise it plays 16 and then goes idle.
					case 13:
						if (getFrame() == getFrameCount() - 1)
						{
							setState((byte) 14);
						}
						else
						{
							nextFrame();
						}
						break;
					case 14:
						if (getFrame() == getFrameCount() - 1)
						{
							setState((byte) 15);
						}
						else
						{
							nextFrame();
						}
						break;
					case 15:
						if (getFrame() == getFrameCount() - 1)
						{
							// GOTO 死亡状态
							if (hitPoints <= 0)
								setState((byte) 4);
							else
								setState((byte) 16);
						}
						else
						{
							nextFrame();
						}
						break;
					case 18:
						if (getSequence() == 8)
						{
							if (getFrame() == getFrameCount() - 1)
							{
								setSequence((byte) 10);
							}
							else
							{
								nextFrame();
							}
						}
						else
						{
							if (getSequence() == 10)
							{
								if (getFrame() == getFrameCount() - 1)
								{
									setState((byte) 0);
								}
								else
								{
									nextFrame();
								}
							}
							else
							{
								nextFrame();
							}
						}
						break;
					case 19:
						if (getSequence() == 8)
						{
							if (getFrame() == getFrameCount() - 1)
							{
								setSequence((byte) 11);
							}
							else
							{
								nextFrame();
							}
						}
						else
						{
							if (getSequence() == 11)
							{
								if (getFrame() == getFrameCount() - 1)
								{
									setState((byte) 0);
								}
								else
								{
									nextFrame();
								}
							}
							else
							{
								nextFrame();
							}
						}
						break;
					case 20:
						if (getSequence() == 10)
						{
							if (getFrame() == getFrameCount() - 1)
							{
								setState((byte) 0);
							}
							else
							{
								nextFrame();
							}
						}
						else
						{
							nextFrame();
						}
						break;
					case 25:
						// Attacks 25 to 27 run sequence 12: hit on the second-to-last frame, idle
						// after the last.
						if (getSequence() == 12)
						{
							if (getFrame() == getFrameCount() - 1)
							{
								setState((byte) 0);
							}
							else if (getFrame() == getFrameCount() - 2)
							{
								// At the hit frame the scene's dirty flag is cleared and hitFrame
								// is raised for one frame of the attack.
								scene.dirty = false;
								setHitFrame(true);
								nextFrame();
							}
							else
							{
								nextFrame();
								// Reaching frame 16 switches to mode 5, which has no branch below,
								// so the action switch stops running until setMode changes the
								// mode.
								if (getFrame() == 16)
									state = 5;
							}
						}
						break;
					case 26:
						if (getSequence() == 12)
						{
							if (getFrame() == getFrameCount() - 1)
							{
								setState((byte) 0);
							}
							else if (getFrame() == getFrameCount() - 2)
							{
								scene.dirty = false;
								setHitFrame(true);
								nextFrame();
							}
							else
							{
								nextFrame();
								if (getFrame() == 16)
									state = 5;
							}
						}
						break;
					case 27:
						if (getSequence() == 12)
						{
							if (getFrame() == getFrameCount() - 1)
							{
								setState((byte) 0);
							}
							else if (getFrame() == getFrameCount() - 2)
							{
								scene.dirty = false;
								setHitFrame(true);
								nextFrame();
							}
							else
							{
								nextFrame();
								if (getFrame() == 16)
									state = 5;
							}
						}
						break;
					default:
						nextFrame();
						break;
				}
				// Example: phase 30 gains 100 on the fifth idle update to 130 and is clamped to
				// 100 at the end.
				tickCount++;
				if (tickCount == 5)
				{
					tickCount = 0;
					if (phase < 100)
						addBonus(100);
				}
				break;
			// 移动状态
			case 1:
				// 判断移动到目标位置
				if (atTarget)
				{
					setState((byte) 0);
					nextFrame();
					break;
				}
				// Steps toward the target only while the idle sequence 0 is showing, one unit per
				// axis per update, facing left when moving left.
				if (getSequence() == 0)
				{
					if (posX < targetX)
					{
						scene.moveHorizontal(1);
						flipped = false;
					}
					else if (posX > targetX)
					{
						scene.moveHorizontal(-1);
						flipped = true;
					}
					if (posY < targetY)
					{
						scene.moveVertical(1);
					}
					else if (posY > targetY)
					{
						scene.moveVertical(-1);
					}
					// Arrival is checked after the moves, so the update that lands on the target
					// also switches to idle.
					if ((posX == targetX) && (posY == targetY))
					{
						atTarget = true;
						setState((byte) 0);
					}
					nextFrame();
				}
				else
				{
					// 重新进入待命状态
					setState((byte) 0);
				}
				break;
			case 2:
				// Plays the idle action once; at its last frame atTarget is set so this resets
				// only once.
				if (action == 0)
				{
					nextFrame();
					// 判断动画结束条件
					if (!atTarget && (getFrame() == (getFrameCount() - 1)))
					{
						setState((byte) 0);
						atTarget = true;
					}
				}
				else
				{
					setState((byte) 0);
				}
				break;
			// Only flags the end of the animation; frames are not advanced in this mode.
			case 3:
				// 判断动画结束条件
				if (!atTarget && (getFrame() == (getFrameCount() - 1)))
					atTarget = true;
				break;
			// While idle, frames advance and the last frame switches to moving mode 1; any other
			// action is reset to idle first.
			case 4:
				if (action != 0)
				{
					setState((byte) 0);
				}
				else
				{
					if (getFrame() == getFrameCount() - 1)
						state = 1;
					nextFrame();
				}
				break;
		}
		// Only upper bounds are enforced; values added by addPower or addBonus may exceed 100
		// until this runs.
		if (hitPoints > 100)
			hitPoints = 100;
		if (phase > 100)
			phase = 100;
		// Runs in every mode, so the idle action 0 in mode 0 calls updateAction twice per update.
		updateAction();
	}

	/**
	 * 获取增益
	 */
	public final void addBonus(int bonus)
	{
		// No clamp here; for example phase 90 plus 30 reads 120 until the next update cuts it to
		// 100.
		phase += bonus;
	}

	/**
	 * 获取能量值
	 */
	public final void addPower(int power)
	{
		// hitPoints can go above 100 between updates, or below zero; zero or less is what sends
		// hit actions into death.
		hitPoints += power;
	}

	/**
	 * 判断结束条件
	 */
	public final boolean isHitFrame()
	{
		// Lets callers detect the hit frame of attacks 25 to 27.
		return hitFrame;
	}

	/**
	 * 设置完成状态
	 */
	private void setHitFrame(boolean hitFrame)
	{
		// Each call also requests a garbage collection, whatever the value.
		this.hitFrame = hitFrame;

		// 清理垃圾
		System.gc();
	}

	/**
	 * 设置运行状态
	 */
	public final void setMode(int newState)
	{
		// Mode 0 counts as arrived; any other mode clears atTarget so movement or end checks start
		// over.
		if (newState == 0)
		{
			atTarget = true;
		}
		else
		{
			atTarget = false;
		}
		state = newState;
	}

}
