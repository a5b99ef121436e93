/*
 * Declares the contract for a combatant-like object. It covers a byte-coded action state with
 * attack and rest values, facing via a flipped flag, a mode, a grid row and column, and a pixel
 * position. It also covers per-frame collision boxes, painting, guarding with a settable chance,
 * an optional projectile exposed as an Animatable, and combat figures: attack, shot damage,
 * health, max health and a portrait number.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Actor {
    byte getAttackState();
    byte getRestState();
    void setState(byte action);
    byte getAction();
    void setFlipped(boolean flipped);
    boolean isFlipped();
    void setMode(int mode);
    int getMode();
    boolean isFinished();
    int getRow();
    int getColumn();
    void update();
    void setPosition(int x, int y);
    boolean isAlive();
    void setVisible(boolean visible);
    void setTargetAndPosition(int unused, int targetColumn, int targetRow, int column, int row);
    void setGuardChance(int chance);
    int getBoxCount();
    int getTransform();
    int getBoxX(int index);
    int getBoxWidth(int index);
    int getBoxHeight(int index);
    int getBoxY(int index);
    int getX();
    void paint(Graphics g);
    void moveColumn(int columns);
    void moveRow(int rows);
    boolean isGuarding();
    boolean hasProjectile();
    Animatable getProjectile();
    boolean canGuard();
    void setAttack(int attack);
    void setShotDamage(int damage);
    void setHealth(int amount);
    int getAttack();
    int getShotDamage();
    int getHealth();
    void takeDamage(int damage);
    void setPortrait(int portrait);
    int getPortrait();
    void setMaxHealth(int maxHealth);
    int getMaxHealth();
}
