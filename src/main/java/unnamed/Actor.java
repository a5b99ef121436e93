package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Actor {
    byte getFacing();
    byte getMoveDirection();
    void setFacing(byte facing);
    byte getPhase();
    void setSelected(boolean selected);
    boolean isActive();
    void setCooldown(int val);
    int currentRegion();
    boolean isDead();
    int getLevel();
    int getScore();
    void reset();
    void setPosition(int x, int y);
    boolean isJumping();
    void setVisible(boolean visible);
    void setBounds(int l, int t, int r, int b, int a);
    void setStage(int difficulty);
    int getPointCount();
    int getTransform();
    int getPointX(int index);
    int getPointFlag(int index);
    int getPointIndex(int index);
    int getPointY(int index);
    int getX();
    void paint(Graphics g);
    void setLives(int lives);
    void setMoveSpeed(int speed);
    boolean isGrounded();
    boolean isAttacking();
    Animatable getSprite();
    boolean isReady();
    void setDamage(int euAmount);
    void setArmor(int euAmount);
    void setAmmo(int amount);
    int getRank();
    int getExp();
    int getMaxHealth();
    void setJumpPower(int force);
    void setGravity(int gravity);
    int getCoins();
    void setTimer(int time);
    int getTicks();
}
